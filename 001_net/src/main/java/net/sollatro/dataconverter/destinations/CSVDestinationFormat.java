/*
 * Writes a dataset as a delimited file named after the dataset in the output directory. The first
 * call to writeRecord or close creates the file and writes the header of variable names. Each
 * record then becomes one row, with values taken by variable name in the order of the variable
 * list. No preprocessing pass is used.
 */
package net.sollatro.dataconverter.destinations;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.sollatro.drawsome.delimited.DelimitedWriter;
import net.sollatro.drawsome.delimited.jackson.JacksonDelimitedWriter;
import net.sollatro.validator.data.DataRecord;

/**
 * Writes <outputPath>/<name>.csv: a header of the variable names, then one row per record.
 */
public class CSVDestinationFormat extends AbstractDestinationFormat {

	private DelimitedWriter writer;

	public CSVDestinationFormat(String outputPath) {
		super(outputPath);
	}

	@Override
	public boolean writeRecord(DataRecord record) throws IOException {
		// The file is opened lazily, so the name and variables must be set before the first
		// record; the header is then built from them.
		open();
		String[] values = new String[variableMetadata.size()];
		for (int i = 0; i < values.length; i++) {
			// Column i holds the record's value for the i-th variable, so each row lines up with
			// the header written in open.
			values[i] = record.getValue(variableMetadata.get(i).getName()).toString();
		}
		writer.write(values);
		return true;
	}

	/**
	 * The file and its header are written on the first record, or on close for an empty dataset.
	 */
	private void open() throws IOException {
		if (writer == null) {
			writer = JacksonDelimitedWriter.newInstance(Files.newOutputStream(Paths.get(outputPath, name + ".csv")));
			writer.write(variableMetadata.stream().map(VariableMetadata::getName).toArray(String[]::new));
		}
	}

	@Override
	public void close() throws IOException {
		// Opening here means a dataset with no records still gets a file holding just the header
		// row.
		open();
		writer.close();
	}

	@Override
	public boolean isPreprocessRequired() {
		// Because this returns false, the caller is expected never to call preprocess or
		// preprocessingComplete, which both throw.
		return false;
	}

	@Override
	public boolean preprocess(DataRecord record) {
		throw new UnsupportedOperationException("CSV files do not require preprocessing.");
	}

	@Override
	public void preprocessingComplete() {
		throw new UnsupportedOperationException("CSV files do not require preprocessing.");
	}
}
