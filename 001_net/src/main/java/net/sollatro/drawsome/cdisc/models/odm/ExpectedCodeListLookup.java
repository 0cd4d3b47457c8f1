/*
 * Maps variables and value-level entries to expected code list templates. The Builder stores each
 * entry under a VariableKey or ValueLevelKey made from the dataset, variable and where-clause
 * text, and build copies both maps. Each findFor overload makes the matching kind of key, from a
 * model or from raw ODM value-level data, and returns the template or null. Builder keys never
 * carry a variant, and key equality compares the variant too, so a model key that has a non-null
 * variant finds nothing.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.ExpectedCodeListTemplate;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.models.keys.ValueLevelKey;
import net.sollatro.drawsome.cdisc.models.keys.VariableKey;

public final class ExpectedCodeListLookup {

  @Nonnull
  private final Map<VariableKey, ExpectedCodeListTemplate> variableLookup;
  @Nonnull
  private final Map<ValueLevelKey, ExpectedCodeListTemplate> valueLevelLookup;

  private ExpectedCodeListLookup(@Nonnull Builder builder) {
    // Copying detaches the lookup from the builder, so entries added after build do not show up in
    // lookups already built.
    variableLookup = new HashMap<>(builder.variableLookup);
    valueLevelLookup = new HashMap<>(builder.valueLevelLookup);
  }

  @Nullable
  public ExpectedCodeListTemplate findFor(@Nonnull VariableModel variable) {
    VariableKey key = variable.asKey();
    return variableLookup.get(key);
  }

  @Nullable
  public ExpectedCodeListTemplate findFor(@Nonnull ValueLevelModel valueLevel) {
    ValueLevelKey key = valueLevel.asKey();
    return valueLevelLookup.get(key);
  }

  /**
   * Package-private overload that builds the key from raw text exactly as addExpectedCodeList
   * does, so the dataset, variable and where-clause strings must be equal character for character,
   * case included.
   */
  @Nullable ExpectedCodeListTemplate findFor(@Nonnull OdmValueLevelData data) {
    ValueLevelKey key = ValueLevelKey.of(
        data.getDatasetText(),
        data.getSourceVariableText(),
        data.getWhereClauseText()
    );
    return valueLevelLookup.get(key);
  }

  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {

    @Nonnull
    private final Map<VariableKey, ExpectedCodeListTemplate> variableLookup = new HashMap<>();
    @Nonnull
    private final Map<ValueLevelKey, ExpectedCodeListTemplate> valueLevelLookup = new HashMap<>();

    private Builder() {
    }

    @Nonnull
    public Builder addExpectedCodeList(
        @Nullable String datasetName,
        @Nullable String variableName,
        @Nullable ExpectedCodeListTemplate template
    ) {
      VariableKey variableKey = VariableKey.of(datasetName, variableName);
      // Adding the same dataset and variable again replaces the earlier template. A null template
      // is stored as is, and findFor then returns null just as it does for a missing entry.
      variableLookup.put(variableKey, template);
      return this;
    }

    @Nonnull
    public Builder addExpectedCodeList(
        @Nullable String datasetName,
        @Nullable String variableName,
        @Nullable String whereClauseText,
        @Nullable ExpectedCodeListTemplate template
    ) {
      ValueLevelKey valueLevelKey = ValueLevelKey.of(datasetName, variableName, whereClauseText);
      // Same replacement and null rules as the variable overload, keyed additionally by the
      // where-clause text.
      valueLevelLookup.put(valueLevelKey, template);
      return this;
    }

    @Nonnull
    public ExpectedCodeListLookup build() {
      return new ExpectedCodeListLookup(this);
    }
  }
}
