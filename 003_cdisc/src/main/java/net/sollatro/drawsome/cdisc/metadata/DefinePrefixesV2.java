/*
 * Overrides nothing, so DefinePrefixes.V2_0 returns each interface default code.
 */
package net.sollatro.drawsome.cdisc.metadata;

final class DefinePrefixesV2 implements DefinePrefixes {
	// Default prefixes
}
