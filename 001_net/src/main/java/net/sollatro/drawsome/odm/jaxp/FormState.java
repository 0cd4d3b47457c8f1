/*
 * Routes the child elements of a form to the model. Each child's qualified name picks a handler,
 * which creates the child model object, attaches it to the held Form and returns the state that
 * receives that child's own children. Description is single-valued and goes through
 * setChildElement with the form's getter and setter. ItemGroupRef and Alias go through
 * addChildElement with only an adder. Any other name becomes an unexpected-element state tied to
 * the form.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.Description;
import net.sollatro.drawsome.odm.models.Form;
import net.sollatro.drawsome.odm.models.ItemGroupReference;

public final class FormState implements ElementState
{
    @Nonnull
    private final Form form;

    FormState(@Nonnull Form form)
    {
        this.form = form;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        // Names are matched exactly, prefix included, so "Description" is handled but
        // "odm:Description" falls through to the unexpected state below.
        switch (element.getQualifiedName())
        {
            case "Description":
                return newDescriptionState(context, element);
            case "ItemGroupRef":
                return newItemGroupReferenceState(element);
            case "Alias":
                return newAliasState(context, element);
        }

        return context.newUnexpectedState(form, element);
    }

    @Nonnull
    private ElementState newDescriptionState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element, form,
            form::getDescription,
            form::setDescription,
            Description::new,
            DescriptionState::new);
    }

    @Nonnull
    private ElementState newItemGroupReferenceState(
        @Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            form::addItemGroupReference,
            ItemGroupReference::new,
            ItemGroupReferenceState::new);
    }

    @Nonnull
    private ElementState newAliasState(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.addChildElement(
            element,
            form::addAlias,
            Alias::new,
            context::newLeafState);
    }
}
