package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "Analysis Results" sheet
 */
public interface AnalysisResultColumns
{
}
