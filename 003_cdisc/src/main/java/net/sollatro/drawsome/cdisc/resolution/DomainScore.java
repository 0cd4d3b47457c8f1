/*
 * Records how well one domain description fits a dataset, as counts and flags that a
 * package-private Builder sets and then fixes. The extracted domainName, which builder() requires
 * to be non-null, may differ from the description's own name, which is reported as the prototype
 * name. COMPARATOR ranks scores field by field. isMatch says whether a score has any evidence at
 * all, and toString explains a score on one line.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.Comparator;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class DomainScore {

    /**
     * Fields are compared in turn, and the first difference decides. In ascending order, fallback
     * scores come before non-fallback ones. For exact match, the counts, the expectation flags and
     * name match, a larger or true value comes later. Prototypes come before non-prototypes, and a
     * higher position comes before a lower one. So a non-fallback score with 0 variables is
     * greater than a fallback score with 10. Of two otherwise equal scores, the one at position 2
     * is greater than the one at position 5.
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

    @Nonnull
    private final String domainName;

    private final boolean exactMatch;
    private final boolean nameMatch;

    private final int variableCount;

    private final int classCount;
    private final boolean classExpectationMet;

    private final int subclassCount;
    private final boolean subclassExpectationMet;

    private final boolean fallback;

    private final int position;

    private DomainScore(@Nonnull final Builder builder) {

        this.domain = builder.domain;
        this.domainName = builder.domainName;

        this.nameMatch = builder.nameMatch;
        this.exactMatch = builder.exactMatch;

        this.variableCount = builder.variableCount;

        this.classCount = builder.classCount;
        this.classExpectationMet = builder.classExpectationMet;

        this.subclassCount = builder.subclassCount;
        this.subclassExpectationMet = builder.subclassExpectationMet;

        this.fallback = builder.fallback;

        this.position = builder.position;

    }

    /**
     * Returns the description's configured name, which can be null, unlike getDomainName.
     */
    @Nullable
    public String getPrototypeName() {
        return this.domain.getName();
    }

    /**
     * Retrieves the name of the domain represented by this {@link DomainScore}.
     *
     * @return a non-null domain name
     */
    @Nonnull
    public String getDomainName() {
        return this.domainName;
    }

    public boolean isPrototype() {
        return this.domain.isPrototype();
    }

    public boolean isExactMatch() {
        return this.exactMatch;
    }

    public boolean isNameMatch() {
        return this.nameMatch;
    }

    public int getVariableCount() {
        return this.variableCount;
    }

    public int getClassCount() {
        return this.classCount;
    }

    public boolean isClassExpectationMet() {
        return this.classExpectationMet;
    }

    public int getSubclassCount() {
        return this.subclassCount;
    }

    public boolean isSubclassExpectationMet() {
        return this.subclassExpectationMet;
    }

    public boolean isFallback() {
        return this.fallback;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Any name match, positive count or fallback flag makes a match. exactMatch and the two
     * expectation flags do not count on their own, so a score with only exactMatch set is not a
     * match.
     */
    public boolean isMatch() {
        return this.nameMatch
                || this.variableCount > 0
                || this.classCount > 0
                || this.subclassCount > 0
                || this.fallback;
    }

    @Override
    @Nonnull
    public String toString() {

        // Example output: AEX (AE): Exact name match. 3 variable(s) matched. 1 class(es) matched.
        // 0 subclass(es) matched. (Prototype). The (AE) appears only because the extracted name
        // differs from the description name.
        final StringBuilder builder = new StringBuilder(this.domainName);

        if (!Objects.equals(this.domainName, this.domain.getName())) {

            builder.append(" (")
                    .append(this.domain.getName())
                    .append(")");

        }

        builder.append(": ");

        // Exact match is reported in place of name match, so a score with both flags shows only
        // Exact name match.
        if (this.exactMatch) {
            builder.append("Exact name match. ");
        } else if (this.nameMatch) {
            builder.append("Name match. ");
        }

        builder.append(this.variableCount)
                .append(" variable(s) matched. ")
                .append(this.classCount)
                .append(" class(es) matched. ")
                .append(this.subclassCount)
                .append(" subclass(es) matched.");

        if (this.domain.isPrototype()) {
            builder.append(" (Prototype)");
        }

        if (this.fallback) {
            builder.append(" (Fallback)");
        }

        return builder.toString();

    }

    @Nonnull
    static Builder builder(@Nonnull final DomainDescription domain, @Nonnull final String extractedName) {
        // Both arguments are checked here, so a DomainScore never holds a null description or a
        // null domain name.
        Objects.requireNonNull(domain);
        Objects.requireNonNull(extractedName);

        return new Builder(domain, extractedName);
    }

    /**
     * Every count starts at 0 and every flag at false. Setters store values without checks, so
     * negative counts are kept and rank below 0 in COMPARATOR.
     */
    static final class Builder {

        @Nonnull
        private final DomainDescription domain;

        @Nonnull
        private final String domainName;

        private boolean exactMatch;
        private boolean nameMatch;

        private int variableCount;

        private int classCount;
        private boolean classExpectationMet;

        private int subclassCount;
        private boolean subclassExpectationMet;

        private boolean fallback;

        /**
         * Position is compared last and in reverse, so it only breaks ties, and the lower value
         * ranks greater.
         */
        private int position;

        private Builder(@Nonnull final DomainDescription domain,
                        @Nonnull final String domainName) {

            this.domain = domain;
            this.domainName = domainName;

        }

        @Nonnull
        public Builder setExactMatch(final boolean exactMatch) {
            this.exactMatch = exactMatch;
            return this;
        }

        @Nonnull
        public Builder setNameMatch(final boolean nameMatch) {
            this.nameMatch = nameMatch;
            return this;
        }

        @Nonnull
        public Builder setVariableCount(final int variableCount) {
            this.variableCount = variableCount;
            return this;
        }

        @Nonnull
        public Builder setClassCount(final int classCount) {
            this.classCount = classCount;
            return this;
        }

        @Nonnull
        public Builder setClassExpectationMet(final boolean classExpectationMet) {
            this.classExpectationMet = classExpectationMet;
            return this;
        }

        @Nonnull
        public Builder setSubclassCount(final int subclassCount) {
            this.subclassCount = subclassCount;
            return this;
        }

        @Nonnull
        public Builder setSubclassExpectationMet(final boolean subclassExpectationMet) {
            this.subclassExpectationMet = subclassExpectationMet;
            return this;
        }

        @Nonnull
        public Builder setFallback(final boolean fallback) {
            this.fallback = fallback;
            return this;
        }

        @Nonnull
        public Builder setPosition(final int position) {
            this.position = position;
            return this;
        }

        @Nonnull
        public DomainScore build() {
            return new DomainScore(this);
        }

    }

}
