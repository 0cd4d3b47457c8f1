/*
 * Parse state for one code-list item: it routes each child element by qualified name into the
 * CodeListItem model. Decode, alias, CDISC definition and preferred term are single-valued and go
 * through setChildElement, while CDISC synonyms are list-valued and appended through
 * addChildElement. Decode gets its own DecodeState and alias a leaf state from the context. The
 * three nciodm: text elements each get a ContentElementState whose setter is the new model's
 * setElementContent, so their text lands on that model. Other children go to the context's
 * unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CdiscDefinition;
import net.sollatro.drawsome.odm.models.CdiscSynonym;
import net.sollatro.drawsome.odm.models.CodeListItem;
import net.sollatro.drawsome.odm.models.Decode;
import net.sollatro.drawsome.odm.models.PreferredTerm;

final class CodeListItemState implements ElementState {
    
    @Nonnull private final CodeListItem item;
    
    CodeListItemState(@Nonnull CodeListItem item) {
        this.item = item;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        switch (element.getQualifiedName()) {
            case "Decode":
                return newDecodeState(context, element);
            case "Alias":
                return newAliasState(context, element);
            // The three nciodm: names must match with that exact prefix; unprefixed variants fall
            // to the default branch.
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
    
    /**
     * Decode is single-valued like the definition and preferred term, but is parsed by DecodeState
     * instead of a ContentElementState.
     */
    @Nonnull private ElementState newDecodeState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, item, item::getDecode, item::setDecode,
                        Decode::new, DecodeState::new);
    }
    
    @Nonnull private ElementState newAliasState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, item, item::getAlias, item::setAlias,
                        Alias::new, context::newLeafState);
    }
    
    /**
     * The lambda receives the newly created CdiscSynonym and binds both the state and its content
     * setter to that same instance.
     */
    @Nonnull private ElementState newCdiscSynonymState(@Nonnull ElementData element) {
        return ElementState.addChildElement(element, item::addCdiscSynonym, CdiscSynonym::new,
                synonym -> new ContentElementState(synonym, synonym::setElementContent));
    }
    
    @Nonnull private ElementState newCdiscDefinitionState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        return ElementState
                .setChildElement(context, element, item, item::getCdiscDefinition,
                        item::setCdiscDefinition, CdiscDefinition::new,
                        definition -> new ContentElementState(definition, definition::setElementContent));
    }
    
    /**
     * Same content-binding lambda as the definition, but targeting the preferred-term slot.
     */
    @Nonnull private ElementState newPreferredTermState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        return ElementState
                .setChildElement(context, element, item, item::getPreferredTerm,
                        item::setPreferredTerm, PreferredTerm::new,
                        term -> new ContentElementState(term, term::setElementContent));
    }
    
}
