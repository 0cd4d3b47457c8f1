/*
 * Names the standards in their IG spelling with every getter non-null, so getStandardNames lists
 * all seven. BIMO is spelled as in V1, so translate maps it to itself.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

final class DefineStandardsV2 implements DefineStandards {
	private static final String SDTM = "SDTM-IG";
	private static final String ADAM = "ADaM-IG";
	private static final String SEND = "SEND-IG";
	/**
	 * The three SEND sub-standards exist only here; translating them toward V1 standards returns
	 * them unchanged.
	 */
	private static final String SEND_AR = "SEND-IG-AR";
	private static final String SEND_DART = "SEND-IG-DART";
	private static final String SEND_GENETOX = "SEND-IG-GENETOX";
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
	@Nonnull
	public String sendAr() {
		return SEND_AR;
	}
	@Override
	@Nonnull
	public String sendDart() {
		return SEND_DART;
	}
	@Override
	@Nonnull
	public String sendGenetox() {
		return SEND_GENETOX;
	}
	@Override
	@Nonnull
	public String bimo() {
		return BIMO;
	}
}
