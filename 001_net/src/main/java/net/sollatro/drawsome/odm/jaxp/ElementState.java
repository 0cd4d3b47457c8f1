/*
 * Contract for one level of the SAX parse. The current state receives each child start tag and
 * returns the state for that child, and it also receives text content. Two static helpers create a
 * model element from the tag's attributes, attach it to its parent and build the child's state,
 * one for single-valued slots and one for repeatable lists.
 */
package net.sollatro.drawsome.odm.jaxp;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.AbstractElement;

public interface ElementState {
    @Nonnull
    ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element);

    default void acceptContent(@Nonnull OdmParseContext context, @Nullable String contents) {
        // By default text is reported as unexpected, so a state that holds text must override this
        // method.
        context.reportUnexpectedContent(contents);
    }

    @Nonnull
    static <T extends AbstractElement> ElementState setChildElement(
        @Nonnull OdmParseContext context,
        @Nonnull ElementData elementData,
        @Nullable AbstractElement parent,
        @Nonnull Supplier<T> getter,
        @Nonnull Consumer<T> setter,
        @Nonnull Supplier<T> elementFactory,
        @Nonnull Function<T, ElementState> stateFactory
    ) {
        T existing = getter.get();

        // A null slot means this is the first occurrence. A filled slot means a duplicate, which
        // goes to newUnexpectedState and never overwrites the stored element.
        if (existing == null) {
            T element = elementFactory.get();
            // Attributes are applied before the element is attached, so the parent never holds an
            // element without its values.
            element.setValues(elementData.getAttributes());

            setter.accept(element);
            return stateFactory.apply(element);
        }

        return context.newUnexpectedState(parent, elementData);
    }

    @Nonnull
    static <T extends AbstractElement> ElementState addChildElement(
        @Nonnull ElementData elementData,
        @Nonnull Consumer<T> adder,
        @Nonnull Supplier<T> elementFactory,
        @Nonnull Function<T, ElementState> stateFactory
    ) {
        T element = elementFactory.get();
        // There is no duplicate check here, so each call appends one more element.
        element.setValues(elementData.getAttributes());

        adder.accept(element);
        return stateFactory.apply(element);
    }
}
