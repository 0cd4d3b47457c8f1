package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "Documents" sheet
 */
public interface DocumentColumns
{
}
