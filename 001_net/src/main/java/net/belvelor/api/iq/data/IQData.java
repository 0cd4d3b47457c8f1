/*
 * Collects pass, fail or undetermined statuses for a validator setup into one immutable IQData
 * record. A caller sets options and a callback on Builder, then build() runs through
 * MetricsCollector's advice, which reaches buildBody via BuildAroundClosure. buildBody defers
 * every check until subscription. It then combines engine conformance, per-standard document eTag
 * and integrity checks, the config document check, dictionary presence from DictionaryUsage, the
 * CLI eTag compared to the package version, OS support and S3 health. A standard filter equal to
 * CDISC forces the dictionary and engine statuses to PASSED.
 */
package net.belvelor.api.iq.data;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import net.belvelor.api.ct.CtUtils;
import net.belvelor.api.model.Agency;
import net.belvelor.api.model.StandardDef;
import net.belvelor.api.monitor.metrics.MetricsCollector;
import net.belvelor.api.validator.ValidatorOptions;
import net.belvelor.aws.api.model.EngineConformance;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.integrity.FileIntegrityProvider;
import net.belvelor.core.integrity.FileIntegrityProviderBuilder;
import net.belvelor.core.model.CoreNames;
import net.belvelor.core.model.EngineDescriptor;
import net.belvelor.core.utils.OSUtils;
import net.belvelor.core.utils.hash.HashUtils;
import net.belvelor.engine.EngineUtils;
import net.belvelor.utils.S3Loader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Single;

