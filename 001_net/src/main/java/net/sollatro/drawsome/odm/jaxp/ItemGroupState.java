/*
 * Builds the children of an item group by qualified name, choosing one of six handlers. Each
 * handler creates the model object, links it into the held ItemGroup and returns the state for
 * that child's contents. Description, def:Class and def:leaf go through setChildElement with a
 * getter and setter on the group. ItemRef, Alias and val:ValidationRuleRef go through
 * addChildElement with an adder. Unknown names fall back to an unexpected-element state for the
 * group.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.DatasetClass;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.Document;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.ValidationRuleReference;

final class ItemGroupState implements ElementState
{
    @Nonnull
    private final ItemGroup itemGroup;

    ItemGroupState(@Nonnull ItemGroup itemGroup)
    {
        this.itemGroup = itemGroup;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        // The def: and val: cases compare the full prefixed name, so the same elements written
        // with another prefix are not recognised here.
        switch (element.getQualifiedName())
        {
            case "Description":
                return newDescriptionState(context, element);
            case "ItemRef":
                return newItemReferenceState(element);
            case "Alias":
                return newAliasState(context, element);
            case "def:Class":
                return newClassState(context, element);
            case "def:leaf":
                return newDocumentState(context, element);
            case "val:ValidationRuleRef":
                return newValidationRuleReferenceState(context, element);
        }

        return context.newUnexpectedState(itemGroup, element);
    }

    @Nonnull
    private ElementState newDescriptionState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            itemGroup,
            itemGroup::getDescription,
            itemGroup::setDescription,
            Description::new,
            DescriptionState::new);
    }

    /**
     * ItemRef children get their own ItemReferenceState, which can take def:WhereClauseRef
     * children, whereas Alias and validation rule references use the context's leaf state.
     */
    @Nonnull
    private ElementState newItemReferenceState(@Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            itemGroup::addItemReference,
            ItemReference::new,
            ItemReferenceState::new);
    }

    /**
     * A def:leaf child is stored as the group's Document and parsed further by DocumentState, not
     * by the leaf state the context produces.
     */
    @Nonnull
    private ElementState newDocumentState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            itemGroup,
            itemGroup::getDocument,
            itemGroup::setDocument,
            Document::new,
            DocumentState::new);
    }

    @Nonnull
    private ElementState newAliasState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            itemGroup::addAlias,
            Alias::new,
            context::newLeafState);
    }

    /**
     * def:Class maps to the group's DatasetClass, whose contents DatasetClassState handles.
     */
    @Nonnull
    private ElementState newClassState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            itemGroup,
            itemGroup::getDatasetClass,
            itemGroup::setDatasetClass,
            DatasetClass::new,
            DatasetClassState::new);
    }

    @Nonnull
    private ElementState newValidationRuleReferenceState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            itemGroup::addValidationRuleReference,
            ValidationRuleReference::new,
            context::newLeafState);
    }
}
