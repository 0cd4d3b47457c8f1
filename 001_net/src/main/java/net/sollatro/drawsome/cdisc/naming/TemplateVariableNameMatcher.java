package net.sollatro.drawsome.cdisc.naming;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.text.Patterns;

/**
 * A matcher whose regex depends on the domain, so the pattern is rebuilt by the builder for each
 * domain name. It always reports itself as a template.
 */
final class TemplateVariableNameMatcher extends VariableNameMatcher {

    @Nonnull
    private final String originalName;

    private final boolean fallback;

    @Nonnull
    private final VariableNameBuilder builder;

    /**
     * Create a new {@link TemplateVariableNameMatcher} with the
     * specified configured variable name and the {@link
     * VariableNameBuilder} used to build its regular expressions.
     * 
     * @param originalName The configured variable name.
     * @param builder The {@link VariableNameBuilder} to apply.
     */
    public TemplateVariableNameMatcher(@Nonnull String originalName, @Nonnull VariableNameBuilder builder) {
        this.originalName = originalName;
        // Fallback status depends only on the configured name, so it is computed once here.
        this.fallback = TemplateVariableNameBuilder.isFallback(originalName);
        this.builder = builder;
    }

    /**
     * Return whether this is a template matcher, which is always the
     * case here.
     */
    @Override
    public boolean isTemplate() {
        return true;
    }

    /**
     * Return whether the configured variable name is a fallback
     * designation.
     * 
     * @return {@code true} if a fallback variable.
     */
    @Override
    public boolean isFallback() {
        return fallback;
    }

    /**
     * Return the configured variable name.
     * 
     * @return The original variable name.
     */
    @Nonnull
    @Override
    public String getOriginalName() {
        return originalName;
    }

    /**
     * Determine whether the specified variable name matches the
     * regular expression built for the specified domain (dataset);
     * if so, return a {@link VariableNameMatch} for the match.
     * 
     * @param domainName The name of the domain (dataset) in which the
     * variable is expected to exist.
     * 
     * @param name The variable name to test.
     * 
     * @return The corresponding {@link VariableNameMatch}, or {@code
     * null} if the pattern cannot be compiled or the name does not
     * match.
     */
    @Override
    @Nullable
    public VariableNameMatch match(@Nonnull String domainName, @Nonnull String name) {
        // The regex is built and compiled on every call, since it varies with the domain name.
        Pattern pattern = getPattern(domainName);
        // A regex that cannot be compiled counts as no match, so callers see null and never an
        // exception from this step.
        if (pattern == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(name);
        if (!matcher.matches()) { // the whole name must match, not just a part of it
            return null;
        }
        // Because matches() succeeded, group 0 is the whole variable name.
        return VariableNameMatch.create(this, matcher);
    }

    @Nullable
    private Pattern getPattern(@Nonnull String domainName) {
        String regex = builder.buildRegex(domainName);
        return Patterns.tryCompile(regex);
    }

}
