/*
 * Lookup helpers the validators call to test whether a referenced ID or name exists in the parsed
 * study. Each returns true when no entry matches, using case-sensitive equality that also treats
 * two nulls as equal. Every call scans the whole list, so checking n rows against m entries costs
 * about n times m comparisons.
 */
package net.sollatro.define.parsers.excel.validators;

import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.commons.lang3.Strings;

public class ParsedObjectValidatorUtils {

    public static boolean documentNotExists(String documentId, ParsedStudy study) {
        // Because two nulls compare equal, a null documentId would match a document with a null
        // ID. The callers shown pass only non-blank values.
        return study.getDocuments().stream().noneMatch(d -> Strings.CS.equals(d.getId(), documentId));
    }

    public static boolean commentNotExists(String commentId, ParsedStudy study) {
        return study.getComments().stream().noneMatch(c -> Strings.CS.equals(c.getId(), commentId));
    }

    public static boolean datasetNotExists(String datasetName, ParsedStudy study) {
        return study.getDatasets().stream().noneMatch(d -> Strings.CS.equals(d.getName(), datasetName));
    }

    public static boolean methodNotExists(String methodId, ParsedStudy study) {
        return study.getMethods().stream().noneMatch(m -> Strings.CS.equals(m.getId(), methodId));
    }

    /**
     * First checks the codelists, then the dictionaries; the id is missing only if neither has it.
     */
    public static boolean codelistNotExists(String codelistId, ParsedStudy study) {
        // Example: a variable citing 'MEDDRA' passes when MEDDRA is defined only as a dictionary.
        // The second stream runs only when no codelist matched.
        return study.getCodelists().stream().noneMatch(c -> Strings.CS.equals(c.getId(), codelistId)) &&
                study.getDictionaries().stream().noneMatch(d -> Strings.CS.equals(d.getId(), codelistId));
    }

    public static boolean variableNotExists(String variableName, ParsedStudy study) {
        return study.getVariables().stream().noneMatch(v -> Strings.CS.equals(variableName, v.getVariable()));
    }

    public static boolean whereClauseNotExists(String whereClauseId, ParsedStudy study) {
        // A null where-clause list counts as no match, so every reference is reported missing
        // instead of the stream call failing.
        if (study.getWhereClauses() == null) return true;
        return study.getWhereClauses().stream().noneMatch(w -> Strings.CS.equals(w.getId(), whereClauseId));
    }

    public static boolean displayNotExists(String display, ParsedStudy study) {
        return study.getAnalysisDisplays().stream().noneMatch(d -> Strings.CS.equals(display, d.getId()));
    }

    public static boolean variableNotExistsWithDataset(String dataset, String variable, ParsedStudy study) {
        // Only variables of the given dataset count. With AGE defined under DM alone, the pair
        // ('AE', 'AGE') returns true.
        return study.getVariables().stream().filter(v -> Strings.CS.equals(v.getDataset(), dataset))
                .noneMatch(v -> Strings.CS.equals(v.getVariable(), variable));
    }

    public static boolean analysisResultNotExists(String display, String result, ParsedStudy study) {
        // Results are matched within one display. A result ID defined only under a different
        // display is still reported as missing.
        return study.getAnalysisResults().stream().filter(r -> Strings.CS.equals(display, r.getDisplay()))
                .noneMatch(r -> Strings.CS.equals(result, r.getId()));
    }
}
