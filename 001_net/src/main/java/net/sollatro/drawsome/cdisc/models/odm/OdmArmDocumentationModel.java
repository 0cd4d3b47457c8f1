/*
 * Wraps an ODM documentation element as an ArmDocumentationModel. The description is flattened
 * with LocalizedTextElement.toString, and each document reference is wrapped in a new
 * OdmDocumentReferenceModel bound to the factory. Nothing is cached, so every call rebuilds its
 * result, and the extensions are always empty.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ArmDocumentationModel;
import net.sollatro.drawsome.cdisc.models.DocumentReferenceModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.Documentation;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;

public final class OdmArmDocumentationModel implements ArmDocumentationModel {

    @Nonnull private final OdmModelFactory factory;
    @Nonnull private final Documentation documentation;

    OdmArmDocumentationModel(@Nonnull OdmModelFactory factory, @Nonnull Documentation documentation) {
        this.factory = factory;
        this.documentation = documentation;
    }

    @Nullable
    @Override
    public String getDescription() {
        return LocalizedTextElement.toString(documentation.getDescription());
    }

    @Nonnull
    @Override
    public Collection<DocumentReferenceModel> getDocumentReferences() {
        // The list comes from MappingUtils.map and is unmodifiable; it is rebuilt on each call.
        return MappingUtils.map(documentation.getDocumentReferences(), r -> new OdmDocumentReferenceModel(factory, r));
    }

    @Nonnull
    @Override
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }

}
