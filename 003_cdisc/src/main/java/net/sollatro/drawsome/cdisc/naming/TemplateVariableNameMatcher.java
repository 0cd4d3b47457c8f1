/*
 * Matches names against the regex its builder produces for a given domain. The pattern is rebuilt
 * and compiled on every match call because domain placeholders depend on the domain name, and a
 * successful match carries the regex captures for later substitution.
 */
package net.sollatro.drawsome.cdisc.naming;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class TemplateVariableNameMatcher extends VariableNameMatcher
{
	@Nonnull
	private final String originalName;

	private final boolean fallback;

	@Nonnull
	private final VariableNameBuilder builder;

	public TemplateVariableNameMatcher(@Nonnull final String originalName, @Nonnull final VariableNameBuilder builder)
	{
		this.originalName = originalName;
		// Fallback is judged on the whole original name, so only a lone '*' counts.
		this.fallback = TemplateVariableNameBuilder.isFallback(originalName);
		this.builder = builder;
	}

	@Override
	public boolean isTemplate()
	{
		return true;
	}

	@Override
	public boolean isFallback()
	{
		return this.fallback;
	}

	@Nonnull
	@Override
	public String getOriginalName()
	{
		return this.originalName;
	}

	@Nullable
	@Override
	public VariableNameMatch match(@Nonnull String domainName, @Nonnull String name)
	{
		Pattern pattern = this.getPattern(domainName);
		if (pattern == null) return null;

		Matcher matcher = pattern.matcher(name);
		// matches() requires the whole name to fit, so '--TESTCD' for domain LB accepts LBTESTCD
		// but not XLBTESTCD.
		if (!matcher.matches()) return null;

		return VariableNameMatch.create(this, matcher);
	}

	@Nullable
	private Pattern getPattern(@Nonnull String domainName)
	{
		try { return Pattern.compile(this.builder.buildRegex(domainName)); }
		catch (PatternSyntaxException ex) {
			// A regex that fails to compile leaves no pattern, so match returns null instead of
			// throwing.
			return null; /* Probably an illegal pattern. */
		}
	}
}
