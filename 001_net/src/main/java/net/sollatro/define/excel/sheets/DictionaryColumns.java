package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "Dictionaries" sheet
 */
public interface DictionaryColumns
{
}
