/*
 * Validates the study's methods in three passes: required ID, document reference, then
 * case-insensitive duplicate IDs. Missing IDs and duplicates are errors. A reference to an absent
 * document is only a warning, so it does not make hasErrors true.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.parsers.excel.models.ParsedMethod;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ParsedMethodValidator extends ParsedObjectValidator {
    final static String DOCUMENT_REF_ERROR = "'%s' references the document '%s', but that document was not found";
    final static String DUPLICATE_ERROR = "The method '%s' is already defined, duplicates are not allowed";

    @Override
    public void validate(ParsedStudy study) {
        checkRequiredId(study);
        checkDocumentReferences(study);
        checkDuplicates(study);
    }

    private void checkDuplicates(ParsedStudy study) {
        Map<String, List<ParsedMethod>> methodLists = study.getMethods().stream()
                .filter(m -> StringUtils.isNotBlank(m.getId())).collect(Collectors.groupingBy(method -> StringUtils.upperCase(method.getId())));
        for (Map.Entry<String, List<ParsedMethod>> method : methodLists.entrySet()) {
            if (CollectionUtils.size(method.getValue()) > 1) {
                for (ParsedMethod duplicate : method.getValue()) {
                    error(duplicate.getLocation(), DUPLICATE_ERROR, duplicate.getId());
                }
            }
        }
    }

    private void checkDocumentReferences(ParsedStudy study) {
        // Methods with a blank ID or no document are skipped. The lookup compares document IDs
        // case-sensitively, so a method citing 'DOC1' is flagged even when a document 'doc1'
        // exists. The duplicate check, by contrast, treats those two spellings as equal.
        List<ParsedMethod> methodsWithInvalidDocRef = study.getMethods().stream()
                .filter(m -> StringUtils.isNotBlank(m.getId()))
                .filter(m -> StringUtils.isNotBlank(m.getDocument()))
                .filter(m -> ParsedObjectValidatorUtils.documentNotExists(m.getDocument(), study))
                .collect(Collectors.toList());
        for (ParsedMethod method : methodsWithInvalidDocRef) {
            // The message names the method ID first and the missing document second, matching the
            // two placeholders in DOCUMENT_REF_ERROR.
            warn(method.getLocation(), DOCUMENT_REF_ERROR, method.getId(), method.getDocument());
        }
    }

    private void checkRequiredId(ParsedStudy study) {
        List<ParsedMethod> methodsWithNoId = study.getMethods().stream()
                .filter(m -> StringUtils.isBlank(m.getId())).collect(Collectors.toList());
        for (ParsedMethod method : methodsWithNoId) {
            error(method.getLocation(), "'%s' must be populated, but it is empty", "ID");
        }
    }
}
