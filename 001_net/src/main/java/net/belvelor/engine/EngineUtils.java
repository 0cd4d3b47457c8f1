/*
 * Loads the engine descriptor list from a JSON file under the S3 root, reading a copy in a local
 * folder when S3 yields nothing. It serves the list, plus a per-agency version summary, through
 * two Guava caches under the single key "engine". loadEngineCompliance runs the load on the RxJava
 * io scheduler and fills both caches. A shared latch lets getEngineDescriptors and
 * getEngineConformance wait up to ten seconds for the most recent load. withConfig layers a
 * caller's config over the loaded defaults, can set the local folder, and starts a reload. Lookups
 * by agency or by name filter the list returned by getEngineDescriptors.
 */
package net.belvelor.engine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.belvelor.aws.api.model.EngineConformance;
import net.belvelor.core.model.EngineDescriptor;
import net.belvelor.core.model.Version;
import net.belvelor.core.utils.BootstrapNameUtils;
import net.belvelor.utils.S3Loader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Single;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class EngineUtils {
    static final Logger LOGGER = LoggerFactory.getLogger(EngineUtils.class);

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Not final because withConfig replaces it with the caller's config, backed by the previous
     * one.
     */
    private static Config CONFIG = ConfigFactory.load();

    private static final EngineConformance EMPTY_ENGINE_CONFORMANCE = new EngineConformance();

    private static final String ENGINE = "engine";
    /**
     * A null value disables the local-file read; a null or blank value also skips the
     * loadResourceFromS3 step in loadEngines.
     */
    private static String ENGINE_LOCAL_FOLDER = null;
    private static final String ENGINE_FILE = "engines_v4.json";
    private static final String ENGINE_S3_PATH = "engine/" + ENGINE_FILE;
    /**
     * Holds the latch of the most recent load; it is null until the first load starts, and readers
     * use that to trigger one.
     */
    private static final AtomicReference<CountDownLatch> LATCH = new AtomicReference<>();

    /**
     * Entries expire two hours after the last access; a later get then loads synchronously on the
     * calling thread, and a load error surfaces as an exception from get.
     */
    private static final LoadingCache<String, List<EngineDescriptor>> ENGINE_DESCRIPTOR_CACHE =  CacheBuilder.newBuilder()
            .expireAfterAccess(120, TimeUnit.MINUTES).build(new CacheLoader<String, List<EngineDescriptor>>() {
                @Override
                public List<EngineDescriptor> load(String key) throws Exception {
                    return loadEngines().toList().toBlocking().single();
                }
            });

    /**
     * Unlike the descriptor cache, this loader turns a load failure into an empty descriptor list,
     * so a miss yields an empty conformance rather than an exception.
     */
    private static final  LoadingCache<String, EngineConformance> ENGINE_CONFORMANCE =  CacheBuilder.newBuilder()
            .expireAfterAccess(120, TimeUnit.MINUTES).build(new CacheLoader<String, EngineConformance>() {
                @Override
                public EngineConformance load(String key) throws Exception {
                    return fromEngineDescriptors(loadEngines().toList()
                            .onErrorReturn(new Func1<Throwable, List<EngineDescriptor>>() {
                              @Override
                              public List<EngineDescriptor> call(Throwable e) {
                                  LOGGER.error("Failed to refresh engine descriptors", e);
                                  return ImmutableList.of();
                              }
                            }).toBlocking().single());
                }
            });

    private EngineUtils() {
        // Utility Class
    }

    /**
     * A null config is ignored. Keys in the new config win and missing keys come from the current
     * one; the reload then uses the possibly new folder.
     */
    public static void withConfig(final Config config) {
        if (config == null) return;
        CONFIG = config.withFallback(CONFIG);

        if (config.hasPath("engine.folder")) {
            ENGINE_LOCAL_FOLDER = config.getString("engine.folder");
        }

        loadEngineCompliance();
    }

    /**
     * Only sets the folder without starting a reload, so the value takes effect on the next load;
     * a null path leaves the current folder unchanged.
     */
    public static void withEngineFolder(final String engineFolderPath) {
        if (engineFolderPath != null) {
            ENGINE_LOCAL_FOLDER = engineFolderPath;
        }
    }

    /**
     * Lower-cases each entry of engines.ignore.list, maps null entries to empty text, and returns
     * an empty set when the path is absent.
     */
    private static Set<String> initEnginesToIgnore() {
        Set<String>  enginesToIgnore = ImmutableSet.of();
        if (CONFIG.hasPath("engines.ignore.list")) {
            List<String> ignoreList = CONFIG.getStringList("engines.ignore.list");
            enginesToIgnore = ImmutableSet.copyOf(FluentIterable.from(ignoreList).transform(new Function<String, String>() {
                @Override
                public String apply(String input) {
                    return input != null ? input.toLowerCase() : "";
                }
            }));
        }

        return enginesToIgnore;
    }

    /**
     * Groups versions by agency, keeping duplicates and the encounter order within each agency;
     * e.g. (A,1.0), (B,2.0), (A,1.1) give A→[1.0,1.1] and B→[2.0]. Agencies come out in HashMap
     * order, and null or empty input gives an empty conformance.
     */
    static EngineConformance fromEngineDescriptors(final List<EngineDescriptor> descriptors) {
        final EngineConformance conformance = new EngineConformance();
        if (descriptors == null || descriptors.isEmpty()) return conformance;

        final Map<String, List<String>> engineMap = Maps.newHashMap();
        for (final EngineDescriptor descriptor: descriptors) {
            List<String> versions = engineMap.get(descriptor.getAgency());
            if (versions == null) {
                versions = Lists.newArrayList();
                engineMap.put(descriptor.getAgency(), versions);
            }

            versions.add(descriptor.getVersion());
        }

        for (Map.Entry<String, List<String>> e: engineMap.entrySet()) {
            conformance.addEngine(e.getKey(), e.getValue());
        }

        return conformance;
    }

    public static void loadEngineCompliance() {
        // The new latch is set before subscribing, so callers from this point on wait for this
        // load rather than an earlier one. The load releases its own latch, so a caller already
        // waiting on it is not left waiting when a later load replaces it.
        final CountDownLatch latch = new CountDownLatch(1);
        LATCH.set(latch);
        try {
            // onErrorReturn turns a failed load into an empty list, so doOnNext still runs: both
            // caches receive empty entries and the latch is released.
            loadEngines().toList()
                    .onErrorReturn(new Func1<Throwable, List<EngineDescriptor>>() {
                        @Override
                        public List<EngineDescriptor> call(Throwable e) {
                            LOGGER.error("Failed to refresh engine descriptors", e);
                            return ImmutableList.of();
                        }
                    })
                    .doOnNext(new Action1<List<EngineDescriptor>>() {
                        @Override
                        public void call(final List<EngineDescriptor> engineDescriptors) {
                            // Both caches are written before countDown, so a waiter released by
                            // the latch reads the new values.
                            ENGINE_DESCRIPTOR_CACHE.put(ENGINE, engineDescriptors);
                            ENGINE_CONFORMANCE.put(ENGINE, fromEngineDescriptors(engineDescriptors));
                            latch.countDown();
                        }
                    }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    LOGGER.error("Failed to load engine descriptors. Error: {}", throwable.getMessage());
                    ENGINE_CONFORMANCE.put(ENGINE, EMPTY_ENGINE_CONFORMANCE);
                    latch.countDown();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        } catch (Exception e) {
            latch.countDown();  // we should never be here since previous onError breaking exception chain.
            LOGGER.error("Failed to load engine conformance", e);
        }
    }

    public static List<EngineDescriptor> getEngineDescriptors() {
        List<EngineDescriptor> descriptors = ENGINE_DESCRIPTOR_CACHE.getIfPresent(ENGINE);
        final boolean cacheIsEmpty = descriptors == null || descriptors.isEmpty();
        // A missing or empty cached list starts a fresh load, so an empty result is retried on
        // every call.
        if (LATCH.get() == null || cacheIsEmpty) {
            loadEngineCompliance();
        }

        try {
            // The await result is ignored. If no entry is present after ten seconds, get runs the
            // cache loader synchronously. Any failure there, or an interrupt, returns an empty
            // list.
            LATCH.get().await(10, TimeUnit.SECONDS);
            return ENGINE_DESCRIPTOR_CACHE.get(ENGINE);
        } catch (Exception e) {
            return ImmutableList.of();
        }
    }

    public static EngineDescriptor getLatestEngineDescriptorByAgency(final String agency) {
        final List<EngineDescriptor> descriptors =
            FluentIterable
                    .from(getEngineDescriptors())
                    .filter(new Predicate<EngineDescriptor>() {
                        @Override
                        public boolean apply(EngineDescriptor input) {
                            // Compares the agency ignoring case and treats a null descriptor
                            // agency as empty text, so "abc" matches "ABC".
                            if (input != null && Strings.nullToEmpty(input.getAgency()).equalsIgnoreCase(agency)) {
                                return true;
                            }

                            return false;
                        }
                    }).toSortedList(new Comparator<EngineDescriptor>() {
                          @Override
                          public int compare(EngineDescriptor o1, EngineDescriptor o2) {
                              // Comparing o2 to o1 sorts by Version in descending order, so the
                              // first element holds the highest version.
                              return Version.fromString(o2.getVersion()).compareTo(Version.fromString(o1.getVersion()));
                          }
                    });

        if (!descriptors.isEmpty()) return descriptors.get(0);

        // With no match, returns a new empty descriptor rather than null.
        return new EngineDescriptor();
    }

    public static EngineDescriptor getEngineDescriptorByFromName(final String name) {
        final List<EngineDescriptor> descriptors = FluentIterable
                                                        .from(getEngineDescriptors())
                                                        .filter(new Predicate<EngineDescriptor>() {
                                                            @Override
                                                            public boolean apply(final EngineDescriptor input) {
                                                                final BootstrapNameUtils.EngineMatch match = BootstrapNameUtils.matchEngineDescriptorForName(input, name);
                                                                return match != BootstrapNameUtils.EngineMatch.UNMATCH;
                                                            }
                                                        }).toList();

        // Only a single unambiguous match is returned; zero or several matches, where any result
        // other than UNMATCH counts, both yield an empty descriptor.
        if (descriptors.size() == 1) return descriptors.get(0);

        return new EngineDescriptor();
    }

    public static EngineConformance getEngineConformance() {
        // Unlike getEngineDescriptors, only a missing latch starts a load, so a cached empty
        // conformance is served until it expires or another reload runs.
        if (LATCH.get() == null) {
            loadEngineCompliance();
        }

        try {
            LATCH.get().await(10, TimeUnit.SECONDS);
            return ENGINE_CONFORMANCE.get(ENGINE);
        } catch (Exception e) {
            return EMPTY_ENGINE_CONFORMANCE;
        }
    }

    static Observable<EngineDescriptor> loadEngines() {
        final String prefix = S3Loader.getS3Root();
        final StringBuilder path = new StringBuilder(prefix);
        path.append("/");
        path.append(ENGINE_S3_PATH);

        // The same path string is used both to read the descriptors and in the loadResourceFromS3
        // step.
        return S3Loader.getFromS3(path.toString())
                .<List<EngineDescriptor>>map(
                  engines -> {
                    if (engines.isPresent()) {
                        try {
                            // A parse failure and an absent value both produce an empty list,
                            // which the next step treats as the signal to read the local file.
                            return Arrays.asList(OBJECT_MAPPER.readValue(engines.get(), EngineDescriptor[].class));
                        }
                        catch (IOException ioEX) {
                            return Collections.emptyList();
                        }
                    }
                    return Collections.emptyList();
                })
                .flatMap(engineDescriptors -> {
                    // There are three outcomes. An empty list reads the local file on
                    // subscription. A non-empty list with a local folder runs loadResourceFromS3
                    // and emits the S3 list once that completes. Otherwise the S3 list is emitted
                    // as is.
                    if (engineDescriptors.isEmpty()) {
                        return Single.fromCallable(EngineUtils::loadDescriptorsFromFile);
                    }
                    else if (!StringUtils.isBlank(ENGINE_LOCAL_FOLDER)) {
                        return S3Loader.loadResourceFromS3(path.toString(), ENGINE_LOCAL_FOLDER)
                                .toSingle(() -> engineDescriptors);
                    }
                    else {
                        return Single.fromCallable(() -> engineDescriptors);
                    }
                })
                .toObservable().flatMap(Observable::from);
    }

    private static List<EngineDescriptor> loadDescriptorsFromFile() {
        // Only a null folder skips the file; an empty folder yields a path relative to the working
        // directory.
        if (ENGINE_LOCAL_FOLDER != null) {
            final File enginesFile = new File(Paths.get(ENGINE_LOCAL_FOLDER, ENGINE_FILE).toString());

            List<EngineDescriptor> engineList;
            try {
                // A missing or malformed file gives an empty list rather than an error.
                engineList= Arrays.asList(OBJECT_MAPPER.readValue(enginesFile, EngineDescriptor[].class));
            }
            catch (IOException ioEX) {
                engineList = Collections.emptyList();
            }
            return engineList;
        }
        return Collections.emptyList();
    }
}