/**
 * Lombok makes a package-private constructor taking every non-static field in declaration order,
 * plus a getter for each, so buildBody's constructor call must match the field order below.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
public class IQData {

    /**
     * Mutable and unsynchronized; options and callback stay null until set, and buildBody
     * dereferences both, so set them before subscribing to build()'s result.
     */
    public static class Builder {
        /**
         * Used both as the S3 key under the root and as the local file name of the CLI eTag.
         */
        private static final String CLI_ETAG_NAME = ".p21-client-latest.eTag";

        ValidatorOptions options;
        EngineCallback callback;
        /**
         * Shared by every build() call; assigned once by the static initializer below.
         */
        private static JoinPoint.StaticPart buildStaticPart;

        static {
            initJoinPoints();
        }

        public Builder withOptions(ValidatorOptions options) {
            this.options = options;
            return this;
        }

        public Builder withCallback(EngineCallback callback) {
            this.callback = callback;
            return this;
        }

        // runs buildBody through the metrics aspect
        public Observable<IQData> build() {
            JoinPoint thisJoinPoint = Factory.makeJP(buildStaticPart, this, this);
            MetricsCollector collector = MetricsCollector.aspectOf();
            // Index order is what BuildAroundClosure.run reads back: builder first, join point
            // second.
            Object[] closureState = new Object[] {this, thisJoinPoint};
            return collector.iqDataBuildPointcut(new BuildAroundClosure(closureState).linkClosureAndJoinPoint(69648));
        }

        /**
         * Returns FAILED only when the standard filter equals the CDISC agency name; any other
         * filter, including null, gives PASSED.
         */
        static IQStatus isStableEngine(ValidatorOptions options) {
            return Objects.equals(options.getStandard().getFilter(), Agency.CDISC.name()) ? IQStatus.FAILED : IQStatus.PASSED;
        }

        /**
         * Prefers a freshly downloaded eTag and falls back to the file in the working directory;
         * PASSED only when the package implementation version equals the trimmed eTag, so a
         * missing manifest version or an unreadable file yields FAILED.
         */
        static IQStatus isCompatibleCLI() {
            String eTag = null;
            try {
                eTag = downloadToFileAndGetCLIeTag().toBlocking().value();
            } catch (URISyntaxException e) {
                LOGGER.warn("Cannot download CLI eTag.", e);
            }

            try {
                String version = net.belvelor.api.iq.data.IQData.class.getPackage().getImplementationVersion();

                // Null here means the code-source URI could not be converted or S3 had no object.
                if (eTag == null) {
                    eTag = FileUtils.readFileToString(Paths.get("./" + CLI_ETAG_NAME).toFile(), StandardCharsets.UTF_8);
                }
                return Objects.equals(version, eTag.trim()) ? IQStatus.PASSED : IQStatus.FAILED;
            } catch (IOException e) {
                LOGGER.warn("CLI eTag not found");
                return IQStatus.FAILED;
            }
        }

        /**
         * Writes the downloaded eTag beside the code source location, marked dos:hidden when
         * OSUtils.isMicrosoft(), and emits its text; a failed write is only logged, and an absent
         * object emits null.
         */
        private static Single<String> downloadToFileAndGetCLIeTag() throws URISyntaxException {
            Path cli = Paths.get(IQData.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path cliEtag = cli.resolveSibling(CLI_ETAG_NAME);

            return S3Loader.getFromS3(S3Loader.getS3Root() + "/" + CLI_ETAG_NAME)
                    .map(res -> {
                        if (res.isPresent()) {
                            byte[] bytes = res.get();
                            try {
                                Files.write(cliEtag, bytes);
                                if (OSUtils.isMicrosoft())
                                    Files.setAttribute(cliEtag, "dos:hidden", true);
                            } catch (IOException e) {
                                LOGGER.warn("Failed to write CLI eTag", e);
                            }
                            return new String(bytes, StandardCharsets.UTF_8);
                        }
                        return null;
                    });
        }

        /**
         * Checks the callback's engine version against the versions listed for the standard
         * filter. Example: filter F mapped to [2.1, 2.2] with callback version 2.2 gives PASSED,
         * unless an embedded descriptor with version 2.2 is expired, which gives FAILED. Null
         * conformance, a blank filter, or no listed versions give UNDETERMINED.
         */
        final IQStatus isCompatibleEngine(EngineConformance engineConformance) {
            if (engineConformance != null) {
                Map<String, List<String>> engines = engineConformance.getEngines();

                String filter = this.options.getStandard().getFilter();
                if (StringUtils.isBlank(filter)) {
                    return IQStatus.UNDETERMINED;
                }

                List<String> compatibleVersions = engines.get(filter);
                if (compatibleVersions != null && !compatibleVersions.isEmpty()) {
                    // an expired local copy of this engine is never compatible
                    List<EngineDescriptor> descriptors = EngineUtils.getEngineDescriptors();
                    for (EngineDescriptor embeddedEngine : descriptors) {
                        if (IQData.isSameEngine(callback, embeddedEngine)) {
                            if (IQData.isEngineExpired(embeddedEngine)) {
                                return IQStatus.FAILED;
                            }
                        }
                    }

                    return compatibleVersions.contains(callback.getEngineVersion()) ? IQStatus.PASSED : IQStatus.FAILED;
                }
            }

            return IQStatus.UNDETERMINED;
        }

        /**
         * Deferred so the checks, including the network and file reads, run on each subscription
         * rather than when build() is called.
         */
        static final Observable buildBody(Builder builder, JoinPoint thisJoinPoint) {
            return Observable.defer(
                    () -> {
                        LOGGER.info("Start IQ check ...");
                        // dictionary requirements depend on the selected standard
                        DictionaryUsage usage = new DictionaryUsage(builder);

                        // Only failing paths are added, so an empty list means no integrity check
                        // failed.
                        List<Pair<String, IQStatus>> integrityCheck = Lists.newArrayList();

                        EngineConformance engineConformance = EngineUtils.getEngineConformance();

                        // unique list of Documents (just in case multiple Standards from one Agency have same dir)
                        Set<String> documents = Sets.newHashSet();

                        FileIntegrityProvider provider = FileIntegrityProviderBuilder.builder().build();

                        // Starts from the conformance result; a missing eTag file or a custom
                        // config below can only lower it to FAILED.
                        IQStatus compatibleEngine = builder.isCompatibleEngine(engineConformance);

                        for (StandardDef standard : builder.options.getStandards()) {
                            // Names are matched case-insensitively; dictionary standards only set
                            // their dictionary status and skip the document checks.
                            if (Strings.CI.contains(standard.getStandard(), "meddra")) {
                                if (CtUtils.dictionaryHasExpectedFiles(standard.getPath(), standard.convertFrom())) {
                                    usage.configuredMedDRA = IQStatus.PASSED;
                                }
                                continue;
                            }
                            if (Strings.CI.contains(standard.getStandard(), "snomed")) {
                                if (CtUtils.hasConvertedSnomedDictionary(standard.getPath())) {
                                    usage.configuredSNOMED = IQStatus.PASSED;
                                }
                                continue;
                            }
                            // check isn't applicable for WHODD
                            if (!CoreNames.WHODD.getValue().equalsIgnoreCase(standard.getStandard())) {

                                File document = HashUtils.getDocumentFileFromDir(standard.getPath());
                                // A path seen before is skipped, so a shared document is checked
                                // and reported once.
                                if (!documents.contains(document.getAbsolutePath())) {
                                    // A document without its eTag file marks the engine
                                    // incompatible instead of adding an integrity entry.
                                    if (!HashUtils.toETagFile(document).exists()) {
                                        compatibleEngine = IQStatus.FAILED;
                                    } else if (!HashUtils.checkFileIntegrity(document, provider)) {
                                        LOGGER.debug("Failed dictionary integrity check for {}", document.getAbsolutePath());
                                        integrityCheck.add(ImmutablePair.of(document.getAbsolutePath(), IQStatus.FAILED));
                                    }
                                }
                                documents.add(document.getAbsolutePath());
                            }
                        }
                        // The config's document is always checked, independently of the standards
                        // loop and its dedup set.
                        File document = HashUtils.getDocumentFileFromDir(new File(builder.options.getConfig()));
                        // A config whose document sits in a directory named custom fails engine
                        // compatibility and skips its integrity check.
                        if (FilenameUtils.getName(document.getParent()).equals("custom")) {
                            LOGGER.debug("Custom config being used: {}", document.getAbsolutePath());
                            compatibleEngine = IQStatus.FAILED;
                        } else if (!HashUtils.checkFileIntegrity(document, provider)) {
                            LOGGER.debug("Failed standard integrity check for {}", document.getAbsolutePath());
                            integrityCheck.add(ImmutablePair.of(document.getAbsolutePath(), IQStatus.FAILED));
                        }
                        // True when the filter equals CDISC; then MedDRA, SNOMED and engine
                        // statuses are reported PASSED whatever was found.
                        boolean skipDictionary = isStableEngine(builder.options) != IQStatus.PASSED;
                        // Arguments follow the field order of IQData; isStableEngine's result
                        // fills experimentalEngine.
                        return Observable.just(new IQData(
                                skipDictionary ? IQStatus.PASSED : usage.configuredMedDRA,
                                skipDictionary ? IQStatus.PASSED : usage.configuredSNOMED,
                                skipDictionary ? IQStatus.PASSED : compatibleEngine,
                                isCompatibleCLI(),
                                isStableEngine(builder.options),
                                OSUtils.isSupportedOS() ? IQStatus.PASSED : IQStatus.FAILED,
                                S3Loader.isHealthy() ? IQStatus.PASSED : IQStatus.FAILED,
                                integrityCheck,
                                OSUtils.getOSVersion(),
                                builder.callback.getEngineVersion()));
                    });
        }

        /**
         * Builds the static join-point description of Builder.build, a method execution returning
         * rx.Observable, which every build() call reuses.
         */
        private static void initJoinPoints() {
            Factory factory = new Factory("IQData.java", Builder.class);
            buildStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "build", "net.belvelor.api.iq.data.IQData$Builder", "", "", "",
                            "rx.Observable"), 141);
        }
    }


    /**
     * False when the callback reports no version, so an unversioned engine is never treated as
     * expired.
     */
    private static boolean isSameEngine(EngineCallback callback, EngineDescriptor engine) {
        final String myEngine = callback.getEngineVersion();
        return (myEngine != null && myEngine.equals(engine.getVersion()));
    }

    /**
     * Expired only when a date exists and lies strictly before now; no date means never expiring.
     */
    private static boolean isEngineExpired(EngineDescriptor engine) {
        LocalDateTime expirationDate = engine.getExpirationDate();
        return (expirationDate != null && expirationDate.isBefore(LocalDateTime.now())) ? true : false;
    }

    static final Logger LOGGER = LoggerFactory.getLogger(IQData.class);
    private final IQStatus configuredMedDRA;
    private final IQStatus configuredSNOMED;
    private final IQStatus compatibleEngine;
    private final IQStatus compatibleCli;
    private final IQStatus experimentalEngine;
    private final IQStatus supportedOS;
    /**
     * PASSED when S3Loader reports healthy at build time.
     */
    private final IQStatus webServicesConnected;
    /**
     * Holds only FAILED entries, keyed by absolute document path.
     */
    private final List<Pair<String, IQStatus>> fileIntegrity;
    private final String osVersion;
    private final String engineVersion;

    /**
     * Each call yields an independent Builder with no options or callback set.
     */
    public static Builder builder() {
        return new Builder();
    }
}
