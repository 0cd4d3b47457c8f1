/*
 * Converts questionnaire terminology, which DynamicXmlCtConverter selects for the QS type. It
 * builds an initial converted document and, when both documents have a metadata version, copies
 * elements and adds questionnaire value lists. It then runs the same fixed sequence of clean-up
 * steps as the ADaM converter: coded enumerated items, descriptions, aliases, extensible values,
 * NCI codes and optional NCI elements.
 */
package net.sollatro.drawsome.terminologies.conversion.cdisc;

import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;

public final class QuestionnaireXmlCtConverter extends XmlCtConverter {

    /** {@inheritDoc} */
    @Override
    @Nonnull
    protected OdmDocument convertDocument(
        @Nonnull final OdmDocument sourceDocument,
        @Nullable final TerminologyMetadata metadata,
        @Nonnull final CtConverterOptions options,
        final boolean removeNciElementsAndAttributes) {
        final OdmDocument convertedDocument = buildInitialOdmDocument(sourceDocument);

        // these conversions require metadata versions
        final MetadataVersion sourceVersion = getMetadataVersion(sourceDocument);
        final MetadataVersion convertedVersion = getMetadataVersion(convertedDocument);

        // If either version is missing, no step runs and the initial document is returned.
        if (sourceVersion != null && convertedVersion != null) {
            copyElements(sourceVersion, convertedVersion);

            // This runs right after copyElements and before coded items are replaced. The empty
            // map supplies no hard-coded code list references, whereas the SDTM converter passes
            // its own table.
            addQuestionnaireValueLists(convertedVersion, metadata, Collections.emptyMap());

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
                // This runs only when the caller passes true.
                clearNciOdmElementsAndAttributes(convertedVersion);
            }
        }

        return convertedDocument;
    }
}
