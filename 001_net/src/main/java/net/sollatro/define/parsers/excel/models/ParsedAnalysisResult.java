/*
 * Holds one analysis-result row as raw strings. Display and id together identify a result:
 * ParsedAnalysisResultIdentifier uses them as its key pair, and DISPLAY_ID_COMPARATOR sorts by
 * them. The other fields are stored unchanged.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;

public class ParsedAnalysisResult extends ParsedObject {

	/**
	 * Sorts by display ignoring case with nulls last, then by id the same way. For (T1,b), (t1,A),
	 * (null,a) the order is (t1,A), (T1,b), (null,a), since T1 and t1 tie and A comes before b.
	 */
	public static final Comparator<ParsedAnalysisResult> DISPLAY_ID_COMPARATOR =
			Comparator.comparing(
					ParsedAnalysisResult::getDisplay, Comparator.nullsLast(String::compareToIgnoreCase)
			).thenComparing(
					ParsedAnalysisResult::getId, Comparator.nullsLast(String::compareToIgnoreCase)
			);

	/**
	 * display and id back both the comparator and the identifier, so changing either one moves the
	 * result's sort position and changes what its identifier returns.
	 */
	private String display;
	private String id;
	private String description;
	private String variables;
	private String reason;
	private String purpose;
	private String selectionCriteria;
	private String joinComment;
	private String documentation;
	private String documentationRefs;
	private String programmingContext;
	/**
	 * Programming context, code and document are three independent strings, with no checks between
	 * them.
	 */
	private String programmingCode;
	private String programmingDocument;
	private String pages;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVariables() {
		return variables;
	}

	public void setVariables(String variables) {
		this.variables = variables;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getSelectionCriteria() {
		return selectionCriteria;
	}

	public void setSelectionCriteria(String selectionCriteria) {
		this.selectionCriteria = selectionCriteria;
	}

	public String getJoinComment() {
		return joinComment;
	}

	public void setJoinComment(String joinComment) {
		this.joinComment = joinComment;
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	public String getDocumentationRefs() {
		return documentationRefs;
	}

	public void setDocumentationRefs(String documentationRefs) {
		this.documentationRefs = documentationRefs;
	}

	public String getProgrammingContext() {
		return programmingContext;
	}

	public void setProgrammingContext(String programmingContext) {
		this.programmingContext = programmingContext;
	}

	public String getProgrammingCode() {
		return programmingCode;
	}

	public void setProgrammingCode(String programmingCode) {
		this.programmingCode = programmingCode;
	}

	public String getProgrammingDocument() {
		return programmingDocument;
	}

	public void setProgrammingDocument(String programmingDocument) {
		this.programmingDocument = programmingDocument;
	}

	/**
	 * Pages stays raw text; no ranges are parsed here.
	 */
	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}
}
