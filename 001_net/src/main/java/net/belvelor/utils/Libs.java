/*
 * Resolves which library versions belong to an engine version, checking three sources in order:
 * the bundled libs.properties on the classpath, a map of per-engine descriptors fetched from S3,
 * and a map built from libs.properties files under a local versions folder. The S3 map sits in an
 * AtomicReference that compareAndSet fills once, either in the background through asyncLoadLibMap
 * or by a blocking load the first time a lookup finds it null while S3 reports healthy. The
 * directory map is cached in a static field that getVersion or getOrLoadFromPath fills when first
 * needed. getEngines, getProperties and getEngineOverrides read both maps, and
 * saveEngineProperties and dumpProperties copy descriptors into versions/<engine> folders.
 */
package net.belvelor.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.FluentIterable;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import net.belvelor.api.iq.advices.GlobalAdvice;
import net.belvelor.api.model.Agency;
import net.belvelor.api.model.LibTypes;
import net.belvelor.api.model.UserAgentString;
import net.belvelor.api.model.data.ResourcesData;
import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.api.validator.ValidatorUtils;
import net.belvelor.aws.api.utils.AWSUtils;
import net.belvelor.core.exceptions.LibBootstrapException;
import net.belvelor.core.model.Lib;
import net.belvelor.core.model.LibCatalog;
import net.belvelor.core.utils.BootstrapFileUtils;
import net.belvelor.core.utils.BootstrapNameUtils;
import net.belvelor.core.utils.jar.ArtifactLoader;
import net.belvelor.core.utils.jar.JarUtils;
import net.belvelor.core.utils.jar.URLClassLoaderUtils;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Completable;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Helper class for operating with libs
 */
public final class Libs
{

    private static final String ENGINE_FOLDER = "engine.folder";

    private static final String VERSIONS_FOLDER = "versions";

    private static final String LIBS_PROPERTIES = "libs.properties";

    /**
     * S3 key prefix whose per-engine folders each hold a libs.properties; it is built once at
     * class load from the S3 root of that moment.
     */
    private static final String ENGINE_VERSIONS = S3Loader.getS3Root() + "/engine/versions/";

    private static final Properties EMPTY_PROPERTIES = new Properties();

    /**
     * Not final so that withConfig can layer settings over it; getLibPath and getUserAgent read
     * it.
     */
    private static Config CONFIG = ConfigFactory.load();

    private static final Logger LOGGER = LoggerFactory.getLogger(Libs.class);

    /**
     * Descriptor bundled with this build; its engine property is the default engine that
     * getVersion and getOrLoadFromPath fall back to.
     */
    private static final Properties LIB_PROPERTIES = new Properties();

    /**
     * Engine version to descriptor map from S3; it stays null until a load succeeds, and
     * compareAndSet keeps the first map loaded, so later loads never replace it.
     */
    private static final AtomicReference<Map<String, Properties>> LIB_MAP = new AtomicReference<>();

    /**
     * Engine version and agency-derived keys mapped to descriptors from the local versions folder;
     * null until first loaded.
     */
    private static Map<String, Properties> DIR_LIB_MAP;

    public static final List<ArtifactLoader> LOADERS = ImmutableList.of(URLClassLoaderUtils.DIR_LOADER,
            AWSUtils.S3_LOADER, URLClassLoaderUtils.JAR_LOADER);

    static
    {
        try
        {
            // A read failure is only logged, which leaves the bundled descriptor empty, so the
            // default branch of getVersion then yields null versions.
            LIB_PROPERTIES
                    .load(ValidatorUtils.class.getResourceAsStream("/" + LIBS_PROPERTIES));
        }
        catch (IOException e)
        {
            LOGGER.warn("Failed to read libs about");
        }
    }

    public static void withConfig(final Config config)
    {
        if (config == null)
        {
            return;
        }

        // Keys in the new config win and missing keys fall back to the previous CONFIG, so
        // repeated calls stack.
        CONFIG = config.withFallback(CONFIG);
    }

