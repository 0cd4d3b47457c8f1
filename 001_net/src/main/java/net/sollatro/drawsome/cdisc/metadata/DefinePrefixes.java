package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Defines various prefixes used in dataset definitions, metadata definitions, and other elements in the Define.xml.
 * <p>
 * Values of these properties are typically used as prefixes for various object related IDs.
 * </p>
 * <p>
 * Note that each Define-XML version may assign a different prefix to the same metadata object. It is safer to use the
 * prefix object which corresponds to a particular Define-XML version, for example:
 * </p>
 * <pre>
 *   DefinePrefixes.addPrefix(oid, DefinePrefixes.V2_1.document())
 * </pre>
 *
 * @see DefineVersion#prefixes()
 */
public interface DefinePrefixes {
  /**
   * Prefixes for Define-XML version 1.0.
   *
   * @see DefineVersionV1#prefixes()
   */
  @Nonnull
  DefinePrefixes V1_0 = new DefinePrefixesV1();
  /**
   * Prefixes for Define-XML version 2.0.
   */
  @Nonnull
  DefinePrefixes V2_0 = new DefinePrefixesV2();
  /**
   * Prefixes for Define-XML version 2.1.
   *
   * @see DefineVersionV21#prefixes()
   */
  @Nonnull
  DefinePrefixes V2_1 = new DefinePrefixesV21();

  /**
   * These defaults apply to every version unless a version's implementation overrides them.
   */
  @Nonnull
  default String document() {
    return "LF";
  }

  @Nonnull
  default String codeList() {
    return "CL";
  }

  @Nonnull
  default String whereClause() {
    return "WC";
  }

  @Nonnull
  default String itemGroup() {
    return "IG";
  }

  @Nonnull
  default String item() {
    return "IT";
  }

  @Nonnull
  default String method() {
    return "MT";
  }

  @Nonnull
  default String comment() {
    return "COM";
  }

  @Nonnull
  default String analysisResult() {
    return "AR";
  }

  @Nonnull
  default String analysisResultDisplay() {
    return "RD";
  }

  @Nonnull
  default String valueList() {
    return "VL";
  }

  @Nonnull
  default String standard() {
    return "STD";
  }

  // Utility methods
  /**
   * Prepends the prefix followed by a dot to the specified OID, unless it already starts with it.
   * <p>
   * The caller is responsible for ensuring that {@code prefix} is actually a prefix allowed
   * to be applied to this OID (aka this method does not validate the prefix to be valid).
   *
   * @param oid           OID to prepend prefix to
   * @param prefix        The prefix to prepend
   * @return The specified {@code oid} with the {@code prefix} prepended
   * @see #removePrefix(String, String)
   * @see DefinePrefixesV1
   * @see DefinePrefixesV2
   * @see DefinePrefixesV21
   */
  @Nullable
  static String addPrefix(@Nullable final String oid,
                          @Nullable final String prefix) {
    // Case-sensitive by default: with prefix "IG", an OID "ig.DM" would get a second prefix,
    // giving "IG.ig.DM".
    return addPrefix(oid, prefix, false);
  }

  /**
   * Prepends the prefix followed by a dot to the specified OID, unless it already starts with it.
   * <p>
   * The caller is responsible for ensuring that {@code prefix} is actually a prefix allowed
   * to be applied to this OID (aka this method does not validate the prefix to be valid).
   *
   * @param oid           OID to prepend prefix to
   * @param prefix        The prefix to prepend
   * @param ignoreCase    If {@code true}, the existing prefix is matched without case sensitivity
   * @return The specified {@code oid} with the {@code prefix} prepended
   * @see #removePrefix(String, String, boolean)
   * @see DefinePrefixesV1
   * @see DefinePrefixesV2
   * @see DefinePrefixesV21
   */
  @Nullable
  static String addPrefix(@Nullable final String oid,
                          @Nullable final String prefix,
                          final boolean ignoreCase) {
    // Convert prefix from e.g. "LF" to "LF."
    final String withDot = prefix == null ? null : prefix + ".";
    // For example, ("DM", "IG") gives "IG.DM" and ("IG.DM", "IG") is unchanged. With ignoreCase,
    // "ig.DM" is left as is, not rewritten to "IG.DM".
    if (ignoreCase) {
      return StringSupport.prependIfMissingIgnoreCase(oid, withDot);
    }

    return StringSupport.prependIfMissing(oid, withDot);
  }

  /**
   * Removes the prefix followed by a dot from the specified OID.
   * <p>
   * Removes the {@code prefix} only if the {@code oid} starts with it.
   *
   * @param oid           OID to remove prefix from
   * @param prefix        The prefix to remove
   * @return The specified {@code oid} without leading {@code prefix}
   * @see #addPrefix(String, String)
   * @see DefinePrefixesV1
   * @see DefinePrefixesV2
   * @see DefinePrefixesV21
   */
  @Nullable
  static String removePrefix(@Nullable final String oid,
                             @Nullable final String prefix) {
    // Case-sensitive by default, so "ig.DM" with prefix "IG" is returned unchanged.
    return removePrefix(oid, prefix, false);
  }

  /**
   * Removes the prefix followed by a dot from the specified OID.
   * <p>
   * Removes the {@code prefix} only if the {@code oid} starts with it.
   *
   * @param oid           OID to remove prefix from
   * @param prefix        The prefix to remove
   * @param ignoreCase    If {@code true}, the prefix is matched without case sensitivity
   * @return The specified {@code oid} without leading {@code prefix}
   * @see #addPrefix(String, String, boolean)
   * @see DefinePrefixesV1
   * @see DefinePrefixesV2
   * @see DefinePrefixesV21
   */
  @Nullable
  static String removePrefix(@Nullable final String oid,
                             @Nullable final String prefix,
                             final boolean ignoreCase) {
    // Convert prefix from e.g. "LF" to "LF."
    final String withDot = prefix == null ? null : prefix + ".";
    // Because the dot is part of the match, ("IG.DM", "IG") gives "DM", while "IGDM" and "IGX.DM"
    // stay unchanged.
    if (ignoreCase) {
      return StringSupport.removeStartIgnoreCase(oid, withDot);
    }

    return StringSupport.removeStart(oid, withDot);
  }
}
