/*
 * Parse state for a code list: it dispatches each child element by qualified name into the
 * CodeList model. Enumerated items, code-list items and CDISC synonyms are list-valued and
 * appended through addChildElement. Description, external code list, alias, submission value and
 * preferred term are single slots set through setChildElement with their getter and setter.
 * Code-list items continue in CodeListItemState, which handles each item's own synonyms,
 * definitions and terms, while the code list's own nciodm: text elements are bound to
 * ContentElementState. Unmatched children go to the context's unexpected-element state.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CdiscSubmissionValue;
import net.sollatro.drawsome.odm.models.CdiscSynonym;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.CodeListItem;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.EnumeratedItem;
import net.sollatro.drawsome.odm.models.ExternalCodeList;
import net.sollatro.drawsome.odm.models.PreferredTerm;

final class CodeListState implements ElementState {
    
    @Nonnull private final CodeList codeList;
    
    CodeListState(@Nonnull CodeList codeList) {
        this.codeList = codeList;
    }
    
    @Nonnull @Override public ElementState acceptChild(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        
        // Eight names are recognised, five unprefixed and three with the nciodm: prefix, each
        // compared as a literal string.
        switch (element.getQualifiedName()) {
            case "Description":
                return newDescriptionState(context, element);
            case "EnumeratedItem":
                return newEnumeratedItemState(element);
            case "CodeListItem":
                return newCodeListItemState(element);
            case "ExternalCodeList":
                return newExternalCodeListState(context, element);
            case "Alias":
                return newAliasState(context, element);
            case "nciodm:CDISCSubmissionValue":
                return newSubmissionValueState(context, element);
            case "nciodm:CDISCSynonym":
                return newSynonymState(element);
            case "nciodm:PreferredTerm":
                return newPreferredTermState(context, element);
            default:
                return context.newUnexpectedState(codeList, element);
        }
    }
    
    /**
     * Description is a single slot with its own DescriptionState, as in the other states that
     * accept one.
     */
    @Nonnull private ElementState newDescriptionState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        return ElementState.setChildElement(context, element, codeList, codeList::getDescription,
                codeList::setDescription, Description::new, DescriptionState::new);
    }
    
    /**
     * Enumerated items and code-list items are both kept as lists, each with its own adder and
     * state class.
     */
    @Nonnull private ElementState newEnumeratedItemState(@Nonnull ElementData element) {
        return ElementState.addChildElement(element, codeList::addEnumeratedItem,
                EnumeratedItem::new, EnumeratedItemState::new);
    }
    
    @Nonnull private ElementState newCodeListItemState(@Nonnull ElementData element) {
        return ElementState.addChildElement(element, codeList::addCodeListItem, CodeListItem::new,
                CodeListItemState::new);
    }
    
    /**
     * External code lists get only a leaf state from the context, like Alias.
     */
    @Nonnull private ElementState newExternalCodeListState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        return ElementState
                .setChildElement(context, element, codeList, codeList::getExternalCodeList,
                        codeList::setExternalCodeList, ExternalCodeList::new, context::newLeafState);
    }
    
    @Nonnull private ElementState newAliasState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        return ElementState.setChildElement(context, element, codeList, codeList::getAlias,
                codeList::setAlias, Alias::new, context::newLeafState);
    }
    
    /**
     * The lambda binds the content setter to the submission value just created, so the element's
     * text is stored on it.
     */
    @Nonnull private ElementState newSubmissionValueState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        return ElementState
                .setChildElement(context, element, codeList, codeList::getCdiscSubmissionValue,
                        codeList::setCdiscSubmissionValue, CdiscSubmissionValue::new,
                        value -> new ContentElementState(value, value::setElementContent));
    }
    
    /**
     * Synonyms at code-list level are added to the code list's own list, separate from those of
     * any CodeListItem.
     */
    @Nonnull private ElementState newSynonymState(@Nonnull ElementData element) {
        return ElementState
                .addChildElement(element, codeList::addCdiscSynonym, CdiscSynonym::new,
                        synonym -> new ContentElementState(synonym, synonym::setElementContent));
    }
    
    /**
     * Preferred term uses the same single-slot, content-bound pattern as the submission value.
     */
    @Nonnull private ElementState newPreferredTermState(@Nonnull OdmParseContext context,
            @Nonnull ElementData element) {
        return ElementState.setChildElement(context, element, codeList, codeList::getPreferredTerm,
                codeList::setPreferredTerm, PreferredTerm::new,
                term -> new ContentElementState(term, term::setElementContent));
    }
    
}
