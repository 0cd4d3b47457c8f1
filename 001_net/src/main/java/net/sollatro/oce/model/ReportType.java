/*
 * EXCEL is the only value --report-type converts to.
 */
package net.sollatro.oce.model;

/**
 * The forms of the validation report.
 */
public enum ReportType {
	EXCEL
}
