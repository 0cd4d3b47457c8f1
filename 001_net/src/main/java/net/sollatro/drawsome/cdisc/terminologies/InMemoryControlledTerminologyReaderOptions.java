/*
 * Holds the options for InMemoryControlledTerminologyReader, built by a Builder whose flag is
 * copied into the options at build(). The flag defaults to false, so NCI codes stay in code list
 * OIDs unless setNciCodeStrippedFromCodeListOid(true) is called.
 */
package net.sollatro.drawsome.cdisc.terminologies;

import javax.annotation.Nonnull;

public final class InMemoryControlledTerminologyReaderOptions {

  private final boolean stripCCodes;

  private InMemoryControlledTerminologyReaderOptions(@Nonnull final Builder builder) {
    this.stripCCodes = builder.stripCCodes;
  }

  public boolean isNciCodeStrippedFromCodeListOid() {
    return this.stripCCodes;
  }

  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {

    private boolean stripCCodes;

    private Builder() {
      super();
    }

    public Builder setNciCodeStrippedFromCodeListOid(final boolean stripCCodes) {
      this.stripCCodes = stripCCodes;
      return this;
    }

    @Nonnull
    public InMemoryControlledTerminologyReaderOptions build() {
      return new InMemoryControlledTerminologyReaderOptions(this);
    }
  }
}
