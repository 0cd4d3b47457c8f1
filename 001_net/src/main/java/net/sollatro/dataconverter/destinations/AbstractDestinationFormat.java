/*
 * Holds the dataset name, label, source path, truncation flag and the ordered variable list that
 * every destination reads when writing records. The order of setVariable calls sets the column
 * order that subclasses use for both header and values.
 */
package net.sollatro.dataconverter.destinations;

import java.util.ArrayList;
import java.util.List;

/**
 * The dataset name, label, source path and variables that every destination writes, set by the
 * Converter before the records.
 */
public abstract class AbstractDestinationFormat implements DestinationFormat {

	protected final String outputPath;
	protected String name;
	protected String label;
	protected String path;
	/**
	 * One entry per setVariable call, kept in call order and never deduplicated, so a repeated
	 * variable yields a repeated column.
	 */
	protected final List<VariableMetadata> variableMetadata = new ArrayList<>();
	protected boolean truncated;

	protected AbstractDestinationFormat(String outputPath) {
		this.outputPath = outputPath;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public void setVariable(VariableMetadata variable) {
		variableMetadata.add(variable);
	}

	@Override
	public boolean isTruncated() {
		return truncated;
	}
}
