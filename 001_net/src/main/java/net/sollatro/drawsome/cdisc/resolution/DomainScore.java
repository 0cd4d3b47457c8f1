/*
 * Holds the immutable result of comparing one domain description with one dataset, and ranks such
 * results. The builder collects match flags, counts and a position, and build copies them into a
 * final instance. COMPARATOR orders instances by those values, so a caller can sort them or pick
 * the greatest. isMatch and toString read the same values to say whether anything matched and to
 * describe the match.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.Comparator;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A score that provides detailed information about how closely a specific
 * domain matches a specific dataset. These values can then be used to choose
 * the best match.
 */
final class DomainScore
{
	/**
	 * Criteria are compared in order, and each one only breaks ties left by the ones before it. A
	 * score compares greater when it is not a fallback, then when it is an exact match, has more
	 * variables (inclusion plus required), has more classes, meets the class expectation, has more
	 * subclasses, meets the subclass expectation, has a name match, is not a prototype, and
	 * finally when it has a lower position. Example: two scores that are equal up to position,
	 * with positions 2 and 5, order the position-2 score as greater.
	 */
	@Nonnull
	public static final Comparator<DomainScore> COMPARATOR =
		Comparator.comparing(DomainScore::isFallback, Comparator.reverseOrder())
			.thenComparing(DomainScore::isExactMatch)
			.thenComparingInt(DomainScore::getVariableCount)
			.thenComparingInt(DomainScore::getClassCount)
			.thenComparing(DomainScore::isClassExpectationMet)
			.thenComparingInt(DomainScore::getSubclassCount)
			.thenComparing(DomainScore::isSubclassExpectationMet)
			.thenComparing(DomainScore::isNameMatch)
			.thenComparing(DomainScore::isPrototype, Comparator.reverseOrder())
			.thenComparing(DomainScore::getPosition, Comparator.reverseOrder());

	@Nonnull
	private final DomainDescription domain;

	/**
	 * The name derived for the dataset, which can differ from the described domain's own name;
	 * toString shows both when they differ.
	 */
	@Nonnull
	private final String domainName;

	private final boolean exactMatch;
	private final boolean nameMatch;
	private final int inclusionVariableCount;
	private final int requiredVariableCount;
	private final int classCount;
	private final boolean classExpectationMet;
	private final int subclassCount;
	private final boolean subclassExpectationMet;
	private final boolean fallback;

	/**
	 * Used only as the last tie-breaker in COMPARATOR.
	 */
	private final int position;

	private DomainScore(@Nonnull final Builder builder)
	{
		this.domain = builder.domain;
		this.domainName = builder.domainName;

		this.nameMatch = builder.nameMatch;
		this.exactMatch = builder.exactMatch;
		this.inclusionVariableCount = builder.inclusionVariableCount;
		this.requiredVariableCount = builder.requiredVariableCount;
		this.classCount = builder.classCount;
		this.classExpectationMet = builder.classExpectationMet;
		this.subclassCount = builder.subclassCount;
		this.subclassExpectationMet = builder.subclassExpectationMet;
		this.fallback = builder.fallback;

		this.position = builder.position;
	}

	/**
	 * Read from the domain description, so unlike getDomainName it can be null.
	 */
	@Nullable
	public String getPrototypeName()
	{
		return domain.getName();
	}

	@Nonnull
	public String getDomainName()
	{
		return domainName;
	}

	/**
	 * Read from the domain description on each call rather than captured by the builder.
	 */
	public boolean isPrototype()
	{
		return domain.isPrototype();
	}

	public boolean isExactMatch()
	{
		return exactMatch;
	}

	public boolean isNameMatch()
	{
		return nameMatch;
	}

	/**
	 * COMPARATOR ranks by this sum and not by either part alone, so 2 inclusion plus 1 required
	 * ties with 0 plus 3.
	 */
	public int getVariableCount()
	{
		return getInclusionVariableCount() + getRequiredVariableCount();
	}

	public int getInclusionVariableCount()
	{
		return inclusionVariableCount;
	}

	public int getRequiredVariableCount()
	{
		return requiredVariableCount;
	}

	public int getClassCount()
	{
		return classCount;
	}

	public boolean isClassExpectationMet()
	{
		return classExpectationMet;
	}

