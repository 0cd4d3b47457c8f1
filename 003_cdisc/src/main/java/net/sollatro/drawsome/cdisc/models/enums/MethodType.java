/*
 * Distinguishes a method that computes a value from one that imputes it, converting between each
 * constant and its literal. Lookups return null instead of throwing for null or unknown text.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum MethodType implements LiteralEnum {
	COMPUTATION("Computation"),
	IMPUTATION("Imputation");

	/**
	 * Switch labels must be compile-time constants, so the constructor literals are repeated here.
	 */
	private static final String COMPUTATION_LITERAL = "Computation";
	private static final String IMPUTATION_LITERAL = "Imputation";

	@Nonnull
	private final String literal;

	MethodType(@Nonnull final String literal) {
		this.literal = literal;
	}

	/**
	 * Exact match only: "computation" returns null here, though parseIgnoreCase maps it to
	 * COMPUTATION.
	 */
	@Nullable
	@SuppressWarnings({ "InnerAssignment", "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static MethodType parse(@Nullable final String methodTypeStr) {
		if (methodTypeStr == null) {
			return null;
		}

		switch (methodTypeStr) {
			case COMPUTATION_LITERAL:
				return COMPUTATION;
			case IMPUTATION_LITERAL:
				return IMPUTATION;
			default:
				return null;
		}
	}

	/**
	 * Upper-cases the input before matching, so "imputation" gives IMPUTATION.
	 */
	@Nullable
	@SuppressWarnings({ "InnerAssignment", "CyclomaticComplexity", "checkstyle:CyclomaticComplexity" })
	public static MethodType parseIgnoreCase(@Nullable final String methodTypeStr) {
		if (methodTypeStr == null) {
			return null;
		}

		switch (methodTypeStr.toUpperCase()) {
			case "COMPUTATION":
				return COMPUTATION;
			case "IMPUTATION":
				return IMPUTATION;
			default:
				return null;
		}
	}

	@Nonnull
	public String getLiteral() {
		return literal;
	}
}
