/*
 * Names the standards in their V1 spelling; the three SEND sub-standards return null, so
 * getStandardNames lists four names and translate keeps such names unchanged when targeting these
 * standards.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class DefineStandardsV1 implements DefineStandards {
	private static final String SDTM = "CDISC SDTM";
	private static final String ADAM = "CDISC ADaM";
	private static final String SEND = "CDISC SEND";
	private static final String BIMO = "BIMO";
	@Override
	@Nonnull
	public String sdtm() {
		return SDTM;
	}
	@Override
	@Nonnull
	public String adam() {
		return ADAM;
	}
	@Override
	@Nonnull
	public String send() {
		return SEND;
	}
	@Override
	@Nullable
	public String sendAr() {
		return null;
	}
	@Override
	@Nullable
	public String sendDart() {
		return null;
	}
	@Override
	@Nullable
	public String sendGenetox() {
		return null;
	}
	@Override
	@Nonnull
	public String bimo() {
		return BIMO;
	}
}