    public static void asyncLoadLibMap()
    {
        // Returns at once and runs the S3 load on the io scheduler; compareAndSet keeps any map
        // that refreshMap stored first.
        loadLibMap()
                .doOnNext(builder -> LIB_MAP.compareAndSet(null, builder))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Loads library map if S3 is reachable
     */
    private static void refreshMap()
    {
        // When S3 is unhealthy nothing is loaded, and LIB_MAP stays null so the next lookup tries
        // again.
        if (LIB_MAP.get() == null && S3Loader.isHealthy())
        {
            // Blocks the caller until the full S3 pipeline emits its single reduced map.
            LIB_MAP.compareAndSet(null, loadLibMap().toBlocking().single());
        }
    }

    /**
     * A configured engine.folder takes precedence; if it is set but does not exist the result is
     * empty, with no fallback to the lib folder beside the application jar.
     */
    private static Optional<Path> getLibPath() {
        if (CONFIG.hasPath(ENGINE_FOLDER)) {
            final Path libFolder = Paths.get(CONFIG.getString(ENGINE_FOLDER));

            if (Files.exists(libFolder)) {
                return Optional.of(libFolder);
            }
        } else {
            final Path appPath = JarUtils.getAppPath(Libs.class).toPath();

            final Path libFolder = appPath.resolve("lib");

            if (Files.exists(libFolder)) {
                return Optional.of(libFolder);
            }
        }

        return Optional.empty();
    }

    /**
     * Load library map from S3
     *
     * @return Observable that holds map of libraries where key is engine version and value is properties file with lib versions in it.
     * If reading a properties file fails, version is mapped to properties without lib versions
     */
    private static Observable<Map<String, Properties>> loadLibMap()
    {
        // An absent resources listing or engine list becomes empty, so with no engines on S3 the
        // result is an empty map rather than an error; an engine whose descriptor is missing on S3
        // yields an empty Optional that the filter drops.
        try
        {
            //extract all engines versions and load properties from libs.properties file
            return S3Loader
                    .getResources()
                    .map(resources -> resources.orElseGet(ResourcesData::new))
                    .map(ResourcesData::getEngines)
                    .map(ListUtils::emptyIfNull)
                    .toObservable()
                    .flatMap(Observable::from)
                    .map(ResourcesData.EngineResource::getName)
                    .map(engine ->
                    {
                        final String location = ENGINE_VERSIONS + engine + "/" + LIBS_PROPERTIES;
                        return S3Loader.getFromS3(location)
                                .map(libFromS3 -> libFromS3.map(s3Bytes ->
                                {
                                    final ByteArrayInputStream stream = new ByteArrayInputStream(s3Bytes);

                                    final Properties props =
                                            loadProperties(stream, location);
                                    // Keys are cleaned engine names, so lookups must clean their
                                    // input the same way, as getVersion does.
                                    final String version = BootstrapNameUtils.cleanupEngineName(engine);
                                    return ImmutablePair.of(version, props);
                                }))
                                .toObservable();
                    })
                    .flatMap(identity -> identity)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .reduce(new HashMap<>(), (map, pair) ->
                            {
                                // If two engines clean to the same name, the descriptor emitted
                                // later overwrites the earlier one.
                                map.put(pair.getLeft(), pair.getRight());
                                return map;
                            }
                    );
        }
        finally
        {
            // Runs as soon as the pipeline is assembled and returned, before anything subscribes
            // to it.
            GlobalAdvice.aspectOf().iqGlobal();
        }
    }

    /**
     * Always closes the stream; the extra location property is set only when loading succeeds, and
     * on an IOException the caller still gets a Properties object without it.
     */
    private static Properties loadProperties(final InputStream props, final String location)
    {
        final Properties libProps = new Properties();
        try (InputStream in = props)
        {
            libProps.load(in);
            libProps.setProperty("location", location);
        }
        catch (IOException e)
        {
            LOGGER.error("Failed to load engine {}", location, e);
        }
        return libProps;
    }

    /**
     * Skips initialization of utility class
     */
    private Libs()
    {
    }

    /**
     * Helper method for definition file generator libs
     *
     * @param ver static version
     * @return latest or static version of the definition file generator lib
     */
    public static Lib getDefineGeneratorVersion(final String ver)
    {
        return getVersion(ver, LibTypes.DEFINE);
    }

    /**
     * Helper method for data parsing libs
     *
     * @param ver static version
     * @return latest or static version of the data parsing lib
     */
    public static Lib getDataParsingVersion(final String ver)
    {
        return getVersion(ver, LibTypes.DATA_PARSING);
    }

    /**
     * Helper method for miner libs
     *
     * @param ver static version
     * @return latest or static version of the miner lib
     */
    public static Lib getMinerVersion(final String ver)
    {
        return getVersion(ver, LibTypes.MINER);
    }

    /**
     * Helper method for validator libs
     *
     * @param ver static version
     * @return latest or static version of the validator lib
     */
    public static Lib getValidatorVersion(final String ver)
    {
        return getVersion(ver, LibTypes.VALIDATOR);
    }

    /**
     * Helper method for converter libs
     *
     * @param ver static version
     * @return latest or static version of the converter lib
     */
    public static Lib getConverterVersion(final String ver)
    {
        return getVersion(ver, LibTypes.CONVERTER);
    }

    public static Lib getConfigVersion(final String ver)
    {
        return getVersion(ver, LibTypes.CONFIG);
    }

    public static Lib getEngineVersion(final String ver)
    {
        return getEngineVersion(ver, null);
    }
    /**
     * Helper method for engine artifacts
     *
     * @param ver static version
     * @return latest or static version of the engine
     */
    public static Lib getEngineVersion(final String ver,
                                       final String path)
    {
        return getVersion(ver, LibTypes.ENGINE, path);
    }

    /**
     * Helper method for build time artifacts
     *
     * @param ver static version
     * @return latest or static version of the build time lib
     */
    public static Lib getBuildTimeVersion(final String ver)
    {
        return getVersion(ver, LibTypes.BUILD_TIME);
    }

    /**
     * Determine engine version and lib version for the given lib type
     *
     * @param ver version to use
     * @param key lib type
     * @return {@link Lib} object encapsulating actual engine version and version of the lib referenced by {@code key}
     */
    public static Lib getVersion(final String ver, final LibCatalog key)
    {
        return getVersion(ver, key, null);
    }

    public static Lib getVersion(final String ver, final LibCatalog key, final String path)
    {
        // A blank version, or one equal ignoring case to the bundled engine, is answered from the
        // bundled descriptor without touching S3.
        if (StringUtils.isBlank(ver) || ver.equalsIgnoreCase(LIB_PROPERTIES.getProperty(LibTypes.ENGINE.getPropertyName())))
        {
            return Lib.lib(LIB_PROPERTIES.getProperty(LibTypes.ENGINE.getPropertyName()),
                    LIB_PROPERTIES.getProperty(key.getPropertyName()), key);
        }

        if (LIB_MAP.get() == null)
        {
            refreshMap();
        }

        // Normalised the same way as the keys of both maps.
        final String cleanVer = BootstrapNameUtils.cleanupEngineName(ver);

        // An S3 match takes precedence over the local directory.
        if (LIB_MAP.get() != null && LIB_MAP.get().containsKey(cleanVer))
        {
            return Lib.lib(cleanVer, LIB_MAP.get().get(cleanVer).getProperty(key.getPropertyName()), key);
        }

        // The directory map is loaded only while it is null or empty, so an explicit path matters
        // only on that first load, and an empty result means the folder is scanned again on each
        // miss.
        if (DIR_LIB_MAP == null || DIR_LIB_MAP.isEmpty()) {
            String resolvedPath = path;

            if (path == null) {
                resolvedPath = getLibPath().map(libPath -> libPath.toAbsolutePath().toString()).orElse(null);
            }

            if (resolvedPath != null) {
                DIR_LIB_MAP = loadFromDir(resolvedPath);
            }
        }

        if (DIR_LIB_MAP != null && DIR_LIB_MAP.containsKey(cleanVer)) {
            // For the engine key, the engine property supplies both the engine and the lib version
            // instead of the cleaned version.
            if (LibTypes.ENGINE.getPropertyName().equalsIgnoreCase(key.getPropertyName())) {
                return Lib.lib(DIR_LIB_MAP.get(cleanVer).getProperty(key.getPropertyName()),
                        DIR_LIB_MAP.get(cleanVer).getProperty(key.getPropertyName()), key);
            }
            return Lib.lib(cleanVer, DIR_LIB_MAP.get(cleanVer).getProperty(key.getPropertyName()), key);
        }

        // As a last resort, a caller whose context email passes isP21Email gets a Lib for the raw
        // version under the ANY catalog instead of an exception.
        if (isP21Email(DynamicContext.getEmail())) {
            return Lib.lib(ver, LibCatalog.ANY);
        }

        // The exception carries a Lib whose version is the key's property name.
        throw new LibBootstrapException(String.format("Unsupported or invalid engine specified: %s.", ver), Lib.lib(ver, key.getPropertyName(), key));
    }

    /**
     * Download version properties from S3 into the versions/{engineVer} directory of the lib folder
     *
     * @param engineVer to get properties for
     * @return Completable operation that downloads library properties file
     */
    public static Completable saveEngineProperties(final String engineVer)
    {

        // With no lib folder, or no way to create versions under it, nothing is downloaded and an
        // already-completed Completable is returned.
        final Optional<Path> libPathOpt = getLibPath();

        final Optional<Path> versionDirOpt = libPathOpt.flatMap((libPath) ->
        {
            if (Files.exists(libPath))
            {
                final Path versionsDirPath = libPath.resolve(VERSIONS_FOLDER);
                try
                {
                    // Creates only the versions folder itself; the lib folder already exists by
                    // this point.
                    if (!Files.isDirectory(versionsDirPath))
                    {
                        Files.createDirectory(versionsDirPath);
                    }
                    return Optional.of(versionsDirPath);
                }
                catch (IOException e)
                {
                    LOGGER.error("Failed to create dir: " + versionsDirPath.toAbsolutePath(), e);
                }
            }
            return Optional.empty();
        });

        final String location = ENGINE_VERSIONS + engineVer + "/" + LIBS_PROPERTIES;

        return versionDirOpt.map((versionDir) ->
        {
            // The raw engineVer names the target folder and the S3 key; it is not cleaned.
            final Path outputDir = versionDir.resolve(engineVer);
            return S3Loader.loadResourceFromS3(location, outputDir.toAbsolutePath().toString());
        }).orElse(Completable.complete());
    }

    public static Set<String> getEngines()
    {
        if (LIB_MAP.get() == null)
        {
            refreshMap();
        }

        // The directory map is added only if an earlier getVersion or getOrLoadFromPath call has
        // already loaded it; the set builder removes names present in both maps.
        Set<String> engines = ImmutableSet.of();

        if (LIB_MAP.get() != null)
        {
            engines = ImmutableSet.copyOf(LIB_MAP.get().keySet());
        }

        if (DIR_LIB_MAP != null && !DIR_LIB_MAP.isEmpty()) {
            engines = ImmutableSet.<String>builder().addAll(engines).addAll(DIR_LIB_MAP.keySet()).build();
        }

        return engines;
    }

    public static Properties getProperties(final String engine)
    {
        if (LIB_MAP.get() == null)
        {
            refreshMap();
        }

        // S3 wins over the directory. The cached Properties object itself is returned, so changes
        // made by callers such as dumpProperties change the shared entry; null means neither map
        // knows the engine.
        Properties properties = null;

        if (LIB_MAP.get() != null)
        {
            properties = LIB_MAP.get().get(engine);
        }

        if (properties == null && DIR_LIB_MAP != null) {
            properties = DIR_LIB_MAP.get(engine);
        }

        return properties;
    }

    public static Map<String, Properties> getOrLoadFromPath(final String path)
    {
        Map<String, Properties> result;
        // The first call caches the scan of this path. Later calls scan the given path again
        // without touching the cache and return a new immutable copy.
        if (DIR_LIB_MAP == null) {
            synchronized (Libs.class) {
                DIR_LIB_MAP = loadFromDir(path);
                result = DIR_LIB_MAP;
            }
        } else {
            result = ImmutableMap.<String, Properties>builder().putAll(loadFromDir(path)).build();
        }

        // If the scan finds nothing, the result is one entry that maps the bundled engine version
        // to the bundled descriptor.
        if (result.isEmpty()) {
            result = ImmutableMap.<String, Properties>builder()
                    .put(LIB_PROPERTIES.getProperty(LibTypes.ENGINE.getPropertyName()), LIB_PROPERTIES)
                    .build();
        }

        return result;
    }

    public static Config getEngineOverrides() {
        // Engines are sorted ignoring case, and each later engine only fills keys that are still
        // missing, so the earliest engine wins; for example, if "a" and "B" both set overrides.x,
        // the value comes from "a".
        final List<String> engines = getEngines().stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList());

        Config result = null;

        for (final String engine : engines) {
            if (result == null) {
                result = ConfigFactory.parseProperties(getProperties(engine));
            } else {
                result = result.withFallback(ConfigFactory.parseProperties(getProperties(engine)));
            }
        }

        // Null when there are no engines or no overrides section.
        return (result != null && result.hasPath("overrides")) ? result.getConfig("overrides") : null;
    }

