/*
 * Gives the short codes that begin OIDs for each kind of define element, with one instance per
 * define version, plus static helpers that add or strip a code followed by a dot. Every code has a
 * default, so implementations override only the ones that differ.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public interface DefinePrefixes {
	@Nonnull
	DefinePrefixes V1_0 = new DefinePrefixesV1();
	@Nonnull
	DefinePrefixes V2_0 = new DefinePrefixesV2();
	@Nonnull
	DefinePrefixes V2_1 = new DefinePrefixesV21();
	@Nonnull
	public default String document() {
		return "LF";
	}
	@Nonnull
	public default String codeList() {
		return "CL";
	}
	@Nonnull
	public default String whereClause() {
		return "WC";
	}
	@Nonnull
	public default String itemGroup() {
		return "IG";
	}
	@Nonnull
	public default String item() {
		return "IT";
	}
	@Nonnull
	public default String method() {
		return "MT";
	}
	@Nonnull
	public default String comment() {
		return "COM";
	}
	@Nonnull
	public default String analysisResult() {
		return "AR";
	}
	@Nonnull
	public default String analysisResultDisplay() {
		return "RD";
	}
	@Nonnull
	public default String valueList() {
		return "VL";
	}
	@Nonnull
	public default String standard() {
		return "STD";
	}
	@Nullable
	public static String addPrefix(@Nullable String oid, @Nullable String prefix) {
		return addPrefix(oid, prefix, false);
	}
	@Nullable
	public static String addPrefix(@Nullable String oid, @Nullable String prefix, boolean ignoreCase) {
		final String withDot = (prefix == null) ? null : prefix + ".";
		if (ignoreCase) {
			return StringUtils.prependIfMissingIgnoreCase(oid, withDot);
		}

		return StringUtils.prependIfMissing(oid, withDot);
	}
	@Nullable
	public static String removePrefix(@Nullable String oid, @Nullable String prefix) {
		return removePrefix(oid, prefix, false);
	}
	@Nullable
	public static String removePrefix(@Nullable String oid, @Nullable String prefix, boolean ignoreCase) {
		final String withDot = (prefix == null) ? null : prefix + ".";
		if (ignoreCase) {
			return StringUtils.removeStartIgnoreCase(oid, withDot);
		}

		return StringUtils.removeStart(oid, withDot);
	}
}
