/*
 * Registers source options by upper-cased dataset name and, on each request, builds a new data
 * source for that name. SAS transport and Dataset-XML sources are built here directly; other types
 * go to the first entry of PROVIDERS that accepts them. The map keeps the order in which names
 * were first added.
 */
package net.sollatro.validator.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sollatro.validator.api.model.SourceOptions;

/**
 * The sources of one validation by dataset name (upper case), opened on request with the data
 * source their type needs.
 */
public class SourceProvider {
    /**
     * Consulted, in list order, only for types other than the two standard ones.
     */
    private static final List<DataSourceProvider> PROVIDERS =
            Collections.singletonList(new DatasetJsonDataSourceProvider());

    private final DataEntryFactory factory;
    private final Map<String, SourceOptions> sources = new LinkedHashMap<>();

    public SourceProvider(DataEntryFactory factory) {
        this.factory = factory;
    }

    public void add(List<SourceOptions> options) {
        options.forEach(this::add);
    }

    public void add(SourceOptions options) {
        // A second source with the same name, in any case, replaces the first one's options but
        // keeps its place in the order.
        sources.put(options.getName().toUpperCase(), options);
    }

    public boolean containsSource(String name) {
        return sources.containsKey(name.toUpperCase());
    }

    public Set<String> getSourceNames() {
        // A read-only view, so names added later show up in it.
        return Collections.unmodifiableSet(sources.keySet());
    }

    /**
     * A new data source over the named source, which the caller closes; null when there is none.
     */
    public DataSource getSource(String name) throws InvalidDataException {
        // Lookup ignores case just as add does, so "dm" and "DM" find the same source.
        SourceOptions options = sources.get(name.toUpperCase());
        if (options == null) {
            return null;
        }
        if (options.getType() == SourceOptions.StandardTypes.SasTransport) {
            return new SasTransportDataSource(options, factory);
        }
        if (options.getType() == SourceOptions.StandardTypes.DatasetXml) {
            return new DatasetXmlDataSource(options, factory);
        }
        for (DataSourceProvider provider : PROVIDERS) {
            if (provider.accepts(options.getType())) {
                return provider.provide(options, factory);
            }
        }
        // Reached only when no provider accepts the type; the message names the source path.
        throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource,
                "No data source reads " + options.getSource());
    }
}
