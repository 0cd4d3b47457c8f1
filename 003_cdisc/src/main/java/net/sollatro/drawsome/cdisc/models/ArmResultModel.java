/*
 * A read-only analysis result. It exposes the raw text of each reference (display, parameter, join
 * comment) next to its nullable resolved model, along with documentation, programming code, the
 * datasets used and extensions.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.ArmDisplayKey;
import net.sollatro.drawsome.cdisc.models.keys.ArmResultKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface ArmResultModel
{
    /**
     * The key comes from getDisplayText and getOid rather than from getDisplay, so building it
     * needs no resolved display model.
     */
    @Nonnull default ArmResultKey asKey()
    {
        ArmDisplayKey displayKey = ArmDisplayKey.of(getDisplayText());
        return ArmResultKey.of(displayKey, getOid());
    }

    @Nullable String getDisplayText();
    @Nullable ArmDisplayModel getDisplay();
    @Nullable String getOid();
    @Nullable String getParameterText();
    @Nullable VariableModel getParameter();
    @Nullable String getDescription();
    @Nullable String getAnalysisReason();
    @Nullable String getAnalysisPurpose();
    @Nullable ArmDocumentationModel getDocumentation();
    @Nullable ArmProgrammingCodeModel getProgrammingCode();
    @Nullable String getJoinCommentText();
    @Nullable CommentModel getJoinComment();
    @Nonnull Collection<ArmDatasetModel> getDatasets();
    @Nonnull ReadonlyBag getExtensions();
}
