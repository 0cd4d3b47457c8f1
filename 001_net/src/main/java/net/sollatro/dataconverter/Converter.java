/*
 * Copies one DataSource into a DestinationFormat. It first passes the dataset name, label, path
 * and each variable's metadata. If the format asks for it, every record of a replicated copy then
 * goes through preprocess, and preprocessingComplete is called. The records of the original source
 * are then written, and the format is closed. Both record passes stop early once the format
 * reports it is truncated.
 */
package net.sollatro.dataconverter;

import java.util.Set;

import net.sollatro.dataconverter.destinations.DestinationFormat;
import net.sollatro.dataconverter.destinations.VariableMetadata;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.data.DataRecord;
import net.sollatro.validator.data.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Converter {
	private static final Logger LOGGER = LoggerFactory.getLogger(Converter.class);

	private Converter() {};

	public static void convert(DataSource source, DestinationFormat format) throws Exception {
		LOGGER.debug("In Convert Method");

		// Get the data from the source and gather metadata

		Set<String> variables = source.getVariables();
		SourceDetails details = source.getDetails();

		// A Subname, when present, names the output in place of Name.
		if (details.hasProperty(SourceDetails.Property.Subname)) {
			format.setName(details.getString(SourceDetails.Property.Subname));
		} else {
			format.setName(details.getString(SourceDetails.Property.Name));
		}

		if (details.hasProperty(SourceDetails.Property.Label)) {
			format.setLabel(details.getString(SourceDetails.Property.Label));
		}

		format.setPath(details.getString(SourceDetails.Property.Location));

		// Pass the gathered variable metadata to the destination

		LOGGER.debug("Number of Variables: {}", variables.size());
		for (String variable : variables) {
			// The casts require Label, Type and Format to be Strings and Length to be a Double;
			// any other type throws ClassCastException.
			format.setVariable(new VariableMetadata(
				variable,
				(String) source.getVariableProperty(variable, DataSource.VariableProperty.Label),
				(String) source.getVariableProperty(variable, DataSource.VariableProperty.Type),
				(Double) source.getVariableProperty(variable, DataSource.VariableProperty.Length),
				(String) source.getVariableProperty(variable, DataSource.VariableProperty.Format)
			));
		}
		LOGGER.debug("Retrieved variables");

		LOGGER.debug("Source has Records: {}", source.hasRecords());
		LOGGER.debug("Location: {}", source.getLocation());
		LOGGER.debug("Record Count: {}", source.getRecordCount());
		if (format.isPreprocessRequired()) {
			LOGGER.debug("Preprocessing required.");
			// The preprocess pass reads a replica, so the original source still holds all its
			// records for the write pass.
			DataSource replicated = source.replicate();
			while (replicated.hasRecords() && !format.isTruncated()) {
				for (DataRecord record : replicated.getRecords()) {
					if (!format.preprocess(record)) {
						LOGGER.debug("BROKEN");
						// The break leaves only the current batch; the while loop fetches the next
						// batch unless the source is empty or the format is truncated.
						break;
					}
				}
			}

			format.preprocessingComplete();
			LOGGER.debug("Preprocessed Records");
		}

		// Copy records from source to destination
		LOGGER.debug("WRITING START");
		while (source.hasRecords() && !format.isTruncated()) {
			for (DataRecord record : source.getRecords()) {
				if (!format.writeRecord(record)) {
					LOGGER.debug("BROKEN");
					break;
				}
			}
		}
		LOGGER.debug("Wrote Records");

		// Close the datasets
		format.close();
	}

}
