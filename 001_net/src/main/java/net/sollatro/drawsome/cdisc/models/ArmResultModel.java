/*
 * Read-only view of one analysis result: its display, parameter and join comment, each given as
 * raw text and as a nullable model. It also holds descriptive strings, documentation, programming
 * code, the datasets used and extension data.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.ArmDisplayKey;
import net.sollatro.drawsome.cdisc.models.keys.ArmResultKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmResultModel {

    /**
     * Builds the display part of the key from getDisplayText rather than from getDisplay(), so the
     * key can be formed even when the display model is null. Both the text and the OID may be null
     * and are passed through unchanged.
     */
    default @Nonnull ArmResultKey asKey() {
        ArmDisplayKey displayKey = ArmDisplayKey.of(getDisplayText());
        return ArmResultKey.of(displayKey, getOid());
    }

    @Nullable
    String getDisplayText();

    @Nullable
    ArmDisplayModel getDisplay();

    @Nullable
    String getOid();

    @Nullable
    String getParameterText();

    @Nullable
    VariableModel getParameter();

    @Nullable
    String getDescription();

    @Nullable
    String getAnalysisReason();

    @Nullable
    String getAnalysisPurpose();

    @Nullable
    ArmDocumentationModel getDocumentation();

    @Nullable
    ArmProgrammingCodeModel getProgrammingCode();

    @Nullable
    String getJoinCommentText();

    @Nullable
    CommentModel getJoinComment();

    @Nonnull
    Collection<ArmDatasetModel> getDatasets();

    @Nonnull
    ReadonlyBag getExtensions();

}
