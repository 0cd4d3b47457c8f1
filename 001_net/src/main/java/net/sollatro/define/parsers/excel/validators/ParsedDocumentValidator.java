/*
 * Validates the study's documents. Each must carry a non-blank ID, and no two IDs may be equal
 * when case is ignored. Both kinds of problem are recorded as errors, missing IDs first.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.parsers.excel.models.ParsedDocument;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ParsedDocumentValidator extends ParsedObjectValidator {
    final static String DUPLICATE_ERROR = "The document '%s' is already defined, duplicates are not allowed";

    @Override
    public void validate(ParsedStudy study) {
        checkRequiredId(study);
        checkDuplicates(study);
    }

    private void checkDuplicates(ParsedStudy study) {
        Map<String, List<ParsedDocument>> documents = study.getDocuments().stream()
                .filter(d -> StringUtils.isNotBlank(d.getId())).collect(Collectors.groupingBy(document -> StringUtils.upperCase(document.getId())));
        for (Map.Entry<String, List<ParsedDocument>> documentList : documents.entrySet()) {
            if (CollectionUtils.size(documentList.getValue()) > 1) {
                // Each document in a clashing group gets its own error at its own location. Three
                // rows sharing an ID give three errors.
                for (ParsedDocument duplicate : documentList.getValue()) {
                    error(duplicate.getLocation(), DUPLICATE_ERROR, duplicate.getId());
                }
            }
        }
    }

    private void checkRequiredId(ParsedStudy study) {
        List<ParsedDocument> documentsWithNoIds = study.getDocuments().stream()
                .filter(d -> StringUtils.isBlank(d.getId())).collect(Collectors.toList());
        for (ParsedDocument document : documentsWithNoIds) {
            error(document.getLocation(), "'%s' must be populated, but it is empty", "ID");
        }
    }
}
