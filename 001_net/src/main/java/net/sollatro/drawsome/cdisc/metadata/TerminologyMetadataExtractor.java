/*
 * Builds terminology metadata from an ODM document. It reads the study's metadata-version prefix
 * to decide sponsor status and takes the study description text. From that description it finds
 * the terminology type and a version. A missing document or study, or a description with no
 * recognised type, gives metadata with only the UNKNOWN type set. Instances hold no state, so one
 * can be shared.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.GlobalVariables;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.utils.StringSupport;

public final class TerminologyMetadataExtractor {

	// Static fields
	@Nonnull
	private static final Pattern ISO_DATE_PATTERN = Pattern.compile("\\b(?<version>\\d{4}-\\d{2}-\\d{2})\\b");
	private static final String SPONSOR_PREFIX = "Sponsor";

	// Constructors
	private TerminologyMetadataExtractor() {
	}

	// Factory methods
	@Nonnull
	public static TerminologyMetadataExtractor newInstance() {
		return new TerminologyMetadataExtractor();
	}

	// Operative methods
	@Nonnull
	public TerminologyMetadata extract(@Nullable final OdmDocument terminology) {
		// A null document and a document without a study both end up as a null study, which is
		// handled by one check below.
		final Study study = Optional.ofNullable(terminology)
				.map(OdmDocument::getStudy)
				.orElse(null);

		if (study == null) {
			return DefaultTerminologyMetadata.builder().setType(TerminologyType.UNKNOWN).build();
		}

		final MetadataVersion version = study.getMetadataVersion();
		// Sponsor status needs the prefix to equal "Sponsor" exactly, case included. A missing
		// metadata version counts as non-sponsor.
		final boolean isSponsor = version != null && SPONSOR_PREFIX.equals(version.getPrefix());

		final String description = Optional.ofNullable(study.getGlobalVariables())
				.map(GlobalVariables::getStudyDescription)
				.map(AbstractContentElement::getElementContent)
				.orElse(null);

		return extractFromDescription(description, isSponsor);
	}

	@Nonnull
	private TerminologyMetadata extractFromDescription(@Nullable final String description, final boolean isSponsor) {
		// The type comes from loose substring matching, so the first family that
		// TerminologyType.parseLoosely tests and finds wins.
		final TerminologyType type = TerminologyType.parseLoosely(description);
		if (type == TerminologyType.UNKNOWN) {
			return DefaultTerminologyMetadata.builder().setType(TerminologyType.UNKNOWN).build();
		}

		final String version = parseTerminologyVersion(type, description);
		return DefaultTerminologyMetadata.builder()
				.setType(type)
				.setName(type.getTerminologyName())
				.setVersion(version)
				.setDescription(description)
				.setSponsor(isSponsor)
				.build();
	}

	@Nullable
	private static String parseTerminologyVersion(@Nonnull final TerminologyType terminologyType,
												  @Nullable final String description) {
		// Define terminology always reports the DefineVersion.V2_1 version string whatever the
		// description says; every other type takes the first valid date found in the text.
		if (terminologyType == TerminologyType.DEFINE) {
			return DefineVersion.V2_1.getVersion().toString();
		}

		return parseEffectiveDate(description);
	}

	/**
	 * Scans each four-two-two digit token bounded by word boundaries and returns the first one
	 * that DateTimeFormatter.ISO_DATE accepts as a real date. A token with month 13 fails to parse
	 * and the scan moves on to the next match. Blank text, or text with no valid token, gives
	 * null.
	 */
	@Nullable
	public static String parseEffectiveDate(@Nullable final String description) {
		if (StringSupport.isBlank(description)) {
			return null;
		}

		final Matcher matcher = ISO_DATE_PATTERN.matcher(description);

		while (matcher.find()) {
			final String dateString = matcher.group("version");

			// Validate potential date
			try {
				DateTimeFormatter.ISO_DATE.parse(dateString, LocalDate::from);
				return dateString;
			} catch (final DateTimeParseException ignored) {
				// no version in this match.
			}
		}

		return null;
	}
}
