/*
 * Wraps an ODM programming code element as an ArmProgrammingCodeModel. It exposes the code text,
 * its context and its document references, each read from the wrapped element on every call. The
 * extensions are always empty.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ArmProgrammingCodeModel;
import net.sollatro.drawsome.cdisc.models.DocumentReferenceModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Code;
import net.sollatro.drawsome.odm.models.ProgrammingCode;

public final class OdmArmProgrammingCodeModel implements ArmProgrammingCodeModel {

    @Nonnull private final OdmModelFactory factory;
    @Nonnull private final ProgrammingCode code;

    OdmArmProgrammingCodeModel(@Nonnull OdmModelFactory factory, @Nonnull ProgrammingCode code) {
        this.factory = factory;
        this.code = code;
    }

    @Nullable
    @Override
    public String getCode() {
        // The code body sits in a nested Code element; when that element is absent, the method
        // returns null rather than an empty string.
        final Code inner = code.getCode();
        return inner == null ? null : inner.getElementContent();
    }

    @Nullable
    @Override
    public String getContext() {
        return code.getContext();
    }

    @Nonnull
    @Override
    public Collection<DocumentReferenceModel> getDocumentReferences() {
        // Each call builds fresh OdmDocumentReferenceModel wrappers bound to the factory and
        // returns them in an unmodifiable list.
        return MappingUtils.map(code.getDocumentReferences(), r -> new OdmDocumentReferenceModel(factory, r));
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
