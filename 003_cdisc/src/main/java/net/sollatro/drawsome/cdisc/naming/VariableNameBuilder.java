/*
 * One piece of a variable-name template: it gives a regex fragment per domain and wraps itself in
 * a matcher.
 */
package net.sollatro.drawsome.cdisc.naming;

import javax.annotation.Nonnull;

interface VariableNameBuilder
{
	@Nonnull
	VariableNameMatcher toVariableNameMatcher(@Nonnull String originalName);

	@Nonnull
	String buildRegex(@Nonnull String domainName);
}
