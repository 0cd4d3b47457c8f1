/*
 * Parse state for a form reference that accepts no child elements: every child, whatever its name,
 * goes to the context's unexpected-element state with the reference as parent.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.FormReference;

public final class FormReferenceState implements ElementState {
    @Nonnull private final FormReference reference;

    FormReferenceState(@Nonnull FormReference reference) {
        this.reference = reference;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        return context.newUnexpectedState(reference, element);
    }
}
