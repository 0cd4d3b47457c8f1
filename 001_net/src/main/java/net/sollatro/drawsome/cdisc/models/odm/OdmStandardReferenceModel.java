/*
 * Adapts an ODM Standard element to a StandardReferenceModel, mostly by passing its attributes
 * straight through. The comment OID is resolved to a CommentModel through the shared
 * OdmModelFactory. The reported name depends on the parsed standard type.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.StandardReferenceModel;
import net.sollatro.drawsome.cdisc.models.enums.ReferencedStandardType;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Standard;

public final class OdmStandardReferenceModel implements StandardReferenceModel {

    @Nonnull
    private final OdmModelFactory factory;
    @Nonnull
    private final Standard standard;

    OdmStandardReferenceModel(@Nonnull final OdmModelFactory factory, @Nonnull final Standard standard) {
        this.factory = factory;
        this.standard = standard;
    }

    @Nonnull
    public Standard getStandard() {
        return this.standard;
    }

    @Nullable
    public String getOid() {
        return this.standard.getOid();
    }

    @Nullable
    public String getStandardType() {
        // Returns the raw type string; getName parses it separately.
        return this.standard.getType();
    }

    @Nullable
    public String getName() {
        // The type is matched case-insensitively. Only IMPLEMENTATION_GUIDE reports the standard's
        // name, and every other parse result reports its publishing set instead.
        ReferencedStandardType parsedType = ReferencedStandardType.parseIgnoreCase(this.standard.getType());
        return parsedType != ReferencedStandardType.IMPLEMENTATION_GUIDE
                ? this.standard.getPublishingSet() : this.standard.getName();
    }

    @Nullable
    public String getVersion() {
        return this.standard.getVersion();
    }

    @Nullable
    public String getStatus() {
        return this.standard.getStatus();
    }

    @Nullable
    public String getCommentText() {
        // Returns the comment OID itself, unresolved.
        return this.standard.getCommentOid();
    }

    @Nullable
    public CommentModel getComment() {
        String commentOid = this.standard.getCommentOid();
        // A missing comment OID returns null without consulting the factory.
        return commentOid == null ? null : this.factory.getCommentByOid(commentOid);
    }

    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
