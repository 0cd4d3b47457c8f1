/*
 * Keeps every default code except value lists, which use "ValueList".
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

final class DefinePrefixesV1 implements DefinePrefixes {
	@Override
	@Nonnull
	public String valueList() {
		return "ValueList";
	}
}
