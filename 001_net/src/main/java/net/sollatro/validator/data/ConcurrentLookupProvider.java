/*
 * Builds per-key lookup caches and shares them between threads. get returns a cache that holds the
 * requested variables, waiting on its monitor while another thread loads it, or else loads one
 * from the source provider itself; a cache lacking some variables is rebuilt and swapped in.
 * Loading emits subprocessing progress events, and request tallies how often each variable is
 * asked for per key.
 */
package net.sollatro.validator.data;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;

import net.sollatro.validator.api.events.ValidationEvent;
import net.sollatro.validator.api.events.util.Dispatcher;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.util.ConcurrentCacheMap;
import net.sollatro.validator.util.KeyMap;
import net.sollatro.validator.util.ValidationEvents;

import org.slf4j.LoggerFactory;

public class ConcurrentLookupProvider implements LookupProvider {
    private static final Dispatcher DISPATCHER = new Dispatcher(c -> LoggerFactory.getLogger(c)::error);

    /**
     * Per key, request counts per variable name, written only by the synchronized request method.
     */
    private final Map<String, Map<String, Integer>> requests;
    /**
     * Atomic putIfAbsent, remove and replace arbitrate between threads loading the same key.
     */
    private final ConcurrentMap<String, DataCache> caches;
    private final Set<Consumer<ValidationEvent>> eventListeners;
    private final SourceProvider provider;
    private final DataEntryFactory factory;

    public ConcurrentLookupProvider(final DataEntryFactory factory, final SourceProvider provider, final Set<Consumer<ValidationEvent>> eventListeners) {
        this.requests = new KeyMap<>();
        this.caches = new ConcurrentCacheMap<>();

        this.factory = factory;
        this.provider = provider;
        this.eventListeners = eventListeners;
    }

    @Override
    public Lookup get(final String key, final Set<String> variables) {
        // Retried when this thread loses the insert race or finds that its cache was removed.
        while (true) {
            DataCache cache = caches.get(key);

            if (cache != null) {
                if (cache.contains(variables)) {
                    // Blocks until the loader's notifyAll; a corrupt cache marks a failed load and
                    // gives null.
                    synchronized (cache) {
                        if (!cache.isComplete()) {
                            try {
                                cache.wait();
                            } catch (final InterruptedException ex) {
                                throw new RuntimeException(ex);
                            }
                        }

                        if (!cache.isCorrupt()) {
                            return cache;
                        } else {
                            return null;
                        }
                    }
                }

                if (!verifyExists(key, variables)) {
                    return null;
                }
            }

            // A plain name such as "DM" must already be a registered source with the variables;
            // other keys, such as a file path, skip this check and may be registered by
            // parseSource below.
            final boolean isDatasetName = key.matches("[A-Za-z][A-Za-z0-9]*");

            if (cache == null) {
                if (isDatasetName && !verifyExists(key, variables)) {
                    return null;
                }

                if (provider.containsSource(key) && !provider.containsValidSource(key)) {
                    return null;
                }

                cache = new DataCache(factory, variables);

                // Only the thread whose cache entered the map loads it; a losing thread retries
                // and finds that cache.
                if (caches.putIfAbsent(key, cache) == null) {
                    synchronized (cache) {
                        if (!provider.containsSource(key)) {
                            final SourceOptions options = provider.parseSource(key);

                            if (options != null) {
                                provider.add(options);
                            }
                        }

                        // The cache is marked corrupt and removed, then completed and notified so
                        // that waiting threads return null.
                        if (!provider.containsValidSource(key)) {
                            cache.setCorrupt();
                            caches.remove(key, cache);
                            cache.setComplete();
                            cache.notifyAll();
                            return null;
                        }

                        try (final DataSource source = provider.getSource(key, true)) {
                            if (!source.getVariables().containsAll(variables)) {
                                cache.setCorrupt();
                                caches.remove(key, cache);
                                return null;
                            }

                            while (source.hasRecords()) {
                                // One increment event is sent per stored batch, carrying the
                                // source name and record count.
                                cache.store(source.getRecords());

                                DISPATCHER.dispatchTo(eventListeners,
                                                      ValidationEvents.subprocessingIncrementEvent(source.getName(), source.getRecordCount()));
                            }

                            return cache;
                        } catch (final InvalidDataException ex) {
                            cache.setCorrupt();
                            caches.remove(key, cache);
                            return null;
                        } finally {
                            // Runs on every exit, including the normal return, so waiting threads
                            // are always released.
                            cache.setComplete();
                            cache.notifyAll();
                        }
                    }
                } else {
                    continue;
                }
            }

            if (!verifyExists(key, variables)) {
                return null;
            }

            // The old cache's monitor serialises rebuilds of one key. A changed map entry means
            // another thread acted: if the entry was removed this thread retries, and a
            // replacement that has the variables is returned.
            synchronized (cache) {
                final DataCache current = caches.get(key);

                if (current != cache) {
                    if (current == null) {
                        continue;
                    }
                    if (current.contains(variables)) {
                        return current;
                    }
                }

                // Builds the replacement from the requested variables and the old cache, then
                // reloads every record from the source.
                final DataCache updated = new DataCache(factory, variables, cache);

                try (final DataSource source = provider.getSource(key, true)) {
                    source.getVariables();

                    while (source.hasRecords()) {
                        updated.store(source.getRecords());

                        DISPATCHER.dispatchTo(eventListeners,
                                              ValidationEvents.subprocessingIncrementEvent(source.getName(), source.getRecordCount()));
                    }

                    // Swaps only if the map still holds the old cache; the new cache is returned
                    // either way.
                    caches.replace(key, cache, updated);
                    return updated;
                } catch (final InvalidDataException ex) {
                    return null;
                } finally {
                    synchronized (updated) {
                        updated.setComplete();
                        updated.notifyAll();
                    }
                }
            }
        }
    }

    @Override
    public synchronized void request(final String key, final Set<String> variables) {
        Map<String, Integer> requested;

        if (caches.containsKey(key) && requests.containsKey(key)) {
            requested = requests.get(key);
        } else {
            requested = new KeyMap<>();
        }

        for (final String variable : variables) {
            if (requested.containsKey(variable)) {
                requested.put(variable, requested.get(variable)+1);
            } else {
                requested.put(variable, 1);
            }
        }

        requests.put(key, requested);
    }

    @Override
    public boolean verifyExists(final String key) {
        return provider.containsSource(key);
    }

    @Override
    public boolean verifyExists(final String key, final Set<String> variables) {
        boolean result = false;

        if (verifyExists(key)) {
            final DataSource source = provider.getSource(key);

            try {
                result = source.getVariables().containsAll(variables);
            } catch (InvalidDataException ex) {
                result = false;
            }
        }

        return result;
    }
}
