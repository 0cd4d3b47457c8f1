/*
 * Validates the code list rows of a parsed study, each of which carries a code list ID and a term.
 * validate reports errors for rows without an ID, for rows with an ID that leave the term blank
 * while other columns are filled in, and for terms repeated within a code list. It warns about
 * non-numeric order values and unknown comment references. The later passes filter out rows with a
 * blank ID, and the order and duplicate checks also need a term, so each fault is reported by the
 * pass meant for it.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sollatro.define.parsers.excel.models.ParsedCodelist;
import net.sollatro.define.parsers.excel.models.ParsedCodelistIdentifier;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ParsedCodelistValidator extends ParsedObjectValidator {

    static final String MISSING_TERM_ERROR = "%s is missing even though other columns are populated";
    static final String NONNUMERIC_TERM_ERROR = "Code list item '%s' specifies a non-numeric %s value, %s";
    static final String DUPLICATE_TERM_ERROR = "The term '%s' has already been defined for the code list '%s', duplicates are not allowed";
    static final String DUPLICATE_TERM_WITH_NON_ASCII_CHAR_ERROR = "The term '%s' has already been defined for the code list '%s', duplicates are not allowed. At least one of these duplicates may also contain a hidden non-ASCII character`.";
    static final String COMMENT_REF_ERROR = "'%s' references the comment '%s', but that comment was not found";

    @Override
    public void validate(ParsedStudy study) {
        checkRequiredId(study);
        checkTermIsPresent(study);
        checkOrderIsNumeric(study);
        checkDuplicateTerms(study);
        checkCommentRefs(study);
    }

    private void checkCommentRefs(ParsedStudy study) {
        // This warning names the code list by its name, so rows without a name are skipped even if
        // they have an ID.
        List<ParsedCodelist> codelistsWithBadComment = study.getCodelists().stream()
                .filter(c -> StringUtils.isNotBlank(c.getName()))
                .filter(c -> StringUtils.isNotBlank(c.getComment()))
                .filter(c -> ParsedObjectValidatorUtils.commentNotExists(c.getComment(), study))
                .collect(Collectors.toList());

        for (ParsedCodelist codelist : codelistsWithBadComment) {
            warn(codelist.getLocation(), COMMENT_REF_ERROR, codelist.getName(), codelist.getComment());
        }
    }

    private void checkDuplicateTerms(ParsedStudy study) {
        Map<Pair<String, String>, List<ParsedCodelist>> codelistTerms = study.getCodelists().stream()
                .filter(c -> StringUtils.isNotBlank(c.getId()) && StringUtils.isNotBlank(c.getTerm()))
                .collect(Collectors.groupingBy(ParsedCodelistIdentifier::new));

        for (Map.Entry<Pair<String, String>, List<ParsedCodelist>> codeLists : codelistTerms.entrySet()) {
            if (CollectionUtils.size(codeLists.getValue()) > 1) {
                for (ParsedCodelist duplicate : codeLists.getValue()) {
                    // The template is chosen per row, so in a group where only one entry has
                    // isNonAscii set, that entry gets the longer message about hidden characters
                    // and the others get the plain one.
                    String template = duplicate.isNonAscii()
                            ? DUPLICATE_TERM_WITH_NON_ASCII_CHAR_ERROR
                            : DUPLICATE_TERM_ERROR;
                    error(duplicate.getLocation(), template, duplicate.getTerm(), duplicate.getId());
                }
            }
        }
    }

    private void checkOrderIsNumeric(ParsedStudy study) {
        List<ParsedCodelist> codelistWithBadOrder = study.getCodelists().stream()
                .filter(c -> StringUtils.isNotBlank(c.getId()) && StringUtils.isNotBlank(c.getTerm()))
                .filter(c -> StringUtils.isNotBlank(c.getOrder()))
                .filter(c -> !StringUtils.isNumeric(c.getOrder()))
                .collect(Collectors.toList());

        for (ParsedCodelist codelist : codelistWithBadOrder) {
            warn(codelist.getLocation(), NONNUMERIC_TERM_ERROR, codelist.getTerm(), "Order", codelist.getOrder());
        }
    }

    private void checkRequiredId(ParsedStudy study) {
        List<ParsedCodelist> codelistsWithoutId = study.getCodelists().stream()
                .filter(c -> StringUtils.isBlank(c.getId()))
                .collect(Collectors.toList());

        for (ParsedCodelist codelist : codelistsWithoutId) {
            error(codelist.getLocation(), "'%s' must be populated, but it is empty", "ID");
        }
    }

    private void checkTermIsPresent(ParsedStudy study) {
        List<ParsedCodelist> codelistsMissingTerms = study.getCodelists().stream()
                .filter(c -> StringUtils.isNotBlank(c.getId()))
                .filter(c -> StringUtils.isBlank(c.getTerm()))
                .filter(this::codelistHasOtherValue)
                .collect(Collectors.toList());

        for (ParsedCodelist codelist : codelistsMissingTerms) {
            error(codelist.getLocation(), MISSING_TERM_ERROR, "Term");
        }
    }

    private boolean codelistHasOtherValue(ParsedCodelist codelist) {
        // Looks at the decoded value, NCI term code and order columns; any one non-blank value is
        // enough.
        return Stream.of(codelist.getDecodedValue(), codelist.getNciTermCode(), codelist.getOrder())
                .anyMatch(StringUtils::isNotBlank);
    }

}
