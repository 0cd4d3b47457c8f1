/*
 * Records the matched name, the matcher that produced it, and the regex captures paired with '$n'
 * placeholders. Captures are kept in reverse group order; applySubstitutions replaces '$1' to '$n'
 * in text, while replaceWildcards fills each occurrence of a wildcard character with the captures
 * from left to right.
 */
package net.sollatro.drawsome.cdisc.naming;

import java.util.Objects;
import java.util.regex.Matcher;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class VariableNameMatch
{
	@Nonnull
	private final VariableNameMatcher matcher;

	@Nonnull
	private final String variableName;

	@Nonnull
	private final String[] capturePlaceholders;

	@Nonnull
	private final String[] captureSubstitutions;

	private VariableNameMatch
	(
		@Nonnull final VariableNameMatcher matcher,
		@Nonnull final String variableName,
		@Nonnull final String[] capturePlaceholders,
		@Nonnull final String[] captureSubstitutions)
	{
		this.matcher = matcher;
		this.variableName = variableName;
		this.capturePlaceholders = capturePlaceholders;
		this.captureSubstitutions = captureSubstitutions;
	}

	@Nonnull
	static VariableNameMatch create
	(
		@Nonnull final VariableNameMatcher matcher,
		@Nonnull final String variableName
	)
	{
		Objects.requireNonNull(matcher);
		Objects.requireNonNull(variableName);

		// Exact-text matches have no captures, so both arrays are empty.
		return new VariableNameMatch(matcher, variableName, new String[0], new String[0]);
	}

	@Nonnull
	static VariableNameMatch create
	(
		@Nonnull final VariableNameMatcher parentMatcher,
		@Nonnull final Matcher matcher
	)
	{
		Objects.requireNonNull(parentMatcher);
		Objects.requireNonNull(matcher);

		int groupCount = matcher.groupCount();

		String[] capturePlaceholders = new String[groupCount];
		String[] captureSubstitutions = new String[groupCount];

		// Captures are stored from the last group to the first
		for (int index = 0, captureIndex = groupCount; captureIndex > 0; captureIndex--, index++)
		{
			// With three groups, index 0 holds '$3' and index 2 holds '$1'; listing higher numbers
			// first means that with ten or more groups '$10' is tried before '$1', which would
			// otherwise replace the start of '$10'.
			capturePlaceholders[index] = "$" + captureIndex;
			// A group that took no part in the match yields null here.
			String capture = matcher.group(captureIndex);
			captureSubstitutions[index] = capture;
		}

		// Group 0 is the whole matched name.
		return new VariableNameMatch(parentMatcher, matcher.group(0), capturePlaceholders, captureSubstitutions);
	}

	@Nonnull
	public VariableNameMatcher getMatcher()
	{
		return this.matcher;
	}

	@Nonnull
	public String getVariableName()
	{
		return this.variableName;
	}

	@Nullable
	public String applySubstitutions(@Nullable final String value)
	{
		// Without captures the value, null included, is returned untouched.
		if (this.capturePlaceholders.length == 0)
			return value;
		else
			return StringUtils.replaceEachRepeatedly(value, this.capturePlaceholders, this.captureSubstitutions);
	}

	@Nullable
	public String replaceWildcards(@Nullable String value, final char wildcard)
	{
		if (value == null) return null;

		// Empty tokens are kept, so 'A*B*' splits into A, B and an empty string, which counts two
		// wildcards.
		String[] parts = StringUtils.splitPreserveAllTokens(value, wildcard);
		// An empty value gives no parts and is returned as it is.
		if (parts.length == 0) return value;
		int placeholderCount = this.capturePlaceholders.length;
		// More wildcards than captures cannot all be filled, so the result is null.
		if ((parts.length - 1) > placeholderCount) return null;

		StringBuilder builder = new StringBuilder();
		for (int index = 0; index < (parts.length - 1); index++)
		{
			builder.append(parts[index]);
			// Because the array is reversed, the first wildcard takes capture $1, the second $2,
			// and so on; with captures AE and 1, the value '*X*' becomes 'AEX1'.
			builder.append(this.captureSubstitutions[placeholderCount - index - 1]);
		}
		builder.append(parts[parts.length - 1]);

		return builder.toString();
	}
}
