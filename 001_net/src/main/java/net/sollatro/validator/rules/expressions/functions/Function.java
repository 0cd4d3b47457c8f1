package net.sollatro.validator.rules.expressions.functions;

import java.util.Set;

import net.sollatro.validator.data.DataEntry;
import net.sollatro.validator.data.DataRecord;

public interface Function {
    /**
     * FUNCTION_OPEN is the marker for the start of any function specified in string form.  Functions within a raw string
     * (as in SQL) are specified in the below format:
     * :FUNCTION_NAME({PARAMETERS})
     *
     * FUNCTION_NAME refers to the name of the function that the Functions factory then maps to the implementing class.
     * PARAMETERS represents the comma-separated ordered parameters that the implementing class parses and interprets.
     */
    public static final String FUNCTION_OPEN = ":[A-Z]+\\(";
    /**
     * Matches the parameter text up to the first ')'. Parameters cannot contain ')', so a nested
     * call ends the match early.
     */
    public static final String FUNCTION_CLOSE = "[^)]+\\)";
    public static final int DIVISION_SCALE = 8;

    DataEntry compute(DataRecord context);

    Set<String> getVariables();
}
