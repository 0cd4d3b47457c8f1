/*
 * Names the supported data standards. isStandardOfType matches a string case-sensitively against
 * the constant's name or, for NonCDISC, against the aliases "OTHER" and "Non-CDISC".
 */
package net.sollatro.define.models;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Strings;

public enum StandardType {
    SDTM, ADAM, SEND, BIMO,
    NonCDISC(Collections.unmodifiableSet(new HashSet<>(Arrays.asList("OTHER", "Non-CDISC"))));

    private final Set<String> aliases;

    /**
     * Constants declared without aliases match only their exact name.
     */
    StandardType() {
        this(Collections.emptySet());
    }

    StandardType(Set<String> aliases) {
        this.aliases = aliases;
    }

    public boolean isStandardOfType(String standardType) {
        return Strings.CS.equals(this.name(), standardType) || aliases.contains(standardType);
    }
}
