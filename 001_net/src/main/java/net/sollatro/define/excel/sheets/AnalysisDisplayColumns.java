package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "Analysis Displays" sheet
 */
public interface AnalysisDisplayColumns
{
}
