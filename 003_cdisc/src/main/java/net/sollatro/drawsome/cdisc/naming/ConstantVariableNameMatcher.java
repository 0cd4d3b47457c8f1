/*
 * Matches a name only when it equals the stored text exactly; it is neither a template nor the
 * fallback, and its matches carry no captures.
 */
package net.sollatro.drawsome.cdisc.naming;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class ConstantVariableNameMatcher extends VariableNameMatcher
{
	@Nonnull
	private final String variableName;

	public ConstantVariableNameMatcher(@Nonnull final String variableName)
	{
		this.variableName = variableName;
	}

	@Override
	public boolean isTemplate() {
		return false;
	}

	@Override
	public boolean isFallback() {
		return false;
	}

	@Nonnull
	@Override
	public String getOriginalName()
	{
		return this.variableName;
	}

	@Nullable
	@Override
	public VariableNameMatch match(@Nonnull final String domainName, @Nonnull final String name)
	{

		// The domain name plays no part here, and the resulting match has no placeholders, so its
		// applySubstitutions returns its input unchanged.
		if (Objects.equals(this.variableName, name))
			return VariableNameMatch.create(this, name);
		else
			return null;
	}
}
