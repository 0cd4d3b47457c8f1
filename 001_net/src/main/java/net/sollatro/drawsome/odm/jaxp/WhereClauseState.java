/*
 * Parses the children of a where-clause element. Each RangeCheck child becomes a new RangeCheck
 * model passed to WhereClause.addRangeCheck and parsed by a RangeCheckState, while every other
 * child goes to the context's unexpected-element state with the clause as owner.
 */
package net.sollatro.drawsome.odm.jaxp;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.models.RangeCheck;
import net.sollatro.drawsome.odm.models.WhereClause;

final class WhereClauseState implements ElementState {
    @Nonnull
    private final WhereClause whereClause;

    WhereClauseState(@Nonnull WhereClause whereClause) {
        this.whereClause = whereClause;
    }

    @Nonnull
    @Override
    public ElementState acceptChild(@Nonnull OdmParseContext context, @Nonnull ElementData element) {
        // The comparison uses the full qualified name, so only the unprefixed RangeCheck form is
        // accepted.
        if ("RangeCheck".equals(element.getQualifiedName())) {
            return this.newRangeCheckState(element);
        }
        return context.newUnexpectedState(this.whereClause, element);
    }

    @Nonnull
    private ElementState newRangeCheckState(@Nonnull ElementData element) {
        return ElementState.addChildElement(
            element,
            this.whereClause::addRangeCheck,
            RangeCheck::new,
            RangeCheckState::new
        );
    }
}
