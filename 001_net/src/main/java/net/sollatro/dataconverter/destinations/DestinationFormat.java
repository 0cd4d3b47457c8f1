/*
 * Target of Converter. It receives the name, label, path and variables first. If
 * isPreprocessRequired, every record then goes through preprocess, followed by
 * preprocessingComplete. writeRecord runs until the format is truncated, and close comes last.
 */
package net.sollatro.dataconverter.destinations;

import java.io.IOException;

import net.sollatro.validator.data.DataRecord;

public interface DestinationFormat extends AutoCloseable {

	public void setName(String name);

	public void setLabel(String label);

	public void setVariable(VariableMetadata variable);

	public void setPath(String path);

	public boolean writeRecord(DataRecord record) throws IOException;

	public boolean isTruncated();

	public boolean isPreprocessRequired();

	public boolean preprocess(DataRecord record) throws IOException;

	public void preprocessingComplete();

}
