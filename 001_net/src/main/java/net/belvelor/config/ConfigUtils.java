/*
 * Downloads engine configurations and dictionaries listed in the S3 resource index from
 * S3Loader.getResources, and builds a CommunityConfigData from that index merged with local
 * folders. The download methods pick index entries by case-insensitive name and load each listed
 * file URI into a local folder. getCommunityResources combines engines from the local engine
 * directory, from S3 and from a custom JSON file, and can add shared custom configs to each
 * engine. It also gathers dictionaries from S3 and from local data folders, then zips both lists
 * into one result ordered as in EngineUtils.getEngineDescriptors. Several stages are subscribed on
 * the RxJava io scheduler, while getDictionaryVersions and the download waits block the calling
 * thread.
 */
package net.belvelor.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.belvelor.api.model.StandardDef;
import net.belvelor.api.model.data.CommunityConfigData;
import net.belvelor.api.model.data.DictionaryData;
import net.belvelor.api.model.data.EngineData;
import net.belvelor.api.model.data.ResourcesData;
import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.EngineDescriptor;
import net.belvelor.core.model.Version;
import net.belvelor.core.utils.config.Parser;
import net.belvelor.engine.EngineUtils;
import net.belvelor.utils.Libs;
import net.belvelor.utils.S3Loader;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Completable;
import rx.Observable;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

