/*
 * Overrides nothing, so DefinePrefixes.V2_1 returns each interface default code.
 */
package net.sollatro.drawsome.cdisc.metadata;

final class DefinePrefixesV21 implements DefinePrefixes {
	// Default prefixes
}
