package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * <p>Represents the def:PDFPageRef element.</p>
 */
public final class PdfPageReference extends AbstractElement {

    public static final String ELEMENT_LOCAL_NAME = "PDFPageRef";
    public static final String ELEMENT = "def:" + ELEMENT_LOCAL_NAME;
    public static final String PAGE_REFERENCES_ATTRIBUTE = "PageRefs";
    public static final String TYPE_ATTRIBUTE = "Type";
    public static final String FIRST_PAGE_ATTRIBUTE = "FirstPage";
    public static final String LAST_PAGE_ATTRIBUTE = "LastPage";
    public static final String TITLE_ATTRIBUTE = "Title";

    /**
     * @see AbstractElement#getElementName()
     */
    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * @return the PageRefs attribute
     */
    @Nullable
    @JsonIgnore
    public String getPageReferences() {
        return getString(PAGE_REFERENCES_ATTRIBUTE);
    }

    /**
     * @param value the PageRefs attribute
     */
    @JsonIgnore
    public void setPageReferences(@Nullable final String value) {
        setString(PAGE_REFERENCES_ATTRIBUTE, value);
    }

    /**
     * @return the Type attribute
     */
    @Nullable
    @JsonIgnore
    public String getType() {
        return getString(TYPE_ATTRIBUTE);
    }

    /**
     * @param type the Type attribute
     */
    @JsonIgnore
    public void setType(@Nullable final String type) {
        setString(TYPE_ATTRIBUTE, type);
    }

    /**
     * @return the FirstPage attribute
     */
    @Nullable
    @JsonIgnore
    public String getFirstPage() {
        return getString(FIRST_PAGE_ATTRIBUTE);
    }

    /**
     * @param value the FirstPage attribute
     */
    @JsonIgnore
    public void setFirstPage(@Nullable final String value) {
        setString(FIRST_PAGE_ATTRIBUTE, value);
    }

    /**
     * @return the LastPage attribute
     */
    @Nullable
    @JsonIgnore
    public String getLastPage() {
        return getString(LAST_PAGE_ATTRIBUTE);
    }

    /**
     * @param value the LastPage attribute
     */
    @JsonIgnore
    public void setLastPage(@Nullable final String value) {
        setString(LAST_PAGE_ATTRIBUTE, value);
    }

    /**
     * @return the Title attribute
     */
    @Nullable
    @JsonIgnore
    public String getTitle() {
        return getString(TITLE_ATTRIBUTE);
    }

    /**
     * @param value the Title attribute
     */
    @JsonIgnore
    public void setTitle(@Nullable final String value) {
        setString(TITLE_ATTRIBUTE, value);
    }

    /**
     * @see AbstractElement#getRecognizedElements()
     */
    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // This element has no children, so the same empty, unmodifiable list is returned on every
        // call.
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public String toString() {
        final StringBuilder string = new StringBuilder("PDF Pages: ").append(getType());

        // PageRefs wins over FirstPage and LastPage, and a range is shown only when both ends are
        // non-blank. For example, Type "PhysicalRef" with pages 3 and 7 gives "PDF Pages:
        // PhysicalRef (3-7)". A null Type prints "null".
        if (!StringSupport.isBlank(getPageReferences())) {
            string.append(" (").append(getPageReferences()).append(")");
        }
        else if (!StringSupport.isBlank(getFirstPage()) && !StringSupport.isBlank(getLastPage())) {
            string.append(" (").append(getFirstPage()).append("-").append(getLastPage()).append(")");
        }

        return string.toString();
    }

    /**
     * @param pdfPages the PdfPages to format into a string
     * @return a formatted string containing many PdfPages or null if none were found
     */
    @Nullable
    public static String format(@Nonnull final Collection<PdfPageReference> pdfPages) {
        // Each reference is formatted alone, those that give null are dropped, and the rest are
        // joined with "; ". For example, PageRefs "5" and a range of 3 to 7 give "5; 3-7".
        final String value = pdfPages.stream()
                .map(PdfPageReference::format)
                .filter(Objects::nonNull)
                .collect(Collectors.joining("; "));

        // Both an empty collection and one where every entry formats to null come out as null,
        // never as an empty string.
        if (value.isEmpty()) {
            return null;
        }

        return value;
    }

    /**
     * @param pdfPages the PdfPage to format into a string
     * @return a formatted string containing a PdfPage or null if none was found
     */
    @Nullable
    public static String format(@Nullable final PdfPageReference pdfPages) {
        if (pdfPages == null) {
            return null;
        }

        // Same precedence as toString: a non-blank PageRefs is returned unchanged, otherwise a
        // range needs both ends.
        if (!StringSupport.isBlank(pdfPages.getPageReferences())) {
            return pdfPages.getPageReferences();
        }
        else if (!StringSupport.isBlank(pdfPages.getFirstPage()) && !StringSupport.isBlank(pdfPages.getLastPage())) {
            // Page values are joined as text with no numeric check, so "7" and "3" give "7-3".
            return pdfPages.getFirstPage() + "-" + pdfPages.getLastPage();
        }

        return null;
    }

    /**
     * @see AbstractElement#deepCopy()
     */
    @Nonnull
    @Override
    public PdfPageReference deepCopy() {
        final PdfPageReference copy = new PdfPageReference();

        // This element has no child elements, so the common copy is the whole copy.
        deepCopyCommon(copy);

        return copy;
    }
}
