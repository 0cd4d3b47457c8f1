/*
 * Splits a comma-separated list of documents, each optionally followed by its pages in
 * parentheses, into document and page pairs by matching the pattern repeatedly along the text.
 */
package net.sollatro.define.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Helpers for the analysis results metadata (ARM) of a spec.
 */
public final class Arm {

    /** A document id with its pages in parentheses, or alone; entries are comma separated. */
    private static final Pattern DOCUMENT_PAGES = Pattern.compile("\\s*([^,(]+?)\\s*(?:\\(([^)]*)\\))?\\s*(?:,|$)");

    private Arm() {
    }

    /**
     * Splits "SAP (12),CSR (30-31)" into (SAP, 12) and (CSR, 30-31); a document without pages
     * gets null pages. Blank text gives an empty list.
     */
    public static List<Pair<String, String>> parseDocumentsAndPagesFromString(String text) {
        List<Pair<String, String>> documentsAndPages = new ArrayList<>();
        if (StringUtils.isBlank(text)) {
            return documentsAndPages;
        }
        Matcher matcher = DOCUMENT_PAGES.matcher(text);
        // Each find skips text that can't start an entry, so in "A,,B" the empty entry between the
        // two commas gives no pair.
        while (matcher.find() && matcher.end() > matcher.start()) {
            // Spaces before the parenthesis go to the pattern's \s*, so "CSR (30-31)" gives "CSR".
            // Empty parentheses "()" give null pages, just like a document written without any.
            documentsAndPages.add(Pair.of(matcher.group(1), StringUtils.trimToNull(matcher.group(2))));
            // Once a match reaches the end of the text, nothing is left to parse, so the loop
            // stops without another find.
            if (matcher.end() == text.length()) {
                break;
            }
        }
        return documentsAndPages;
    }
}
