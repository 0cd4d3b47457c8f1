/*
 * Maps each supported standard type to the origin-type literals allowed for it, with one shared
 * instance per define version exposed as V1_0, V2_0 and V2_1.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DefineOriginTypes {
	@Nonnull
	DefineOriginTypes V1_0 = new DefineOriginTypesV1();
	@Nonnull
	DefineOriginTypes V2_0 = new DefineOriginTypesV2();
	@Nonnull
	DefineOriginTypes V2_1 = new DefineOriginTypesV21();
	@Nonnull
	public Set<String> sdtm();
	@Nonnull
	public Set<String> adam();
	@Nonnull
	public Set<String> send();
	@Nonnull
	public default Set<String> forStandard(@Nullable StandardType type) {
		if (type == null) {
			return Collections.emptySet();
		}

		switch (type) {
			case SDTM:
				return this.sdtm();
			case ADAM:
				return this.adam();
			case SEND:
				return this.send();
			default:
				return Collections.emptySet();
		}
	}
}
