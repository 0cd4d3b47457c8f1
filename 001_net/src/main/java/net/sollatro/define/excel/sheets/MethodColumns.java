package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "Methods" sheet
 */
public interface MethodColumns
{
}
