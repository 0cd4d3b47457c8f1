/*
 * Collects the datasets an analysis result uses, in the order added, plus the comment on how they
 * are combined. The comment can be held both as an OID and as a resolved object; the two are set
 * independently and nothing keeps them in step.
 */
package net.sollatro.define.models.arm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.models.Comment;

/** arm:AnalysisDatasets: the datasets of an analysis result and the comment on how they join. */
public class AnalysisDatasets {
    /**
     * Final and never null; getDatasets returns the live list.
     */
    private final List<AnalysisDataset> datasets = new ArrayList<>();
    private Comment comment;
    private String commentOid;

    public List<AnalysisDataset> getDatasets() {
        return datasets;
    }

    public Comment getComment() {
        return comment;
    }

    public AnalysisDatasets setComment(Comment comment) {
        this.comment = comment;
        return this;
    }

    public String getCommentOid() {
        return commentOid;
    }

    public AnalysisDatasets setCommentOid(String commentOid) {
        this.commentOid = commentOid;
        return this;
    }

    public AnalysisDatasets add(AnalysisDataset dataset) {
        this.datasets.add(dataset);
        return this;
    }

    public AnalysisDatasets addAll(Collection<AnalysisDataset> datasets) {
        // A null collection throws NullPointerException.
        this.datasets.addAll(datasets);
        return this;
    }
}
