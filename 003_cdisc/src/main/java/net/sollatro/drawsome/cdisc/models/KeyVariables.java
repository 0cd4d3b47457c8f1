/*
 * Turns an item into its key-variable token. Value-level items become "QNAM." followed by their
 * QNAM, for example QNAM "ABC" gives "QNAM.ABC"; any other item yields its name.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class KeyVariables {
  private KeyVariables() {
  }

  public static @Nullable String encode(@Nonnull ItemModel item) {
    Objects.requireNonNull(item);
    if (item instanceof ValueLevelModel) {
      ValueLevelModel valueLevel = (ValueLevelModel) item;
      String qnam = valueLevel.getQnam();
      // A value-level item without a QNAM yields null and does not fall back to its name.
      if (qnam == null) {
        return null;
      }
      return String.join(".", "QNAM", qnam);
    }
    return item.getName();
  }
}
