/*
 * Converts an option value such as "2.1" into a DefineVersion for joptsimple by exact match on the
 * version label.
 */
package net.sollatro.oce.model;

import joptsimple.ValueConverter;

public class DefineVersionValueConverter implements ValueConverter<DefineVersion> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DefineVersion convert(String value) {
		// An unmatched label such as "2" or "v2.1" returns null rather than throwing.
		return DefineVersion.parse(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<? extends DefineVersion> valueType() {
		return DefineVersion.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String valuePattern() {
		return null;
	}
}
