/*
 * Validates the comment rows of a parsed study: an error for each comment with a blank ID, an
 * error for every comment whose ID is shared with another, and a warning for each comment pointing
 * at a document the study does not define. The second and third passes use hasId to skip rows
 * without an ID, so those rows are reported only by checkIds.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.parsers.excel.models.ParsedComment;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ParsedCommentValidator extends ParsedObjectValidator {

    static final String DUPLICATE_ERROR = "The comment '%s' is already defined, duplicates are not allowed";
    static final String DOCUMENT_REF_ERROR = "'%s' references the document '%s', but that document was not found";

    @Override
    public void validate(ParsedStudy study) {
        checkIds(study);
        checkDuplicates(study);
        checkDocumentReferences(study);
    }

    private void checkIds(ParsedStudy study) {
        List<ParsedComment> noIds = study.getComments().stream()
                .filter(c -> StringUtils.isBlank(c.getId()))
                .collect(Collectors.toList());

        for (ParsedComment comment : noIds) {
            error(comment.getLocation(), "'%s' must be populated, but it is empty", "ID");
        }
    }

    private void checkDuplicates(ParsedStudy study) {
        // IDs are compared upper-cased, so "COM1" and "com1" are duplicates, and each row in the
        // group is reported with its own spelling.
        Map<String, List<ParsedComment>> duplicateComments = study.getComments().stream()
                .filter(ParsedCommentValidator::hasId)
                .collect(Collectors.groupingBy(comment -> StringUtils.upperCase(comment.getId())));

        for (Map.Entry<String, List<ParsedComment>> group : duplicateComments.entrySet()) {
            if (CollectionUtils.size(group.getValue()) > 1) {
                for (ParsedComment duplicate : group.getValue()) {
                    error(duplicate.getLocation(), DUPLICATE_ERROR, duplicate.getId());
                }
            }
        }
    }

    private void checkDocumentReferences(ParsedStudy study) {
        List<ParsedComment> nonExistentDocs = study.getComments().stream()
                .filter(ParsedCommentValidator::hasId)
                .filter(c -> StringUtils.isNotBlank(c.getDocument()))
                .filter(c -> ParsedObjectValidatorUtils.documentNotExists(c.getDocument(), study))
                .collect(Collectors.toList());

        for (ParsedComment comment : nonExistentDocs) {
            warn(comment.getLocation(), DOCUMENT_REF_ERROR, comment.getId(), comment.getDocument());
        }
    }

    /**
     * Shared filter for the passes that need an ID to name the comment in their messages.
     */
    private static boolean hasId(ParsedComment comment) {
        return StringUtils.isNotBlank(comment.getId());
    }

}
