/*
 * Binds a column name to a setter. setValue strips the row's cell text and calls the setter only
 * when text remains, so " 12 " sets "12" and a blank cell leaves the field unchanged.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.function.BiConsumer;

import net.sollatro.parsing.excel.NamedRow;

import org.apache.commons.lang3.StringUtils;

public class ColumnDef<T> {

	private final String columnName;
	private final BiConsumer<T, String> setter;

	public ColumnDef(final String columnName, final BiConsumer<T, String> setter) {
		this.columnName = columnName;
		this.setter = setter;
	}

	public void setValue(final NamedRow row, final T object) {
		String value = row.get(columnName);
		value = StringUtils.stripToNull(value);
		if(null != value)
			setter.accept(object, value);
	}

	public String getColumnName() {
		return columnName;
	}
}
