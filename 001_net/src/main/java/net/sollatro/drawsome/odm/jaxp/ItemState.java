/*
 * Builds the children of an item definition by qualified name. Description, CodeListRef,
 * def:ValueListRef and Question use setChildElement with the item's getter and setter, while
 * def:Origin, MeasurementUnitRef and Alias use addChildElement with an adder. Each handler pairs a
 * model constructor with the state that parses that child's contents. Description, Origin,
 * Question and MeasurementUnitRef get dedicated states; the code-list and value-list references
 * and aliases get the context's leaf state. Anything else becomes an unexpected-element state tied
 * to the item.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CodeListReference;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.MeasurementUnitReference;
import net.sollatro.drawsome.odm.models.Origin;
import net.sollatro.drawsome.odm.models.Question;
import net.sollatro.drawsome.odm.models.ValueListReference;

final class ItemState implements ElementState
{
    @Nonnull
    private final Item item;

    ItemState(@Nonnull Item item)
    {
        this.item = item;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        // Names are compared exactly, prefix included, so def:Origin matches but a bare Origin
        // reaches the fallback.
        switch (element.getQualifiedName())
        {
            case "Description":
                return newDescriptionState(context, element);
            case "CodeListRef":
                return newCodeListReferenceState(context, element);
            case "def:Origin":
                return newOriginState(element);
            case "def:ValueListRef":
                return newValueListReferenceState(context, element);
            case "Question":
                return newQuestionState(context, element);
            case "MeasurementUnitRef":
                return newMeasurementUnitReferenceState(element);
            case "Alias":
                return newAliasState(context, element);
        }

        return context.newUnexpectedState(item, element);
    }

    @Nonnull
    private ElementState newDescriptionState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            item,
            item::getDescription,
            item::setDescription,
            Description::new,
            DescriptionState::new);
    }

    @Nonnull
    private ElementState newCodeListReferenceState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            item,
            item::getCodeListReference,
            item::setCodeListReference,
            CodeListReference::new,
            context::newLeafState);
    }

    /**
     * Origin goes through addOrigin instead of a getter and setter pair, and OriginState is built
     * from the new Origin alone, so this handler needs no context.
     */
    @Nonnull
    private ElementState newOriginState(@Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            item::addOrigin,
            Origin::new,
            OriginState::new);
    }

    /**
     * Like CodeListRef, the value-list reference has no dedicated state, and its children go to
     * the context's leaf state.
     */
    @Nonnull
    private ElementState newValueListReferenceState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            item,
            item::getValueListReference,
            item::setValueListReference,
            ValueListReference::new,
            context::newLeafState);
    }

    /**
     * Question is parsed by QuestionState and set through setQuestion, with getQuestion passed
     * alongside.
     */
    @Nonnull
    private ElementState newQuestionState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            item,
            item::getQuestion,
            item::setQuestion,
            Question::new,
            QuestionState::new);
    }

    /**
     * MeasurementUnitRef gets MeasurementUnitReferenceState, which accepts no children and maps
     * every nested element to an unexpected-element state.
     */
    @Nonnull
    private ElementState newMeasurementUnitReferenceState(@Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            item::addMeasurementUnitReference,
            MeasurementUnitReference::new,
            MeasurementUnitReferenceState::new);
    }

    @Nonnull
    private ElementState newAliasState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            item::addAlias,
            Alias::new,
            context::newLeafState);
    }
}
