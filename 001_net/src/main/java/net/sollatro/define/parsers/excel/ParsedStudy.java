/*
 * Pairs a Study with the parse state that FieldValidations reports into, and fills it in the
 * nested StudyBuilder from the inherited attributes map. build() reads eight lowercase keys and
 * replaces missing values with defaults. It then checks four lengths against the same ParsedStudy,
 * so any problems travel with the result, and sets the Study fields in one chain. The attributes
 * must be filled before build() runs, since it reads each of them only once.
 */
package net.sollatro.define.parsers.excel;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Study;
import org.ixrovo.define.util.excel.BaseStateBuilder;
import net.sollatro.parsing.excel.BaseValidatedExcelParse;
import net.sollatro.parsing.excel.FieldValidations;

import org.apache.commons.lang3.StringUtils;

public class ParsedStudy extends BaseValidatedExcelParse {

	private final Study study;

	ParsedStudy(final Study study) {
		this.study = study;
	}

	public Study getStudy() {
		return study;
	}

	static class StudyBuilder extends BaseStateBuilder<ParsedStudy> {

		/**
		 * Created together with the builder, so each builder yields one ParsedStudy, and repeated
		 * build() calls reset and return that same object.
		 */
		private final ParsedStudy parsedStudy = new ParsedStudy(new Study());

		static final String NAME_ATTRIBUTE = "studyname";
		static final String DESCRIPTION_ATTRIBUTE = "studydescription";
		static final String PROTOCOL_ATTRIBUTE = "protocolname";
		static final String METADATA_COMMENT_ATTRIBUTE = "metadatacomment";
		static final String STANDARD_NAME_ATTRIBUTE = "standardname";
		static final String STANDARD_VERSION_ATTRIBUTE = "standardversion";
		static final String DEFINE_VERSION_ATTRIBUTE = "defineversion";
		static final String LANGUAGE_ATTRIBUTE = "language";

		@Override
		public ParsedStudy build() {
			final Study study = parsedStudy.getStudy();
			// defaultString turns an absent key into "", so no Study field and no length check
			// sees null.
			final String name = StringUtils.defaultString(attributes.get(NAME_ATTRIBUTE));
			final String description = StringUtils.defaultString(attributes.get(DESCRIPTION_ATTRIBUTE));
			final String protocol = StringUtils.defaultString(attributes.get(PROTOCOL_ATTRIBUTE));
			final String commentOid = StringUtils.defaultString(attributes.get(METADATA_COMMENT_ATTRIBUTE));
			final String standardName = StringUtils.defaultString(attributes.get(STANDARD_NAME_ATTRIBUTE));
			final String standardVersion = StringUtils.defaultString(attributes.get(STANDARD_VERSION_ATTRIBUTE));
			// Only the define version gets a non-empty default: a missing or whitespace-only value
			// becomes DefineMetadata.V2's version.
			final String defineVersion = StringUtils.defaultIfBlank(attributes.get(DEFINE_VERSION_ATTRIBUTE), DefineMetadata.V2.getVersion());
			final String language = StringUtils.defaultString(attributes.get(LANGUAGE_ATTRIBUTE));

			// The limits are 255, 4000, 1000 and 255 characters. Comment OID, the standard fields
			// and the define version are not checked, and all fields are set below whether or not
			// a check fails.
			FieldValidations.checkMaxlength(null, "StudyName", name, 255, parsedStudy);
			FieldValidations.checkMaxlength(null, "StudyDescription", description, 4000, parsedStudy);
			FieldValidations.checkMaxlength(null, "ProtocolName", protocol, 1000, parsedStudy);
			FieldValidations.checkMaxlength(null, "Language", language, 255, parsedStudy);

			study.setName(name)
					.setDescription(description)
					.setProtocol(protocol)
					.setCommentOid(commentOid)
					.setStandardName(standardName)
					.setStandardVersion(standardVersion)
					.setDefineVersion(defineVersion)
					.setLanguage(language);

			return parsedStudy;
		}
	}

}
