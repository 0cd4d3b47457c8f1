/*
 * Maps three text children, StudyName, StudyDescription and ProtocolName, onto the matching
 * single-valued properties of the held GlobalVariables. Each handler passes setChildElement the
 * parse context, the parent, its getter and setter, and a model constructor. It also passes a
 * lambda that builds a ContentElementState wired to the new object's setElementContent, so the
 * element's text lands on that object. Names outside these three become an unexpected-element
 * state for the parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.GlobalVariables;
import net.sollatro.drawsome.odm.models.ProtocolName;
import net.sollatro.drawsome.odm.models.StudyDescription;
import net.sollatro.drawsome.odm.models.StudyName;

final class GlobalVariablesState implements ElementState
{
    @Nonnull
    private final GlobalVariables variables;

    GlobalVariablesState(@Nonnull GlobalVariables variables)
    {
        this.variables = variables;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        // Matching is exact and case-sensitive on the qualified name, so "studyName" reaches the
        // unexpected state.
        switch (element.getQualifiedName())
        {
            case "StudyName":
                return newStudyNameElement(context, element);
            case "StudyDescription":
                return newStudyDescriptionElement(context, element);
            case "ProtocolName":
                return newProtocolNameElement(context, element);
        }

        return context.newUnexpectedState(variables, element);
    }

    @Nonnull
    private ElementState newStudyNameElement(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        // The lambda receives the freshly built StudyName and binds both the state and its content
        // setter to that same instance, so text goes to the object that setStudyName stores.
        return ElementState.setChildElement(
            context, element,
            variables,
            variables::getStudyName,
            variables::setStudyName,
            StudyName::new,
            name -> new ContentElementState(name, name::setElementContent));
    }

    @Nonnull
    private ElementState newStudyDescriptionElement(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            variables,
            variables::getStudyDescription,
            variables::setStudyDescription,
            StudyDescription::new,
            description -> new ContentElementState(description, description::setElementContent));
    }

    @Nonnull
    private ElementState newProtocolNameElement(
        @Nonnull final OdmParseContext context,
        @Nonnull final ElementData element)
    {
        return ElementState.setChildElement(
            context, element,
            variables,
            variables::getProtocolName,
            variables::setProtocolName,
            ProtocolName::new,
            name -> new ContentElementState(name, name::setElementContent));
    }
}
