/*
 * getFamily returns null for DEFINE, so a family comparison never matches a define.xml validation
 * and callers must accept null.
 */
package net.sollatro.oce.model;

/**
 * The standards a validation can check against, with the family each belongs to (none for define.xml).
 */
public enum StandardType {
	SDTM(StandardFamily.SDTM),
	SEND(StandardFamily.SEND),
	ADAM(StandardFamily.ADAM),
	DEFINE(null);

	private final StandardFamily family;

	StandardType(StandardFamily family) {
		this.family = family;
	}

	public StandardFamily getFamily() {
		return family;
	}
}
