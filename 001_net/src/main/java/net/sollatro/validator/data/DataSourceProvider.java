/*
 * Lets further source types be opened: a caller checks accepts for the type, then calls provide
 * with that source's options.
 */
package net.sollatro.validator.data;

import net.sollatro.validator.api.model.SourceOptions;

/**
 * Opens the data sources of the source types it accepts.
 */
public interface DataSourceProvider {

    boolean accepts(SourceOptions.Type type);

    DataSource provide(SourceOptions options, DataEntryFactory factory) throws InvalidDataException;
}
