/*
 * Turns a written page list into a physical page reference. The whole text is first tried as one
 * range; otherwise it is split into tokens, each of which must be a page or a range, and any other
 * token rejects the whole text. Each call builds a new reference, and the parser keeps no state
 * between calls.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.PageReferenceType;
import net.sollatro.drawsome.odm.models.PdfPageReference;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Parses page numbers as written in a legacy origin ("12, 14", "12-15" or "12, 15-17") into a
 * physical def:PDFPageRef: a single range gives FirstPage and LastPage, anything else the list of
 * pages in PageRefs (ranges within a list written out page by page).
 */
public final class PdfPageReferenceParser {
  @Nonnull
  private static final Pattern RANGE_PATTERN = Pattern.compile("(\\d+)\\s*-\\s*(\\d+)");

  @Nonnull
  private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[\\s,]+");

  private PdfPageReferenceParser() {
  }

  @Nonnull
  public static PdfPageReferenceParser newInstance() {
    return new PdfPageReferenceParser();
  }

  /**
   * @param pages the page numbers
   * @return the page reference, or null if the text holds no page numbers or is not a page list
   */
  @Nullable
  public PdfPageReference parse(@Nullable String pages) {
    // The characters stripped from the ends are the separators themselves, so "12-15," is still
    // handled as the single range 12-15.
    final String text = StringSupport.strip(pages, " \t\r\n,-");
    if (StringSupport.isEmpty(text)) {
      return null;
    }

    final PdfPageReference reference = new PdfPageReference();
    reference.setType(PageReferenceType.PHYSICAL.getLiteral());

    final Matcher range = RANGE_PATTERN.matcher(text);
    // matches requires the whole text to be one range, so "12 - 15" sets FirstPage 12 and LastPage
    // 15 exactly as written, even when the first number is the larger one.
    if (range.matches()) {
      reference.setFirstPage(range.group(1));
      reference.setLastPage(range.group(2));
      return reference;
    }

    final List<String> pageList = new ArrayList<>();
    // Splitting on spaces happens before range matching, so a range inside a list must have no
    // spaces around its hyphen to stay one token. For example, "12, 15-17" gives the tokens 12 and
    // 15-17.
    for (String token : SEPARATOR_PATTERN.split(text)) {
      final Matcher tokenRange = RANGE_PATTERN.matcher(token);
      if (tokenRange.matches()) {
        // parseInt throws NumberFormatException for numbers beyond the int range. A reversed range
        // such as 17-15 adds no pages, because the loop body never runs.
        final int first = Integer.parseInt(tokenRange.group(1));
        final int last = Integer.parseInt(tokenRange.group(2));
        for (int page = first; page <= last; page++) {
          pageList.add(Integer.toString(page));
        }
      } else if (StringSupport.isNumeric(token)) {
        pageList.add(token);
      } else {
        return null;
      }
    }

    // Pages are joined with spaces, so "12, 15-17" becomes "12 15 16 17".
    reference.setPageReferences(String.join(" ", pageList));
    return reference;
  }
}
