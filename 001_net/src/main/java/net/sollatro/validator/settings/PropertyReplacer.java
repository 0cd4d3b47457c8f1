/*
 * Expands tokens of the form %prefix.name%, optionally followed by |fallback and a trailing ?
 * before the closing %. Each name is looked up through the supplied function.
 */
package net.sollatro.validator.settings;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertyReplacer {

    private final String prefix;
    private final Pattern parser;
    private final Function<String, String> substitutions;

    public PropertyReplacer(String prefix, Function<String, String> substitutions) {
        this.prefix = prefix + ".";
        // With prefix env, the token %env.HOME|env.USER?% gives group 1 HOME, group 2 env.USER and
        // group 3 ?.
        this.parser = Pattern.compile("%" + Pattern.quote(prefix) +
            "\\.([^?%|]+)(?:\\|([^?%]+))?(\\?)?%");
        this.substitutions = substitutions;
    }

    public String replace(String string) {
        Matcher tokenizer = this.parser.matcher(string);

        StringBuffer buffer = new StringBuffer(string.length());

        while (tokenizer.find()) {
            String expected = tokenizer.group(1);
            String fallback = tokenizer.group(2);
            boolean isOptional = tokenizer.group(3) != null;

            String replacement = this.substitutions.apply(expected);
            // fall back to the alternate property name, without its prefix
            if (replacement == null) {
                if (fallback != null) {
                    // The fallback may repeat the prefix, so env.USER is looked up as USER.
                    if (fallback.startsWith(this.prefix)) {
                        fallback = fallback.substring(this.prefix.length());
                    }
                    
                    replacement = this.substitutions.apply(fallback);
                }

                if (replacement == null) {
                    // When nothing resolves, an optional token becomes empty, and any other token
                    // is left exactly as written.
                    replacement = isOptional ? "" : tokenizer.group(0);
                }
            }

            // quoteReplacement keeps any $ or \ in a value literal.
            tokenizer.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
        }

        tokenizer.appendTail(buffer);

        return buffer.toString();
    }

}