    public static ImmutableMap<String, Properties> loadFromDir(final String path)
    {
        final Map<String, Properties> agencyMap = Maps.newHashMap();

        // Walks path/versions breadth-first and picks every file named libs.properties, ignoring
        // case; an unreadable file falls back to the shared empty descriptor.
        final Set<ImmutablePair<String, Properties>> entries = FluentIterable.from(com.google.common.io.Files.fileTraverser().breadthFirst(new File(path, VERSIONS_FOLDER)))
                .filter(input -> input != null && LIBS_PROPERTIES.equalsIgnoreCase(input.getName()))
                .transform(input -> {
                            try {
                                return loadProperties(new FileInputStream(input), input.getAbsolutePath());
                            } catch (FileNotFoundException e) {
                                LOGGER.error("Failed to load properties file {}", input.getAbsolutePath(), e);
                                return EMPTY_PROPERTIES;
                            }
                        }
                ).transform(
                        input -> {
                            // For each key that names an Agency, the descriptor is also mapped
                            // under the cleaned value of that agency's property; this side effect
                            // fills agencyMap only while toSet() drives the lazy chain, which must
                            // therefore finish before the map is built.
                            if (input != null) {
                                for (final Object key : input.keySet()) {
                                    final Agency agency = Agency.fromString(String.valueOf(key));
                                    if (agency != null) {
                                        agencyMap.put(BootstrapNameUtils.cleanupEngineName(input.getProperty(agency.name())), input);
                                    }
                                }
                            }

                            // Each descriptor is keyed by its engine property, or by "EMPTY" when
                            // it has none.
                            return new ImmutablePair<>(Optional.ofNullable(input.getProperty(LibTypes.ENGINE.getPropertyName())).orElse("EMPTY"), input);
                        }
                ).toSet();

        // The Guava builder throws IllegalArgumentException on duplicate keys, such as two
        // descriptors with the same engine or an agency key that equals an engine key.
        return ImmutableMap.<String, Properties>builder().putAll(entries).putAll(agencyMap).build();
    }

