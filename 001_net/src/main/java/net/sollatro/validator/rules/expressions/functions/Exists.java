/*
 * Expression function over one variable argument that yields 0 when the record reports that
 * variable as transient and 1 otherwise. The constructor rejects a constant argument with a
 * SyntaxException.
 */
package net.sollatro.validator.rules.expressions.functions;

import net.sollatro.validator.data.DataEntry;
import net.sollatro.validator.data.DataEntryFactory;
import net.sollatro.validator.data.DataRecord;
import net.sollatro.validator.rules.expressions.SyntaxException;

public class Exists extends AbstractFunction {
    Exists(String name, DataEntryFactory factory, String[] arguments) {
        super(name, factory, arguments, 1);

        if (this.constants[0] != null) {
            String message = String.format(
                    "The %s function cannot accept constant values, %s provided",
                    name, this.constants[0].toString());
            throw new SyntaxException(message);
        }
    }

    @Override
    public DataEntry compute(DataRecord context) {
        String variable = this.arguments[0];

        // The result is a numeric entry, 0 or 1, rather than a boolean.
        return context.isTransient(variable) ? this.factory.create(0) : this.factory.create(1);
    }
}
