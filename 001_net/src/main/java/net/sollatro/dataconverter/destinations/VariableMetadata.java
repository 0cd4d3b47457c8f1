/*
 * Immutable description of one dataset variable, built once and read through getters by the
 * destinations. Length is a boxed Double, so it may be null when unknown.
 */
package net.sollatro.dataconverter.destinations;

/**
 * One variable of the dataset being converted: Type is "Char" or "Num".
 */
public class VariableMetadata {
	private final String name;
	private final String label;
	private final String type;
	private final Double length;
	private final String format;

	public VariableMetadata(String name, String label, String type, Double length, String format) {
		this.name = name;
		this.label = label;
		this.type = type;
		this.length = length;
		this.format = format;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public Double getLength() {
		return length;
	}

	public String getFormat() {
		return format;
	}
}
