/*
 * Checks the study's dictionaries for a non-blank ID and for IDs that clash when case is ignored.
 * Every problem found is recorded as an error, never as a warning. The required-ID pass runs
 * before the duplicate pass.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.parsers.excel.models.ParsedDictionary;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ParsedDictionaryValidator extends ParsedObjectValidator {
    final static String DUPLICATE_ERROR = "The dictionary '%s' is already defined, duplicates are not allowed";

    @Override
    public void validate(ParsedStudy study) {
        checkRequiredId(study);
        checkDuplicates(study);
    }

    private void checkDuplicates(ParsedStudy study) {
        // Blank IDs are left out here because checkRequiredId already reports them. Keys are
        // upper-cased, so 'MedDRA' and 'MEDDRA' land in one group.
        Map<String, List<ParsedDictionary>> dictionaries = study.getDictionaries().stream()
                .filter(d -> StringUtils.isNotBlank(d.getId())).collect(Collectors.groupingBy(dictionary -> StringUtils.upperCase(dictionary.getId())));
        for (Map.Entry<String, List<ParsedDictionary>> dictionaryList : dictionaries.entrySet()) {
            if (CollectionUtils.size(dictionaryList.getValue()) > 1) {
                // Every member of a group of two or more is flagged, not just the later ones. A
                // clashing pair therefore yields two errors, each quoting its own spelling of the
                // ID.
                for (ParsedDictionary duplicate : dictionaryList.getValue()) {
                    error(duplicate.getLocation(), DUPLICATE_ERROR, duplicate.getId());
                }
            }
        }
    }

    private void checkRequiredId(ParsedStudy study) {
        List<ParsedDictionary> dictionariesWithNoId = study.getDictionaries().stream()
                .filter(d -> StringUtils.isBlank(d.getId())).collect(Collectors.toList());
        for (ParsedDictionary dictionary : dictionariesWithNoId) {
            error(dictionary.getLocation(), "'%s' must be populated, but it is empty", "ID");
        }
    }
}
