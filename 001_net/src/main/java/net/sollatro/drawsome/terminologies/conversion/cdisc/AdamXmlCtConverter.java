/*
 * Converts an ADaM controlled terminology document by building an initial converted document and,
 * when both documents have a metadata version, copying elements into it. It then runs the
 * inherited steps on the converted version in a fixed order: replace coded enumerated items,
 * remove code list descriptions, set code list aliases, carry over extensible values, remove NCI
 * codes, and optionally clear NCI elements and attributes.
 */
package net.sollatro.drawsome.terminologies.conversion.cdisc;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;

public final class AdamXmlCtConverter extends XmlCtConverter {

    /** {@inheritDoc} */
    @Override
    @Nonnull
    protected OdmDocument convertDocument(@Nonnull final OdmDocument sourceDocument,
                                          @Nonnull final TerminologyMetadata metadata,
                                          @Nonnull final CtConverterOptions options,
                                          final boolean removeNciElementsAndAttributes) {
        final OdmDocument convertedDocument = buildInitialOdmDocument(sourceDocument);

        // these conversions require metadata versions
        final MetadataVersion sourceVersion = getMetadataVersion(sourceDocument);
        // The converted version is read only after buildInitialOdmDocument has run, so the steps
        // below run only if that helper gives the document a metadata version.
        final MetadataVersion convertedVersion = getMetadataVersion(convertedDocument);

        // If either version is null, every step is skipped and the initial document is returned as
        // built.
        if (sourceVersion != null && convertedVersion != null) {
            copyElements(sourceVersion, convertedVersion);

            // coded enumerated items -> coded items
            replaceCodedEnumeratedItems(convertedVersion);

            // remove code list descriptions
            removeCodeListDescriptions(options, convertedVersion);

            // code list aliases
            setCodeListAliases(convertedVersion);

            // carry over extensible values
            carryOverExtensibleValue(convertedVersion);

            // remove NCI codes
            removeNciCodes(options, convertedVersion);

            // remove NCI-specific elements and attributes
            if (removeNciElementsAndAttributes) {
                // This step runs only when the caller passes true. The options object is read
                // separately by the earlier description and NCI code steps.
                clearNciOdmElementsAndAttributes(convertedVersion);
            }
        }

        return convertedDocument;
    }
}
