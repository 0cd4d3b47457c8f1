/*
 * Holds one method row as plain strings set one by one through the setters, none checked or
 * converted, so each can be null. Rows sort by ID alone through the shared comparator, case
 * ignored, so name, type and the other fields never affect order.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.Comparator;

/** One row of the methods sheet. */
public class ParsedMethod extends ParsedObject {

	/** Compares by ID alone, case-insensitive, nulls last. */
	public static final Comparator<ParsedMethod> ID_COMPARATOR =
		Comparator.comparing(ParsedMethod::getId, Comparator.nullsLast(String::compareToIgnoreCase));

	private String id;
	private String name;
	private String type;
	private String description;
	private String expressionContext;
	/**
	 * The expression text is stored verbatim alongside its context string; neither is parsed or
	 * run here.
	 */
	private String expressionCode;
	/**
	 * Document and pages are separate strings; no check here that the document exists or that the
	 * pages fit it.
	 */
	private String document;
	private String pages;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpressionContext() {
		return expressionContext;
	}

	public void setExpressionContext(String expressionContext) {
		this.expressionContext = expressionContext;
	}

	public String getExpressionCode() {
		return expressionCode;
	}

	public void setExpressionCode(String expressionCode) {
		this.expressionCode = expressionCode;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}
}
