/*
 * Picks a converter from the terminology type in the metadata, so callers do not have to choose
 * one. findConverter maps SDTM, ADAM, SEND, QS and DEFINE to their own XmlCtConverter subclasses
 * and returns null for any other type. It builds a new instance on every call. convertDocument
 * turns a null result into a ConversionException; otherwise it passes all four arguments through
 * unchanged.
 */
package net.sollatro.drawsome.terminologies.conversion.cdisc;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.terminologies.conversion.ConversionException;

final class DynamicXmlCtConverter extends XmlCtConverter {

    /** {@inheritDoc} */
    @Override
    @Nonnull
    protected OdmDocument convertDocument(@Nonnull final OdmDocument sourceDocument,
                                          @Nonnull final TerminologyMetadata metadata,
                                          @Nonnull final CtConverterOptions options,
                                          final boolean removeNciElementsAndAttributes) {
        final XmlCtConverter converter = findConverter(metadata);

        if (converter == null) {
            // The error is thrown rather than returning null because convertDocument is declared
            // non-null.
            throw new ConversionException("Encountered an unhandled CT conversion format.");
        }

        return converter.convertDocument(sourceDocument, metadata, options, removeNciElementsAndAttributes);
    }

    /** @return the converter for the CDISC CT, or {@code null} if a matching converter is not found */
    @Nullable
    static XmlCtConverter findConverter(@Nonnull final TerminologyMetadata metadata) {
        final XmlCtConverter converter;

        // If getType returns null, the enum switch throws NullPointerException before any
        // converter is chosen.
        switch (metadata.getType()) {
            case SDTM:
                converter = new SdtmXmlCtConverter();
                break;

            case ADAM:
                converter = new AdamXmlCtConverter();
                break;

            case SEND:
                converter = new SendXmlCtConverter();
                break;

            case QS:
                converter = new QuestionnaireXmlCtConverter();
                break;

            case DEFINE:
                converter = new DefineXmlCtConverter();
                break;

            default:
                // Any type without a case lands here, and convertDocument then throws.
                converter = null;
        }

        return converter;
    }
}