@SuppressWarnings({"WeakerAccess", "squid:S00100", "unused"})
public final class ConfigUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigUtils.class);

    // Filter used for a parsed config whose filter is blank, and for every config in the "custom"
    // folder; loadCustomConfigs reads the custom configs under this key.
    private static final String UNKNOWN = "UNKN";
    private static final String SLASH = "/";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final String CUSTOM_ENGINE_FILE_NAME = "engines_custom.json";
    // Used with matches(), so the whole version name must be two digit groups: "2.72" passes,
    // while "2.72.1" and "latest" do not.
    private static final Pattern LOINC_VERSION = Pattern.compile("\\d+\\.\\d+");

    private ConfigUtils() {
    }

    /**
     * The entries of a folder, none for a file or a missing folder (what Guava's former
     * fileTreeTraverser().children gave).
     */
    private static Iterable<File> children(File dir) {
        // File.listFiles returns null when the path is not a readable directory, which this turns
        // into an empty list.
        File[] files = dir.listFiles();
        return files == null ? Collections.<File>emptyList() : Arrays.asList(files);
    }

    // Downloads into the folder that holds destination; FilenameUtils.getFullPath keeps the
    // trailing separator, so "/data/x/file" gives "/data/x/". The version comes from
    // Libs.getConfigVersion for the callback's engine version.
    public static Completable downloadConfig(File destination, EngineCallback callback) {
        String version = Libs.getConfigVersion(callback.getEngineVersion()).getVersion();
        String dest = FilenameUtils.getFullPath(destination.getAbsolutePath());
        return loadConfig(version, dest);
    }

    // Gathers the config URIs of every engine whose name equals version, ignoring case, into one
    // list. It then starts one S3 download per URI on the io scheduler and blocks inside doOnNext
    // until all of them have finished. A failed download is only logged and still counts down, so
    // the Completable completes even when files are missing.
    private static Completable loadConfig(String version, String destination) {
        return S3Loader.getResources()
                .map((resources) -> resources.orElseGet(ResourcesData::new))
                .map(ResourcesData::getEngines)
                .map(ListUtils::emptyIfNull)
                .toObservable()
                .flatMap(Observable::from)
                .filter((engine) -> engine.getName().equalsIgnoreCase(version))
                .map(ResourcesData.EngineResource::getConfigs)
                .map(ListUtils::emptyIfNull)
                .flatMap(Observable::from)
                .map(ResourcesData.FileResource::getUri)
                .toList()
                .doOnNext((uris) -> {
                    // One count per URI, released when that download completes or fails. An empty
                    // list gives a zero latch, so await returns at once.
                    CountDownLatch latch = new CountDownLatch(uris.size());
                    for (String uri : uris) {
                        S3Loader.loadResourceFromS3(uri,
                                getDestination(version, destination, uri))
                                .subscribeOn(Schedulers.io())
                                .subscribe(latch::countDown, (error) -> {
                                    LOGGER.error("Config download failed: {}", uri, error);
                                    latch.countDown();
                                });
                    }
                    try {
                        latch.await();
                    } catch (InterruptedException ex) {
                        // Exceptions.propagate wraps the checked interruption in a runtime
                        // exception, so the Completable ends with an error.
                        throw Exceptions.propagate(ex);
                    }
                })
                .toCompletable();
    }

    // Expects version to occur in uri. Everything up to the end of its first occurrence is
    // dropped, the rest is appended to destination, and the parent folder is returned. For
    // example, version "2204", destination "/out/" and uri "cfg/2204/FDA/a.xml" give
    // "/out//FDA/a.xml", whose parent is "/out/FDA".
    private static String getDestination(String version, String destination, String uri) {
        int index = uri.indexOf(version) + version.length();
        return Paths.get(destination + uri.substring(index)).getParent().toString();
    }

    // Expects a standard name and a version joined by a slash after any leading slash is removed.
    // For example, "/CDISC/SDTM/2020-01-01" gives the standard "CDISC/SDTM" and the version
    // "2020-01-01". Every matching file is downloaded one after another into destination, because
    // each load is awaited before the next starts.
    public static Completable downloadDictionary(File destination, String dictionaryPrefix) {
        if (Strings.CS.startsWith(dictionaryPrefix, SLASH)) {
            dictionaryPrefix = dictionaryPrefix.substring(1);
        }
        int lastSlash = dictionaryPrefix.lastIndexOf('/');
        String standard = dictionaryPrefix.substring(0, lastSlash);
        String version = dictionaryPrefix.substring(lastSlash + 1);
        return S3Loader.getResources()
                .map((resources) -> resources.orElseGet(ResourcesData::new))
                .map(ResourcesData::getDictionaries)
                .map(ListUtils::emptyIfNull)
                .doOnSuccess((dictionaries) -> dictionaries.stream()
                        .filter((dictionary) -> dictionary.getName().equalsIgnoreCase(standard))
                        .map(ResourcesData.DictionaryResource::getVersions)
                        .map(ListUtils::emptyIfNull)
                        .flatMap(Collection::stream)
                        .filter((dictVersion) -> dictVersion.getName().equalsIgnoreCase(version))
                        .map(ResourcesData.VersionResource::getFiles)
                        .map(ListUtils::emptyIfNull)
                        .flatMap(Collection::stream)
                        .forEach((fileResource) -> S3Loader.loadResourceFromS3(
                                fileResource.getUri(), destination.getAbsolutePath()).await()))
                .toCompletable();
    }

    // Here the prefix is a whole dictionary name such as "CDISC/SDTM", not a name plus a version.
    // The call blocks until the index arrives and returns the version names in index order, or an
    // empty list when no dictionary matches.
    public static List<String> getDictionaryVersions(String dictionaryPrefix) {
        String prefix = Strings.CS.startsWith(dictionaryPrefix, SLASH) ? dictionaryPrefix.substring(1) : dictionaryPrefix;
        return S3Loader.getResources()
                .map(resources -> resources.orElseGet(ResourcesData::new))
                .map(ResourcesData::getDictionaries)
                .map(ListUtils::emptyIfNull)
                .toObservable()
                .flatMap(Observable::from)
                .filter(dictionary -> dictionary.getName().equalsIgnoreCase(prefix))
                .map(ResourcesData.DictionaryResource::getVersions)
                .map(ListUtils::emptyIfNull)
                .flatMap(Observable::from)
                .map(ResourcesData.VersionResource::getName)
                .toList()
                .toBlocking()
                .single();
    }

    public static Observable<CommunityConfigData> getCommunityResources(final ConfigContext ctx) {
        Observable<EngineData> dirData = ctx.isLoadFromDir() ? getEngineDataFromDir(ctx) : Observable.empty();
        // Custom engines are read only when the current DynamicContext email passes
        // Libs.isP21Email.
        Observable<EngineData> customEngines = Libs.isP21Email(DynamicContext.getEmail()) ? getCustomEngines(ctx.getEnginePath()) : Observable.empty();
        // An S3 failure becomes a single null item that is filtered out later, so the result holds
        // no S3 engines instead of failing as a whole.
        Observable<EngineData> oS3Engines = getEngineDataFromS3().onErrorReturn(throwable -> {
            LOGGER.error("S3 service error", throwable);
            return null;
        });

        Observable<EngineData> defaultEngines;
        // With local loading, each local engine is replaced by every S3 engine of the same
        // version, and is kept itself only when none match. S3 engines without a local counterpart
        // are dropped. oS3Engines is subscribed once per local engine.
        if (ctx.isLoadFromDir()) {
            defaultEngines = dirData.flatMap(dirEngine ->
                    oS3Engines.filter(s3Engine ->
                            s3Engine != null && s3Engine.getVersion().equals(dirEngine.getVersion())
                    ).defaultIfEmpty(dirEngine));
        } else {
            defaultEngines = oS3Engines;
        }
        // Custom engines follow the default ones, and nulls are removed before loadCustomConfigs
        // reads getConfigs on each item.
        Observable<EngineData> oEngines = loadCustomConfigs(defaultEngines.concatWith(customEngines).filter(Objects::nonNull), ctx);

        // Local loading takes every local dictionary, while loadCustom alone takes only folders
        // without ".etag" files. S3 dictionaries come first in the combined stream.
        Observable<DictionaryData> dicFromDir;
        if (ctx.isLoadFromDir()) {
            dicFromDir = getDictionaryDataFromDir(ctx.getConfigPath(), false);
        } else if (ctx.isLoadCustom()) {
            dicFromDir = getDictionaryDataFromDir(ctx.getConfigPath(), true);
        } else {
            dicFromDir = Observable.empty();
        }
        Observable<DictionaryData> oDictionaryData = getDictionaryDataFromS3(ctx)
                .onErrorReturn(throwable -> {
                    LOGGER.error("S3 service error", throwable);
                    return null;
                })
                .concatWith(dicFromDir)
                .filter(Objects::nonNull);

        // Key format is "agency version", matching the filter and version of an EngineData in the
        // sort below.
        List<EngineDescriptor> validEngines = EngineUtils.getEngineDescriptors();
        Map<String, EngineDescriptor> versionToEngineDescriptor = new HashMap<>();
        for (EngineDescriptor validEngine : validEngines) {
            versionToEngineDescriptor.put(validEngine.getAgency() + " " + validEngine.getVersion(), validEngine);
        }

        // zip waits for both lists. An engine without a descriptor gets index -1 from
        // indexOf(null) and sorts first; List.sort is stable, so ties keep their arrival order.
        return Observable.zip(oEngines.toList(), oDictionaryData.toList(),
                (engineData, dictionaryData) -> {
                    engineData.sort(
                            Comparator.comparing(engine -> validEngines.indexOf(
                                    versionToEngineDescriptor.get(engine.getFilter() + " " + engine.getVersion())
                            ))
                    );

                    return CommunityConfigData.builder()
                            .setEngines(engineData)
                            .setDictionaries(dictionaryData)
                            .build();
                });
    }

    // Reads a JSON array of EngineData from enginePath/engines_custom.json when called. A missing
    // or malformed file logs a warning and yields no engines.
    private static Observable<EngineData> getCustomEngines(String enginePath) {
        Observable<EngineData> customEngines;
        File customEnginesFile = Paths.get(enginePath, CUSTOM_ENGINE_FILE_NAME).toFile();
        try {
            customEngines = Observable.from(Arrays.asList(OBJECT_MAPPER.readValue(customEnginesFile, EngineData[].class)));
        } catch (IOException e) {
            customEngines = Observable.empty();
            LOGGER.warn("Failed to load custom engines", e);
        }
        return customEngines;
    }

    // Each libMap key is an engine version, and its Properties map an agency filter to a display
    // name. For each version, the XML configs in configPath/version are grouped by filter, and one
    // EngineData is made per filter. Engines without configs are dropped. Users who don't pass
    // Libs.isP21Email also lose engines that have no descriptor with the same version and agency.
    private static Observable<EngineData> getEngineDataFromDir(ConfigContext cxt) {
        final Map<String, Properties> libMap = Libs.getOrLoadFromPath(cxt.getEnginePath());
        List<EngineDescriptor> validEngines = EngineUtils.getEngineDescriptors();
        Map<String, EngineDescriptor> versionToEngineDescriptor = new HashMap<>();
        for (EngineDescriptor validEngine : validEngines) {
            versionToEngineDescriptor.put(validEngine.getAgency() + " " + validEngine.getVersion(), validEngine);
        }
        return Observable.from(libMap.entrySet())
                .flatMap(entry -> {
                    final Map<String, List<String>> configsByAgency =
                            loadConfigsFromDir(entry.getKey(), cxt.getConfigPath());

                    return Observable.from(configsByAgency.entrySet())
                            .map(configEntry -> {
                                String name = Optional.ofNullable(entry.getValue()
                                        .getProperty(configEntry.getKey()))
                                        .orElse(configEntry.getKey());
                                // The display name is the descriptor's name when one matches
                                // "filter version", otherwise the property value, otherwise the
                                // filter itself; toName then appends the version in parentheses.
                                EngineDescriptor customEngineDescriptor =
                                        versionToEngineDescriptor.get(configEntry.getKey() + " " + entry.getKey());
                                if (customEngineDescriptor != null) {
                                    name = customEngineDescriptor.getName();
                                }
                                return EngineData.builder()
                                        .setVersion(entry.getKey())
                                        .setFilter(configEntry.getKey())
                                        .setName(toName(name, entry.getKey()))
                                        .setConfigs(configEntry.getValue()).build();
                            });
                })
                .filter(engineData -> !(engineData == null ||
                        engineData.getConfigs() == null || engineData.getConfigs().isEmpty()))
                .filter(engine -> {
                    if (!Libs.isP21Email(DynamicContext.getEmail())) {
                        return validEngines.stream()
                                .anyMatch(validEngine ->
                                        validEngine.getVersion().equals(engine.getVersion()) &&
                                                validEngine.getAgency().equals(engine.getFilter())
                                );
                    } else {
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    // All configs in the "custom" folder are keyed under UNKNOWN, so every engine gets the same
    // custom list minus the names it already has. For example, configs [a.xml, b.xml] and custom
    // [b.xml, c.xml] give customConfigs [c.xml]. Configs pass through a HashSet, so duplicates are
    // dropped and their order is not kept.
    private static Observable<EngineData> loadCustomConfigs(Observable<EngineData> oEngineData, ConfigContext cxt) {
        if (!cxt.isLoadCustom()) {
            return oEngineData;
        }

        final Map<String, List<String>> configsByAgency =
                loadConfigsFromDir("custom", cxt.getConfigPath());

        return oEngineData.map(engineData -> {
            Set<String> configs = new HashSet<>(engineData.getConfigs());
            List<String> customConfigs =
                    CollectionUtils.emptyIfNull(configsByAgency.get(UNKNOWN))
                            .stream()
                            .filter(custom -> !configs.contains(custom))
                            .collect(Collectors.toList());

            return EngineData.builder()
                    .setFilter(engineData.getFilter())
                    .setName(engineData.getName())
                    .setConfigs(new ArrayList<>(configs))
                    .setCustomConfigs(customConfigs)
                    .setVersion(engineData.getVersion())
                    .build();

        });
    }

    // Parses the base name of each XML file in configPath/engineVersion and returns file names
    // grouped by the parsed filter. A missing folder gives an empty map. For example, a.xml and
    // b.xml parsed with filter "FDA" give {"FDA": [a.xml, b.xml]}.
    private static Map<String, List<String>> loadConfigsFromDir(final String engineVersion, String configPath) {
        final List<StandardDef> standards = StreamSupport.stream(
                children(new File(configPath, engineVersion)).spliterator(), false)
                .filter(input -> input != null && "xml".equalsIgnoreCase(FilenameUtils.getExtension(input.getName())))
                .map(input -> {
                    final StandardDef.Builder builder = StandardDef.builder();
                    Parser.parse(FilenameUtils.getBaseName(input.getName()),
                            event -> builder
                                    .withStandard(event.getStandard())
                                    .withFilter("custom".equals(engineVersion) ? UNKNOWN : StringUtils.defaultIfBlank(event.getFilter(), UNKNOWN))
                                    .withVersion(event.getVersion())
                                    .withPath(input)
                    );
                    return builder.build();
                })
                .collect(Collectors.toList());

        final Map<String, List<String>> result = Maps.newHashMap();
        for (StandardDef standard : standards) {
            // A filter seen for the first time gets a new list; later files with the same filter
            // are appended in listing order.
            List<String> configs = result.computeIfAbsent(standard.getFilter(), k -> Lists.newArrayList());
            configs.add(standard.getPath().getName());
        }
        return result;
    }

    // Each non-hidden folder under configPath/data is one dictionary, except a folder named CDISC
    // (any case), whose entries each become a dictionary. Versions are its non-hidden subfolders,
    // and dictionaries with no versions are dropped. The list is built when this method is called,
    // and only its emission happens on the io scheduler.
    private static Observable<DictionaryData> getDictionaryDataFromDir(String configPath, boolean customOnly) {
        Iterable<File> topFolders = children(new File(configPath, "data"));
        return Observable.from(StreamSupport.stream(topFolders.spliterator(), false)
                .filter(Objects::nonNull)
                .filter(File::isDirectory)
                .filter(input -> !input.getName().startsWith("."))
                .flatMap((input -> {
                            if ("CDISC".equalsIgnoreCase(input.getName())) {
                                Iterable<File> cdiscFolders = children(input);
                                return StreamSupport.stream(cdiscFolders.spliterator(), false);
                            }
                            return Stream.of(input);
                        })

                )
                .map(input -> DictionaryData.builder()
                        .setName(input.getName())
                        .setPath(input.getAbsolutePath())
                        .setVersions(loadDictionaryVersions(input))
                        .build())
                .filter(input -> {
                    boolean keep = true;
                    // In custom-only mode, a dictionary whose own folder holds any file with an
                    // "etag" extension (any case) is left out.
                    if (customOnly) {
                        Iterable<File> customFiles = children(new File(input.getPath()));
                        keep = StreamSupport.stream(customFiles.spliterator(), false)
                                .filter(Objects::nonNull)
                                .map((f) -> FilenameUtils.getExtension(f.getName()))
                                .noneMatch("etag"::equalsIgnoreCase);
                    }
                    if (keep && input.getVersions() != null && !input.getVersions().isEmpty()) {
                        return true;
                    }
                    return false;
                })
                .collect(Collectors.toList()))
                .subscribeOn(Schedulers.io());
    }

    // Returns the names of non-hidden subfolders in listFiles order, without sorting.
    private static List<String> loadDictionaryVersions(File input) {
        Iterable<File> files = children(input);
        return StreamSupport.stream(files.spliterator(), false)
                .filter(Objects::nonNull)
                .filter(File::isDirectory)
                .map(File::getName)
                .filter(name -> !name.startsWith("."))
                .collect(Collectors.toList());
    }

    // Each index engine is matched to a descriptor by id when it has one, otherwise by comparing
    // its name with descriptor versions. When two descriptors share an id or a version, the later
    // one wins. Only XML config file names without "metadata" in any case are kept.
    private static Observable<EngineData> getEngineDataFromS3() {
        Map<Integer, EngineDescriptor> descriptorsById = new HashMap<>();
        Map<String, EngineDescriptor> descriptorsByName = new HashMap<>();
        for (EngineDescriptor descriptor : EngineUtils.getEngineDescriptors()) {
            descriptorsById.put(descriptor.getId(), descriptor);
            descriptorsByName.put(descriptor.getVersion(), descriptor);
        }

        return S3Loader.getResources()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .map(resources -> resources.orElseGet(ResourcesData::new))
                .map(ResourcesData::getEngines)
                .map(ListUtils::emptyIfNull)
                .flatMap(Observable::from)
                .map(engine -> {
                    EngineDescriptor descriptor = engine.getId() != null
                            ? descriptorsById.get(engine.getId())
                            : descriptorsByName.get(engine.getName());
                    // An engine without a descriptor is left out as a null item, which the callers drop.
                    if (descriptor == null) {
                        return null;
                    }
                    List<ResourcesData.FileResource> configs = ListUtils.emptyIfNull(engine.getConfigs());
                    return EngineData.builder()
                            .setName(toName(descriptor))
                            .setFilter(descriptor.getAgency())
                            .setVersion(descriptor.getVersion())
                            .setConfigs(configs.stream()
                                    .map(ResourcesData.FileResource::getFileName)
                                    .filter(file -> "xml".equalsIgnoreCase(FilenameUtils.getExtension(file)))
                                    .filter(file -> !Strings.CS.contains(file.toLowerCase(), "metadata"))
                                    .collect(Collectors.toList()))
                            .build();
                });
    }

    private static String toName(EngineDescriptor descriptor) {
        return toName(descriptor.getName(), descriptor.getVersion());
    }

    // For example, ("Engine", "2204") gives "Engine (2204)".
    private static String toName(String name, String version) {
        return String.format("%s (%s)", name, version);
    }

    // LOINC keeps only versions matching LOINC_VERSION, sorted ascending. "CDISC/Define-XML"
    // always gets the single version "latest". Every other dictionary's versions are parsed as ISO
    // dates and sorted newest first. For example, "2020-12-18", "2022-06-24" and "2021-03-26" with
    // a limit of 2 give ["2022-06-24", "2021-03-26"].
    private static Observable<DictionaryData> getDictionaryDataFromS3(ConfigContext ctx) {
        if (ctx.isCTS3DownloadASkipped()) {
            return Observable.empty();
        }
        return S3Loader.getResources()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .map(resources -> resources.orElseGet(ResourcesData::new))
                .map(ResourcesData::getDictionaries)
                .map(ListUtils::emptyIfNull)
                .flatMap(Observable::from)
                .map(dictionary -> {
                    Stream<String> versions;
                    if (Objects.equals("LOINC", dictionary.getName())) {
                        versions = ListUtils.emptyIfNull(dictionary.getVersions())
                                .stream()
                                .map(ResourcesData.VersionResource::getName)
                                .filter(version -> LOINC_VERSION.matcher(version).matches())
                                .map(Version::fromString)
                                .sorted(Version::compareTo)
                                .map(Version::toString);
                    } else if (Objects.equals("CDISC/Define-XML", dictionary.getName())) {
                        versions = Stream.of("latest");
                    } else {
                        versions = ListUtils.emptyIfNull(dictionary.getVersions())
                                .stream()
                                .map(ResourcesData.VersionResource::getName)
                                .map(LocalDate::parse)
                                .sorted(Comparator.reverseOrder())
                                .map(LocalDate::toString);
                    }
                    // The cap keeps the first versions in sorted order: the newest ones for dated
                    // dictionaries and the oldest ones for LOINC.
                    if (ctx.getLimit() > 0) {
                        versions = versions.limit(ctx.getLimit());
                    }
                    List<String> filteredVersions = versions.collect(Collectors.toList());
                    String name = dictionary.getName();
                    // Drops the part up to the first slash, so "CDISC/SDTM" becomes "SDTM"; a name
                    // without a slash stays whole, since indexOf gives -1.
                    name = name.substring(name.indexOf("/") + 1);
                    return DictionaryData.builder()
                            .setName(name)
                            .setVersions(filteredVersions)
                            .build();
                });
    }

}