    public static void dumpProperties(final File dir, final String version, final Pair<String, String> addOn) {
        // Targets dir/versions/<version>/libs.properties; the folders are created even when no
        // descriptor turns out to exist.
        File outFile = new File(dir, VERSIONS_FOLDER);

        try {
            BootstrapFileUtils.forceMkdir(outFile);

            outFile = new File(outFile, version);

            BootstrapFileUtils.forceMkdir(outFile);

            final Properties properties = Libs.getProperties(version);

            if (properties == null) {
                LOGGER.error("No libs descriptor found for version {}", version);
                return;
            }

            if (addOn != null) {
                // Written into the cached descriptor that getProperties returned, not into a copy.
                properties.setProperty(addOn.getKey(), addOn.getValue());
            }

            try (OutputStream out = com.google.common.io.Files.asByteSink(new File(outFile, LIBS_PROPERTIES)).openStream()) {
                properties.store(out, "Cache lib descriptor");
            }
        } catch (IOException e) {
            // IO failures are logged and not rethrown.
            LOGGER.error("Failed to dump libs descriptor for version {}", version, e);
        }
    }

    /**
     * Builds the user agent string.
     * If {@code user.agent} property is provided in config - uses it
     */
    public static synchronized String getUserAgent()
    {
        UserAgentString bld = UserAgentString.builder();
        // A configured user.agent overrides the builder's default.
        if(CONFIG.hasPath("user.agent"))
        {
            bld.withUserAgent(CONFIG.getString("user.agent"));
        }
        return bld.build();
    }

    public static boolean isP21Email(final String email) {
        // A case-sensitive suffix match against two fixed domains; a null email is false.
        if (email != null && Strings.CS.endsWithAny(email, "@vendor-one.example", "@vendor-two.example")) {
            return true;
        }

        return false;
    }

}
