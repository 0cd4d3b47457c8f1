/*
 * Returns an empty set for every standard, so DefineOriginTypes.V1_0.forStandard yields no origin
 * types for any type.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

final class DefineOriginTypesV1 implements DefineOriginTypes {
	@Override
	@Nonnull
	public Set<String> sdtm() {
		return Collections.emptySet();
	}
	@Override
	@Nonnull
	public Set<String> adam() {
		return Collections.emptySet();
	}
	@Override
	@Nonnull
	public Set<String> send() {
		return Collections.emptySet();
	}
}
