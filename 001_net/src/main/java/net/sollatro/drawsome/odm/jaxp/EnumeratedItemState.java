/*
 * Parse state for an enumerated item. Alias, nciodm:CDISCDefinition and nciodm:PreferredTerm each
 * fill a single slot on the item through setChildElement, so only the first of each is kept and
 * repeats become unexpected. nciodm:CDISCSynonym children are appended through addChildElement and
 * may repeat. Alias gets a leaf state from the context, and the three nciodm children get a
 * ContentElementState that stores their text. Any other name goes to the context's
 * unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CdiscDefinition;
import net.sollatro.drawsome.odm.models.CdiscSynonym;
import net.sollatro.drawsome.odm.models.EnumeratedItem;
import net.sollatro.drawsome.odm.models.PreferredTerm;

final class EnumeratedItemState implements ElementState {
    @Nonnull private final EnumeratedItem item;

    EnumeratedItemState(@Nonnull EnumeratedItem item) {
        this.item = item;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // Only Alias is unprefixed, and the nciodm children must carry that exact prefix to match.
        switch (element.getQualifiedName()) {
            case "Alias":
                return newAliasState(context, element);
            case "nciodm:CDISCSynonym":
                return newCdiscSynonymState(element);
            case "nciodm:CDISCDefinition":
                return newCdiscDefinitionState(context, element);
            case "nciodm:PreferredTerm":
                return newPreferredTermState(context, element);
            default:
                return context.newUnexpectedState(item, element);
        }
    }

    @Nonnull
    private ElementState newAliasState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // Passing item as the parent means a duplicate Alias is reported against this item.
        return ElementState.setChildElement(context, element, item, item::getAlias, item::setAlias, Alias::new, context::newLeafState);
    }

    @Nonnull
    private ElementState newCdiscSynonymState(@Nonnull ElementData element) {
        // Each synonym lambda binds the setter of the object just created, so content never lands
        // on an earlier synonym.
        return ElementState.addChildElement(element, item::addCdiscSynonym, CdiscSynonym::new, synonym ->
            new ContentElementState(synonym, synonym::setElementContent));
    }

    @Nonnull
    private ElementState newCdiscDefinitionState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        return ElementState.setChildElement(context, element, item, item::getCdiscDefinition, item::setCdiscDefinition, CdiscDefinition::new, definition ->
            new ContentElementState(definition, definition::setElementContent));
    }

    @Nonnull
    private ElementState newPreferredTermState(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        return ElementState.setChildElement(context, element, item, item::getPreferredTerm, item::setPreferredTerm, PreferredTerm::new, term ->
            new ContentElementState(term, term::setElementContent));
    }
}
