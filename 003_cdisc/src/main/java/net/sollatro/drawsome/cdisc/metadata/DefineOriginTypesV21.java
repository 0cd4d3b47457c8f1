/*
 * Supplies a separate origin-type literal set for each of SDTM, ADaM and SEND, every entry kept in
 * the case getLiteral returns.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.models.enums.OriginType;

final class DefineOriginTypesV21 implements DefineOriginTypes {
	@Nonnull
	private static final Set<String> SDTM_TYPES = Collections.unmodifiableSet(
		new HashSet<>(
			Arrays.asList(
				OriginType.COLLECTED.getLiteral(),
				OriginType.DERIVED.getLiteral(),
				OriginType.ASSIGNED.getLiteral(),
				OriginType.ASSIGNED.getLiteral(),
				OriginType.PROTOCOL.getLiteral(),
				OriginType.PREDECESSOR.getLiteral()
			)
		)
	);
	/**
	 * ADaM accepts only derived, assigned and predecessor origins, a subset of the SDTM set and
	 * the narrowest of the three.
	 */
	@Nonnull
	private static final Set<String> ADAM_TYPES = Collections.unmodifiableSet(
		new HashSet<>(
			Arrays.asList(
				OriginType.DERIVED.getLiteral(),
				OriginType.ASSIGNED.getLiteral(),
				OriginType.PREDECESSOR.getLiteral()
			)
		)
	);
	/**
	 * SEND takes the SDTM origins plus NOT_AVAILABLE; unlike the V2 SEND set, these literals are
	 * not upper-cased.
	 */
	@Nonnull
	private static final Set<String> SEND_TYPES = Collections.unmodifiableSet(
		new HashSet<>(
			Arrays.asList(
				OriginType.COLLECTED.getLiteral(),
				OriginType.DERIVED.getLiteral(),
				OriginType.ASSIGNED.getLiteral(),
				OriginType.PROTOCOL.getLiteral(),
				OriginType.PREDECESSOR.getLiteral(),
				OriginType.NOT_AVAILABLE.getLiteral()
			)
		)
	);
	@Override
	@Nonnull
	public Set<String> sdtm() {
		return SDTM_TYPES;
	}
	@Override
	@Nonnull
	public Set<String> adam() {
		return ADAM_TYPES;
	}
	@Override
	@Nonnull
	public Set<String> send() {
		return SEND_TYPES;
	}
}
