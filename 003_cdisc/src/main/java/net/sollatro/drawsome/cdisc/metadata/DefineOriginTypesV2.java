/*
 * Supplies origin-type literals where SDTM and ADaM share one general set and SEND uses its own,
 * smaller set.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.enums.OriginType;

final class DefineOriginTypesV2 implements DefineOriginTypes {
	@Nonnull
	private static final Set<String> GENERAL_TYPES = Collections.unmodifiableSet(
		new HashSet<>(
			Arrays.asList(
				OriginType.PREDECESSOR.getLiteral(),
				OriginType.CRF.getLiteral(),
				OriginType.DERIVED.getLiteral(),
				OriginType.ASSIGNED.getLiteral(),
				OriginType.PROTOCOL.getLiteral(),
				OriginType.EDT.getLiteral(),
				OriginType.COLLECTED.getLiteral()
			)
		)
	);
	/**
	 * SEND entries are upper-cased copies of the literals while the general set keeps them as
	 * getLiteral returns them, so the same origin can match in one set and miss in the other
	 * unless callers compare SEND origins in upper case.
	 */
	@Nonnull
	private static final Set<String> SEND_TYPES = Collections.unmodifiableSet(
		new HashSet<>(
			Arrays.asList(
				OriginType.COLLECTED.getLiteral().toUpperCase(),
				OriginType.DERIVED.getLiteral().toUpperCase(),
				OriginType.OTHER.getLiteral().toUpperCase(),
				OriginType.NOT_AVAILABLE.getLiteral().toUpperCase()
			)
		)
	);
	@Override
	@Nonnull
	public Set<String> sdtm() {
		return GENERAL_TYPES;
	}
	@Override
	@Nonnull
	public Set<String> adam() {
		return GENERAL_TYPES;
	}
	@Override
	@Nonnull
	public Set<String> send() {
		return SEND_TYPES;
	}
}
