package net.sollatro.parsing.excel;

import java.util.List;

/**
 * Represents a row where the values can be fetched by columns names
 */
public interface NamedRow {

    /**
     * Answers if this row does have a column with this name
     * 
     * @param name columns name to answer for
     * @return {@code true} if this row does have a column with this name
     */
    public boolean has(String name);

    /**
     * Gets value for provided column name
     * 
     * @param name column name to fetch the value for
     * @return the value at the intersection of this row and the column with this name
     */
    public String get(String name);

    /**
     * Gets the identifier of this row
     * 
     * @return current row identifier
     */
    public RowIdentifier getIdentifier();

    /**
     * COnverts current row to a list of values
     * 
     * @return a list of values for this row
     */
    public List<String> values();
}
