/*
 * Builds a Study from study-level name/value attributes read from a spreadsheet, and collects
 * validation errors through the inherited error method. StudyBuilder stores each attribute under a
 * lower-cased key, so later lookups ignore case. build() then copies six attributes into the
 * Study, using "" for absent ones, and records one error for each value over its length limit. The
 * Study is filled in even when errors were recorded.
 */
package org.ixrovo.define.parsers.excel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sollatro.define.models.Study;
import net.sollatro.parsing.excel.BaseValidatedExcelParse;
import net.sollatro.parsing.excel.StateBuilder;

import org.apache.commons.lang3.StringUtils;

public class ParsedStudy extends BaseValidatedExcelParse {
  private final Study study;

  ParsedStudy(Study study) {
    this.study = study;
  }

  public Study getStudy() {
    return study;
  }

  /*package*/ static class StudyBuilder implements StateBuilder<ParsedStudy> {
    private final Map<String, String> attributes = new HashMap<String, String>();
    /**
     * Each builder owns one ParsedStudy, so calling build again returns the same instance and
     * appends the length errors a second time.
     */
    private final ParsedStudy parsedStudy = new ParsedStudy(new Study());

    /**
     * The constants are lower-cased so they match the keys written by setAttribute.
     */
    static final String NAME_ATTRIBUTE             = "studyname".toLowerCase();
    static final String DESCRIPTION_ATTRIBUTE      = "studydescription".toLowerCase();
    static final String PROTOCOL_ATTRIBUTE         = "protocolname".toLowerCase();
    static final String STANDARD_NAME_ATTRIBUTE    = "standardname".toLowerCase();
    static final String STANDARD_VERSION_ATTRIBUTE = "standardversion".toLowerCase();

    static final String LANGUAGE_ATTRIBUTE = "language".toLowerCase();

    static final String MISSING_ATTRIBUTES_ERROR =
      "The study metadata is missing the following required attributes: %s";

    @Override
    public void setAttribute(String attribute, String value) {
      // Names that differ only in case share one key, so "StudyName" set after "studyname"
      // overwrites it.
      attributes.put(attribute.toLowerCase(), value);
    }

    /**
     * Returns the expected names that have no non-empty value. For example, expecting {studyname,
     * language} with studyname="X" and language="" returns {language}. Expected names must be
     * lower case to match the stored keys.
     */
    private Set<String> getMissingAttributes(String... expectedAttributes) {
      Set<String> expected = new HashSet<String>(Arrays.asList(expectedAttributes));
      for (Map.Entry<String, String> attribute : attributes.entrySet())
        if (StringUtils.isNotEmpty(attribute.getValue()))
          expected.remove(attribute.getKey());
      return expected;
    }

    @Override
    public ParsedStudy build() {
      Study study = parsedStudy.getStudy();

      // defaultString turns an absent value into "", so the length checks cannot hit null and the
      // setters receive "".
      String name = StringUtils.defaultString(attributes.get(NAME_ATTRIBUTE));
      String description = StringUtils.defaultString(attributes.get(DESCRIPTION_ATTRIBUTE));
      String protocol = StringUtils.defaultString(attributes.get(PROTOCOL_ATTRIBUTE));
      String standardName = StringUtils.defaultString(attributes.get(STANDARD_NAME_ATTRIBUTE));
      String standardVersion = StringUtils.defaultString(attributes.get(STANDARD_VERSION_ATTRIBUTE));
      String language = StringUtils.defaultString(attributes.get(LANGUAGE_ATTRIBUTE));

      // The limits are 255 for name, 4000 for description, 1000 for protocol and 255 for language,
      // and standard name and version are not checked. A 256-character name adds one error naming
      // "StudyName".
      if (name.length() > 255)
        parsedStudy.error(
          String.format("'%s' defines a study attribute that is over %d characters long, please shorten it",
            "StudyName", 255
          )
        );

      if (description.length() > 4000)
        parsedStudy.error(
          String.format("'%s' defines a study attribute that is over %d characters long, please shorten it",
            "StudyDescription", 4000
          )
        );

      if (protocol.length() > 1000)
        parsedStudy.error(
          String.format("'%s' defines a study attribute that is over %d characters long, please shorten it",
            "ProtocolName", 1000
          )
        );

      if (language.length() > 255)
        parsedStudy.error(
          String.format("'%s' defines a study attribute that is over %d characters long, please shorten it",
            "Language", 255
          )
        );

      // The values are stored even when they are too long, and the errors are the only sign of it.
      study.setName(name);
      study.setDescription(description);
      study.setProtocol(protocol);
      study.setStandardName(standardName);
      study.setStandardVersion(standardVersion);
      study.setLanguage(language);

      return parsedStudy;
    }
  }
}
