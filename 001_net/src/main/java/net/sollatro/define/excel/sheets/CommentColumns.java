package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "Comments" sheet
 */
public interface CommentColumns
{
}
