/*
 * Wraps an ODM Origin as an OriginModel. Type, source and the flattened description are read from
 * the origin, and its document references are wrapped on each call. It holds a general
 * ModelFactory, which is used only to build those wrappers.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.DocumentReferenceModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.OriginModel;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.Origin;

public final class OdmOriginModel implements OriginModel {
    @Nonnull
    private final ModelFactory factory;

    @Nonnull
    private final Origin origin;

    OdmOriginModel(@Nonnull final ModelFactory factory, @Nonnull final Origin origin) {
        this.factory = factory;
        this.origin = origin;
    }

    @Nonnull
    public Origin getOrigin() {
        return origin;
    }

    @Override
    @Nullable
    public String getType() {
        return origin.getType();
    }

    @Override
    @Nullable
    public String getSource() {
        return origin.getSource();
    }

    @Override
    @Nullable
    public String getDescription() {
        // The localized description is turned into a single string through LocalizedTextElement.
        return LocalizedTextElement.toString(origin.getDescription());
    }

    @Override
    @Nonnull
    public Collection<DocumentReferenceModel> getDocumentReferences() {
        // Builds a new list of wrappers on every call, with no caching, passing along the held
        // factory.
        return MappingUtils.map(origin.getDocumentReferences(),
                r -> new OdmDocumentReferenceModel(factory, r));
    }

    @Override
    @Nonnull
    public ReadonlyBag getExtensions() {
        return Bags.emptyBag();
    }
}
