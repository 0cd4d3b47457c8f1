/*
 * Parses a variable name for a standard into a matcher. The name is scanned for the domain
 * placeholders and template characters the standard supports; text between them becomes constant
 * pieces, and all pieces are combined into one builder whose matcher then tests candidate names
 * per domain. A name with no such placeholder, or a standard supporting neither feature, gets an
 * exact-text matcher.
 */
package net.sollatro.drawsome.cdisc.naming;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardType;

public abstract class VariableNameMatcher
{
	protected VariableNameMatcher() { }

	@Nonnull
	public static VariableNameMatcher from
	(
		@Nonnull StandardType standardType,
		@Nonnull String templateVariableName
	)
	{
		VariableNameBuilder builder = getVariableNameBuilder(standardType, templateVariableName);
		return builder.toVariableNameMatcher(templateVariableName);
	}

	public static boolean isTemplate
	(
		@Nonnull StandardType standardType,
		@Nonnull String variableName
	)
	{
		VariableNameBuilder builder = getVariableNameBuilder(standardType, variableName);
		// Any placeholder found makes the name a template, even when it is the only piece.
		return !(builder instanceof ConstantVariableNameBuilder);

	}

	@Nonnull
	private static VariableNameBuilder getVariableNameBuilder
	(
		@Nonnull StandardType standardType,
		@Nonnull String variableName
	)
	{
		Objects.requireNonNull(standardType);
		Objects.requireNonNull(variableName);

		List<String> patterns = new ArrayList<>();

		if (standardType.supportsDomainPlaceholders())
		{
			patterns.add(DomainPlaceholderVariableNameBuilder.DASH_DOMAIN_PLACEHOLDER);
			patterns.add(DomainPlaceholderVariableNameBuilder.UNDERSCORE_DOMAIN_PLACEHOLDER);
		}

		if (standardType.supportsVariableTemplates())
			patterns.add(TemplateVariableNameBuilder.TEMPLATE_PLACEHOLDER_REGEX);

		// With no placeholder kinds enabled the name is always taken literally.
		if (patterns.isEmpty()) return new ConstantVariableNameBuilder(variableName);

		String regex = String.join("|", patterns);
		// One alternation finds every kind in a single left-to-right scan; for '--TESTCD' this
		// yields a domain piece then the constant TESTCD, and for 'COVAL#' the constant COVAL then
		// a numeric piece.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(variableName);

		boolean found = matcher.find();
		if (!found) return new ConstantVariableNameBuilder(variableName);

		List<VariableNameBuilder> builders = new ArrayList<>();
		int index = 0;
		while (found)
		{
			// Text between the previous placeholder and this one becomes a constant piece;
			// adjacent placeholders leave none.
			String prefix = variableName.substring(index, matcher.start());
			if (!prefix.isEmpty())
			{
				VariableNameBuilder prefixBuilder = new ConstantVariableNameBuilder(prefix);
				builders.add(prefixBuilder);
			}

			// The alternation reports only the matched text, so this check tells a domain
			// placeholder from a template character.
			if (DomainPlaceholderVariableNameBuilder.isDomainPlaceholder(matcher.group()))
			{
				VariableNameBuilder domainBuilder = new DomainPlaceholderVariableNameBuilder(standardType);
				builders.add(domainBuilder);
			}
			else
			{
				VariableNameBuilder templateBuilder = new TemplateVariableNameBuilder(matcher.group());
				builders.add(templateBuilder);
			}

			index = matcher.end();

			found = matcher.find();
		}

		// Text after the last placeholder becomes a final constant piece.
		if (index < variableName.length())
		{
			String suffix = variableName.substring(index);
			VariableNameBuilder suffixBuilder = new ConstantVariableNameBuilder(suffix);
			builders.add(suffixBuilder);
		}

		// A lone piece, such as the name '*' by itself, is used directly without a compound
		// wrapper.
		if (builders.size() == 1) return builders.get(0);

		return new CompoundVariableNameBuilder(builders);
	}

	public static boolean supports(@Nonnull StandardType type)
	{
		return (type.supportsDomainPlaceholders() || type.supportsVariableTemplates());
	}

	public abstract boolean isTemplate();

	public abstract boolean isFallback();

	@Nonnull
	public abstract String getOriginalName();

	@Nullable
	public abstract VariableNameMatch match
	(
		@Nonnull String domainName,
		@Nonnull String name
	);

	@Nullable
	public VariableNameMatch findFirst
	(
		@Nonnull String domainName,
		@Nonnull Collection<String> names
	)
	{
		// Names are tried in the collection's iteration order, nulls skipped, and the first match
		// wins; a fallback '*' matcher accepts any non-empty name.
		return names
			.stream()
			.filter(Objects::nonNull)
			.map((n) -> this.match(domainName, n))
			.filter(Objects::nonNull)
			.findFirst()
			.orElse(null);
	}
}
