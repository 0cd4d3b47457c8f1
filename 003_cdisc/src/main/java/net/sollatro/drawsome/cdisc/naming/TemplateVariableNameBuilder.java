/*
 * Turns one template placeholder character into a capturing regex group: '*' takes one or more of
 * any character, '#' one or more digits, '@' one or more ASCII letters.
 */
package net.sollatro.drawsome.cdisc.naming;

import javax.annotation.Nonnull;

final class TemplateVariableNameBuilder implements VariableNameBuilder
{
	private static final String WILD_CARD_PLACEHOLDER = "*";

	private static final String NUMERIC_PLACEHOLDER = "#";

	private static final String ALPHA_PLACEHOLDER = "@";

	/**
	 * Character class used by VariableNameMatcher to find placeholders; inside brackets '*', '#'
	 * and '@' are all literal.
	 */
	public static final String TEMPLATE_PLACEHOLDER_REGEX = "[" + WILD_CARD_PLACEHOLDER + NUMERIC_PLACEHOLDER + ALPHA_PLACEHOLDER + "]";

	public static final String FALLBACK_TEMPLATE_PATTERN = WILD_CARD_PLACEHOLDER;

	@Nonnull
	private final String regex;

	public TemplateVariableNameBuilder(@Nonnull String value)
	{
		this.regex = getReplacement(value);
	}

	@Nonnull
	private static String getReplacement(@Nonnull String group)
	{
		switch (group)
		{
			case WILD_CARD_PLACEHOLDER:
				return "(.+)";
			case NUMERIC_PLACEHOLDER:
				return "(\\d+)";
			case ALPHA_PLACEHOLDER:
				return "([A-Za-z]+)";
			default:
				// Any other text yields an empty fragment and adds nothing to the joined regex.
				return "";
		}
	}

	/**
	 * Only a name that is exactly '*' is the fallback; a name such as 'X*' is not.
	 */
	public static boolean isFallback(@Nonnull String originalName)
	{
		return FALLBACK_TEMPLATE_PATTERN.equals(originalName);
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
		return this.regex;
	}
}