	public int getSubclassCount()
	{
		return subclassCount;
	}

	public boolean isSubclassExpectationMet()
	{
		return subclassExpectationMet;
	}

	public boolean isFallback()
	{
		return fallback;
	}

	public int getPosition()
	{
		return position;
	}

	/**
	 * Exact match is not tested on its own. A score left at the builder defaults (false flags and
	 * zero counts) is never a match. The expectation flags and position do not affect the result.
	 */
	public boolean isMatch()
	{
		return nameMatch
			|| getVariableCount() > 0
			|| classCount > 0
			|| subclassCount > 0
			|| fallback;
	}

	@Override
	@Nonnull
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();

		builder.append(domainName);

		// Objects.equals tolerates a null description name, which StringBuilder then appends as
		// the text null inside the parentheses.
		if(!Objects.equals(domainName, domain.getName())) {
			builder.append(" (");
			builder.append(domain.getName());
			builder.append(")");
		}

		builder.append(": ");

		// Exact match takes precedence over name match, so at most one of the two phrases is
		// written.
		if(exactMatch) {
			builder.append("Exact name match. ");
		} else if(nameMatch) {
			builder.append("Name match. ");
		}

		builder.append(inclusionVariableCount);
		builder.append(" inclusion variable(s) matched. ");

		builder.append(requiredVariableCount);
		builder.append(" required variable(s) matched. ");

		builder.append(classCount);
		builder.append(" class(es) matched. ");

		builder.append(subclassCount);
		builder.append(" subclass(es) matched.");

		if(domain.isPrototype()) {
			builder.append(" (Prototype)");
		}

		if(fallback) {
			builder.append(" (Fallback)");
		}

		return builder.toString();
	}

	/**
	 * Both arguments are checked here, so a null fails at once with a NullPointerException instead
	 * of later, when toString or isPrototype reads the domain.
	 */
	@Nonnull
	static Builder builder(
		@Nonnull final DomainDescription domain,
		@Nonnull final String extractedName)
	{
		Objects.requireNonNull(domain);
		Objects.requireNonNull(extractedName);

		return new Builder(domain, extractedName);
	}

	/**
	 * Fields that are never set keep the Java defaults of false and zero; that is how a no-match
	 * score is built with no setter calls.
	 */
	static final class Builder
	{
		@Nonnull
		private final DomainDescription domain;

		@Nonnull
		private final String domainName;

		private boolean exactMatch;
		private boolean nameMatch;
		private int inclusionVariableCount;
		private int requiredVariableCount;
		private int classCount;
		private  boolean classExpectationMet;
		private int subclassCount;
		private boolean subclassExpectationMet;
		private boolean fallback;
		private int position;

		private Builder(
			@Nonnull final DomainDescription domain,
			@Nonnull final String domainName)
		{
			this.domain = domain;
			this.domainName = domainName;
		}

		@Nonnull
		public Builder setExactMatch(final boolean value)
		{
			exactMatch = value;
			return this;
		}

		@Nonnull
		public Builder setNameMatch(final boolean value)
		{
			nameMatch = value;
			return this;
		}

		@Nonnull
		public Builder setInclusionVariableCount(final int value)
		{
			inclusionVariableCount = value;
			return this;
		}

		@Nonnull
		public Builder setRequiredVariableCount(final int value)
		{
			requiredVariableCount = value;
			return this;
		}

		@Nonnull
		public Builder setClassCount(final int value)
		{
			classCount = value;
			return this;
		}

		@Nonnull
		public Builder setClassExpectationMet(final boolean value)
		{
			classExpectationMet = value;
			return this;
		}

		@Nonnull
		public Builder setSubclassCount(final int value)
		{
			subclassCount = value;
			return this;
		}

		@Nonnull
		public Builder setSubclassExpectationMet(final boolean value)
		{
			subclassExpectationMet = value;
			return this;
		}

		@Nonnull
		public Builder setFallback(final boolean value)
		{
			fallback = value;
			return this;
		}

		@Nonnull
		public Builder setPosition(final int value)
		{
			position = value;
			return this;
		}

		/**
		 * Each call makes a new score from the current field values, so one builder can produce
		 * several scores.
		 */
		@Nonnull
		public DomainScore build()
		{
			return new DomainScore(this);
		}
	}
}
