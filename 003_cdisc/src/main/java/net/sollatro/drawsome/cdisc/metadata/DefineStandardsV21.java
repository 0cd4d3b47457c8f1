/*
 * Supplies a fixed name string for each standard family through the DefineStandards accessors;
 * each method returns its own constant, so the results never vary between calls or instances.
 */
package net.sollatro.drawsome.cdisc.metadata;

import javax.annotation.Nonnull;

final class DefineStandardsV21 implements DefineStandards {
    private static final String SDTM = "SDTMIG";
    private static final String ADAM = "ADaMIG";
    private static final String SEND = "SENDIG";
    private static final String SEND_AR = "SENDIG-AR";
    private static final String SEND_DART = "SENDIG-DART";
    private static final String SEND_GENETOX = "SENDIG-GENETOX";
    /**
     * The three SEND variant names start with the SEND name followed by a hyphen and a suffix, so
     * a plain prefix test on the SEND name would also match them.
     */
    private static final String BIMO = "BIMO";

    @Nonnull
    @Override
    public String sdtm() {
        return SDTM;
    }

    @Nonnull
    @Override
    public String adam() {
        return ADAM;
    }

    @Nonnull
    @Override
    public String send() {
        return SEND;
    }

    @Nonnull
    @Override
    public String sendAr() {
        return SEND_AR;
    }

    @Nonnull
    @Override
    public String sendDart() {
        return SEND_DART;
    }

    @Nonnull
    @Override
    public String sendGenetox() {
        return SEND_GENETOX;
    }

    @Nonnull
    @Override
    public String bimo() {
        return BIMO;
    }
}
