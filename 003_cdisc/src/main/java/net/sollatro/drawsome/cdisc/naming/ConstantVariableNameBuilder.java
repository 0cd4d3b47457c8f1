/*
 * Handles a literal stretch of a variable name, matching that exact text both as a standalone
 * matcher and as a regex fragment.
 */
package net.sollatro.drawsome.cdisc.naming;

import java.util.regex.Pattern;

import javax.annotation.Nonnull;

final class ConstantVariableNameBuilder implements VariableNameBuilder
{
	@Nonnull
	private final String value;

	public ConstantVariableNameBuilder(@Nonnull final String value)
	{
		this.value = value;
	}

	@Nonnull
	@Override
	public VariableNameMatcher toVariableNameMatcher(@Nonnull String originalName)
	{
		return new ConstantVariableNameMatcher(this.value);
	}

	@Nonnull
	@Override
	public String buildRegex(@Nonnull String domainName)
	{
		// Quoting keeps characters such as '.' or '+' literal inside the joined regex.
		return Pattern.quote(this.value);
	}
}
