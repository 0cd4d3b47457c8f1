package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the property sheets (Define, Standard, Terminology, References)
 */
public interface PropertyColumns
{
}
