/*
 * Joins the regex fragments of an ordered list of sub-builders into one regex for a domain, and
 * hands out template matchers that compile that joined regex on every match call.
 */
package net.sollatro.drawsome.cdisc.naming;

import java.util.List;

import javax.annotation.Nonnull;

final class CompoundVariableNameBuilder implements VariableNameBuilder
{
	@Nonnull
	private final List<VariableNameBuilder> builders;

	public CompoundVariableNameBuilder(@Nonnull List<VariableNameBuilder> builders)
	{
		this.builders = builders;
	}

	@Nonnull
	@Override
	public VariableNameMatcher toVariableNameMatcher(@Nonnull final String originalName)
	{
		return new TemplateVariableNameMatcher(originalName, this);
	}

	@Nonnull
	@Override
	public String buildRegex(@Nonnull String domainName)
	{
		StringBuilder result = new StringBuilder();
		// Fragments are concatenated in list order, so the list must follow the template from left
		// to right.
		for (VariableNameBuilder builder : this.builders)
			result.append(builder.buildRegex(domainName));
		return result.toString();
	}
}
