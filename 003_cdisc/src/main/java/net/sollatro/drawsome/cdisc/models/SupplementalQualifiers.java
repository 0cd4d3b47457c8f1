/*
 * Finds a dataset's QVAL variable and maps each QNAM of that variable's value-level items to the
 * item. getQnamLookup depends on getQvalVariable for this.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class SupplementalQualifiers {
  private SupplementalQualifiers() {
  }

  public static @Nonnull Map<String, ValueLevelModel> getQnamLookup(@Nonnull DatasetModel dataset) {
    VariableModel qval = getQvalVariable(dataset);
    if (qval == null) {
      // A dataset without a QVAL variable gives an empty map, not null.
      return Collections.emptyMap();
    }
    Map<String, ValueLevelModel> lookup = new LinkedHashMap<>();
    for (ValueLevelModel item : qval.getValueLevel()) {
      String qnamValue = item.getQnam();
      if (qnamValue != null) {
        // The first item seen for a QNAM wins, so a later duplicate is ignored. Items with a null
        // QNAM are skipped.
        lookup.putIfAbsent(qnamValue, item);
      }
    }
    return Collections.unmodifiableMap(lookup);
  }

  public static @Nullable VariableModel getQvalVariable(@Nonnull DatasetModel dataset) {
    // Matches names beginning with "QVAL"; a null name simply fails the null-safe startsWith. When
    // several names match, the item ordered first by the order-number comparator is chosen.
    return dataset.getVariables().stream()
      .filter(v -> StringUtils.startsWith(v.getName(), "QVAL"))
      .min(ItemModel.getOrderNumberComparator())
      .orElse(null)
    ;
  }
}
