/*
 * Pairs the delimiter and text-qualifier inputs of a delimited source; the converter and
 * validation services read their values, which are null when not given.
 */
package net.sollatro.oce.model.input;

/**
 * How a delimited source splits its values: the delimiter and the text qualifier.
 */
public class DelimitedInfo {
	private final Input<String> delimiter;
	private final Input<String> qualifier;

	public DelimitedInfo(Input<String> delimiter, Input<String> qualifier) {
		this.delimiter = delimiter;
		this.qualifier = qualifier;
	}

	public Input<String> getDelimiter() {
		return delimiter;
	}

	public Input<String> getQualifier() {
		return qualifier;
	}
}
