/*
 * Wraps one raw row as a string array and exposes it whole or by zero-based index; getValue throws
 * for an index outside the array.
 */
package net.sollatro.define.parsers.excel;

import net.sollatro.define.parsers.excel.models.ParsedObject;

public class GenericObjectForExcel extends ParsedObject {

	public GenericObjectForExcel(String[] data) {
		super();
		this.data = data;
	}
	
	private final String[] data;
	
	public String[] getData() {
		return data;
	}
	
	public String getValue(int index) {
		return data[index];
	}

}
