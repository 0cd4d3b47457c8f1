package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.WhoddParseLegacySupport;
import net.sollatro.drawsome.terminologies.whodd.b3.models.DrugCode;

/**
 * This utility class contains methods specific to the parsing of non-legacy WHO-DD B3 files.
 * <p>
 * For methods that may also be used for non-legacy files, see {@link WhoddParseLegacySupport}.
 */
public final class WhoddParseSupport extends WhoddParseLegacySupport {

    /**
     * No instances. The parent's static helpers stay reachable through this class name, as the
     * legacy readers do with parseInteger.
     */
    private WhoddParseSupport() {
        super();
    }

    /**
     * Parses a drug code from non-legacy CSV fields.
     *
     * @param fields The line parsed into fields.
     * @return The parsed drug code
     */
    @Nonnull
    public static DrugCode parseDrugCode(@Nonnull String[] fields) {
        // Reads the first three fields and passes them to DrugCode.from in order, without
        // trimming.
        String of00 = fields[0];
        String of01 = fields[1];
        String of02 = fields[2];

        return DrugCode.from(
                of00,
                of01,
                of02);
    }

}
