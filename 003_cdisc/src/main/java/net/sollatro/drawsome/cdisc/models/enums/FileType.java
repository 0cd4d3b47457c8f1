/*
 * Names the two kinds of file content, Snapshot and Transactional, with conversion between each
 * constant and its literal. parse is exact, while parseIgnoreCase upper-cases the input first;
 * null or unknown text gives null in both.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum FileType implements LiteralEnum {
	SNAPSHOT("Snapshot"),
	TRANSACTIONAL("Transactional");

	/**
	 * Duplicates of the constructor literals, needed because switch labels must be compile-time
	 * constants.
	 */
	private static final String SNAPSHOT_LITERAL = "Snapshot";
	private static final String TRANSACTIONAL_LITERAL = "Transactional";

	@Nonnull
	private final String literal;

	FileType(@Nonnull final String literal) {
		this.literal = literal;
	}

	@Nonnull
	public String getLiteral() {
		return literal;
	}

	@Nullable
	@SuppressWarnings({ "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static FileType parse(@Nullable final String typeStr) {
		if (typeStr == null) {
			return null;
		}

		switch (typeStr) {
			case SNAPSHOT_LITERAL:
				return SNAPSHOT;
			case TRANSACTIONAL_LITERAL:
				return TRANSACTIONAL;
			default:
				return null;
		}

	}

	/**
	 * "snapshot" or "SNAPSHOT" both give SNAPSHOT here, whereas parse accepts only "Snapshot".
	 */
	@Nullable
	@SuppressWarnings({ "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static FileType parseIgnoreCase(@Nullable final String typeStr) {
		if (typeStr == null) {
			return null;
		}

		switch (typeStr.toUpperCase()) {
			case "SNAPSHOT":
				return SNAPSHOT;
			case "TRANSACTIONAL":
				return TRANSACTIONAL;
			default:
				return null;
		}

	}
}
