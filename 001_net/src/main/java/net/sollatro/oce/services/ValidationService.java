/*
 * Validates datasets or a single define.xml with the validator engine and writes an Excel report.
 * validate expands folders into files and finds the chosen standard's config in the engine folder.
 * It then adds the terminologies and dictionaries asked for, builds the source and engine options,
 * blocks on the run and writes the report, uploading metrics when asked. The callback supplies the
 * engine folder and version that locate configs and data.
 */
package net.sollatro.oce.services;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import net.belvelor.api.ct.CtUtils;
import net.belvelor.api.model.AbstractSource;
import net.belvelor.api.model.FileSource;
import net.belvelor.api.model.MultiFileSource;
import net.belvelor.api.model.StandardDef;
import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.api.validator.ValidatorMetrics;
import net.belvelor.api.validator.ValidatorOptions;
import net.belvelor.api.validator.ValidatorSource;
import net.belvelor.api.validator.ValidatorUtils;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.FileType;
import net.belvelor.core.model.Version;
import net.belvelor.core.utils.config.Parser;
import net.belvelor.core.utils.jar.JarUtils;
import net.sollatro.drawsome.cdisc.Dictionaries;
import net.sollatro.oce.exceptions.CLIException;
import net.sollatro.oce.exceptions.ValidationExceptions;
import net.sollatro.oce.model.FormatType;
import net.sollatro.oce.model.StandardType;
import net.sollatro.oce.model.Terminologies;
import net.sollatro.oce.model.input.CliParameters;
import net.sollatro.oce.model.input.DelimitedInfo;
import net.sollatro.oce.model.response.DefaultResponse;
import net.sollatro.oce.model.response.Response;
import net.sollatro.oce.model.response.ResponseType;

import org.apache.commons.io.FilenameUtils;

/**
 * Validates datasets or a define.xml and writes the report.
 */
public class ValidationService {
	/**
	 * Folder layout under the engine folder: config/<engine version> and config/custom hold
	 * standard configs, and config/data holds terminologies and dictionaries.
	 */
	private static final String CONFIG_FOLDER = "config";
	private static final String CUSTOM_FOLDER = "custom";
	private static final String DATA_FOLDER = "data";
	/** Setting (or system property) naming the folder the validator engine is loaded from. */
	private static final String MODULES_SETTING = "validator.modules";
	/**
	 * Rule filter used when neither the config name nor the user gives one.
	 */
	private static final String ALL_FILTERS = "ALL";
	private static final String DEFINE_STANDARD = "Define";
	/**
	 * Version recorded for a config given directly by path.
	 */
	private static final String UNKNOWN_VERSION = "unknown";
	/** The files of the dictionaries that are converted before a validation uses them. */
	private static final Map<Dictionaries, Set<String>> CONVERT_FROM = ImmutableMap.of(
			Dictionaries.WHODD_B3, ImmutableSet.of("(?i)^(DD|INA)\\.(csv|txt)$", "(?i)\\.zip$"),
			Dictionaries.SNOMED, ImmutableSet.of("Description_Snapshot", "Concept_Snapshot", "(?i)\\.zip$"));

	private final ExcelService excelService;

	@Inject
	public ValidationService(ExcelService excelService) {
		this.excelService = excelService;
	}

	public Response validate(CliParameters parameters, EngineCallback callback) {
		boolean isDefine = parameters.getStandard().getValue() == StandardType.DEFINE
				|| parameters.getSourceFormat().getValue() == FormatType.DEFINE;
		// A source that is a folder expands to its files, so a mix of files and folders flattens
		// into one list.
		List<File> files = parameters.getSources().getValue().stream()
				.map(File::new)
				.flatMap(ValidationService::listFiles)
				.collect(Collectors.toList());
		File configFolder = new File(callback.getEngineFolder(), CONFIG_FOLDER);
		// The standard is resolved even in define mode, so a matching config must exist; only its
		// name is replaced afterwards.
		StandardDef standard = findStandard(parameters, configFolder, callback.getEngineVersion());
		if (isDefine) {
			// a define.xml is validated as the standard "Define"; its config names the define standard
			standard = StandardDef.builder().withStandard(DEFINE_STANDARD).withVersion(standard.getVersion())
					.withFilter(standard.getFilter()).withPath(standard.getPath()).build();
		}
		List<StandardDef> standards = new ArrayList<>();
		standards.add(standard);
		// The main standard comes first, followed by the dictionaries.
		standards.addAll(getDictionaries(parameters, new File(configFolder, DATA_FOLDER), callback));

		AbstractSource validated;
		// A define file gives the validator its metadata. In define mode it is replaced by the
		// first source, which is then both validated and passed as the define; any other sources
		// are left out.
		FileSource define = parameters.getDefineFile().isPresent() ? new FileSource(parameters.getDefineFile().getValue(), FileType.DEFINE) : null;
		if (isDefine) {
			validated = define = new FileSource(files.get(0), FileType.DEFINE);
		} else {
			DelimitedInfo delimited = parameters.getDelimitedInfo();
			FileType sourceType = parameters.getSourceFormat().orElse(FormatType.XPT).getFileType();
			validated = new MultiFileSource("sources", files, sourceType,
					delimited.getDelimiter().getValue(), delimited.getQualifier().getValue(), parameters.getEncoding().getValue());
		}
		ValidatorSource source = new ValidatorSource(validated);
		// Boolean.TRUE.equals makes an absent or null flag count as false.
		ValidatorOptions.Builder builder = ValidatorOptions.builder()
				.withVersion(callback.getEngineVersion())
				.withModulesPath(getModulesPath())
				.withEnhancedSas(Boolean.TRUE.equals(parameters.isUseEnhancedSas().getValue()))
				.withRuleMetrics(Boolean.TRUE.equals(parameters.isGenerateRuleMetrics().getValue()))
				.withAutoDisplayDomainKeys(Boolean.TRUE.equals(parameters.isAutoDisplayDomainKeys().getValue()))
				.withStandard(standard)
				.withStandards(standards)
				.withConfig(standard.getPath().getAbsolutePath())
				.withDefine(define)
				.withDefineStandard(isDefine ? standard.getPath().getAbsolutePath() : null)
				.withReport(new File(parameters.getReport().orElse(defaultReportName())))
				.withUserId(DynamicContext.getUserId())
				.withAnonymousId(DynamicContext.getAnonymousId())
				.withApplicationVersion(DynamicContext.getApplicationVersion());
		if (parameters.getNumberOfThreads().isPresent()) {
			builder.withThreadCount(parameters.getNumberOfThreads().getValue());
		}
		ValidatorOptions options = builder.build();

		ValidatorMetrics metrics = ValidatorUtils.validate(source, options, callback).toBlocking().single();
		// The report uses the filter of the resolved config, which may come from the config's file
		// name rather than from the option.
		ValidatorUtils.generateReport(metrics, standard.getFilter());
		// Metrics are uploaded only when the option is explicitly true.
		if (Boolean.TRUE.equals(parameters.isUpload().getValue())) {
			ValidatorUtils.uploadMetrics(source);
		}
		// The response carries the absolute report path, which defaults to a timestamped file in
		// the working directory.
		return new DefaultResponse(ResponseType.VALIDATE, options.getReport().getAbsolutePath());
	}

	/** A folder stands for the files in it. */
	private static Stream<File> listFiles(File source) {
		// listFiles returns null for anything that is not a readable folder, so a plain file
		// passes through as it is. For a folder, only its direct files count and subfolders are
		// skipped, sorted by path. For example, folder in holding b.xpt, a.xpt and sub gives
		// in/a.xpt, in/b.xpt.
		File[] children = source.listFiles(File::isFile);
		return children == null ? Stream.of(source) : Arrays.stream(children).sorted();
	}

	/**
	 * The config of the standard, version and rule filter asked for: the latest that matches among the
	 * engine's configs and the custom ones of the engine folder (named like "SDTM-IG 3.3 (FDA).xml"). A
	 * standard version that names a config file takes that file, as a custom standard of unknown version.
	 */
	private static StandardDef findStandard(CliParameters parameters, File configFolder, String engineVersion) {
		StandardType type = parameters.getStandard().getValue();
		String version = parameters.getStandardVersion().getValue();
		String filter = parameters.getRuleFilter().getValue();
		// A version that names an existing file skips the lookup. The name comes from the standard
		// option or the file's base name (rules.xml gives rules), and the filter is the given one
		// or ALL.
		if (version != null && new File(version).isFile()) {
			File config = new File(version);
			return StandardDef.builder()
					.withStandard(type != null ? type.name() : FilenameUtils.getBaseName(config.getName()))
					.withVersion(UNKNOWN_VERSION)
					.withFilter(filter != null ? filter : ALL_FILTERS)
					.withPath(config)
					.build();
		}
		if (type == null) {
			throw new CLIException(ValidationExceptions.INVALID_OPTION, "No standard given: use --standard.");
		}
		List<StandardDef> matches = new ArrayList<>();
		// Engine configs are scanned before custom ones; a missing folder makes listFiles return
		// null and is skipped.
		for (File folder : new File[]{new File(configFolder, engineVersion), new File(configFolder, CUSTOM_FOLDER)}) {
			File[] configs = folder.listFiles(file -> file.isFile() && "xml".equalsIgnoreCase(FilenameUtils.getExtension(file.getName())));
			for (File config : configs == null ? new File[0] : configs) {
				StandardDef.Builder builder = StandardDef.builder().withPath(config);
				// The standard, version and filter come from the parsed base name. A name without
				// a filter takes the user's filter, else ALL, so a given filter always matches
				// such a config.
				Parser.parse(FilenameUtils.getBaseName(config.getName()), event -> builder
						.withStandard(event.getStandard())
						.withVersion(event.getVersion())
						.withFilter(event.getFilter() != null ? event.getFilter() : filter != null ? filter : ALL_FILTERS));
				StandardDef def = builder.build();
				// Standard names match by prefix after normalizing, so SDTM-IG becomes SDTMIG and
				// matches a type named SDTM. The version must be exactly equal, while the filter
				// ignores case.
				if (normalize(def.getStandard()).startsWith(type.name())
						&& (version == null || version.equals(def.getVersion()))
						&& (filter == null || filter.equalsIgnoreCase(def.getFilter()))) {
					matches.add(def);
				}
			}
		}
		// The highest version by Version.fromString wins, with a missing version counting as 0. On
		// a tie Stream.max keeps the first one found, so the engine folder beats custom.
		return matches.stream()
				.max(Comparator.comparing((StandardDef def) -> Version.fromString(Objects.toString(def.getVersion(), "0"))))
				.orElseThrow(() -> new CLIException(ValidationExceptions.INVALID_OPTION, String.format(
						"No configuration of %s%s%s in %s: download it with --download-configuration.", type,
						version != null ? " " + version : "", filter != null ? " (" + filter + ")" : "",
						new File(configFolder, engineVersion))));
	}

	private static String normalize(String name) {
		// Keeps only ASCII letters and digits, upper-cased, so sdtm-ig gives SDTMIG; null becomes
		// empty.
		return name == null ? "" : name.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
	}

	/**
	 * The terminologies and dictionaries given, from the engine folder's data folder, each converted
	 * first where it needs to be.
	 */
	private static List<StandardDef> getDictionaries(CliParameters parameters, File dataFolder, EngineCallback callback) {
		List<StandardDef> dictionaries = new ArrayList<>();
		// Only entries with a version given are added, and each points at data/<name>/<version>.
		for (Terminologies terminology : Terminologies.values()) {
			Optional.ofNullable(parameters.getTerminology(terminology).getValue()).ifPresent(version -> {
				String name = terminology.getDictionaryName();
				dictionaries.add(StandardDef.builder()
						.withStandard(name.substring(name.indexOf('/') + 1) + " CT")
						.withVersion(version)
						.withPath(new File(new File(dataFolder, name), version))
						.build());
			});
		}
		for (Dictionaries dictionary : Dictionaries.values()) {
			Optional.ofNullable(parameters.getDictionary(dictionary).getValue()).ifPresent(version ->
					dictionaries.add(CtUtils.convert(StandardDef.builder()
							.withStandard(dictionary.getDisplayName())
							.withVersion(version)
							.withPath(new File(new File(dataFolder, dictionary.getDisplayName()), version))
							.withConvertFrom(CONVERT_FROM.getOrDefault(dictionary, ImmutableSet.of()))
							.build(), callback)));
		}
		return dictionaries;
	}

	private static Path getModulesPath() {
		// ConfigFactory.load lays system properties over the application config, so
		// -Dvalidator.modules takes precedence. Without the setting, the engine is loaded from
		// "modules" under the application path.
		Config settings = ConfigFactory.load();
		return settings.hasPath(MODULES_SETTING)
				? Paths.get(settings.getString(MODULES_SETTING))
				: JarUtils.getAppPath(ValidationService.class).toPath().resolve("modules");
	}

	private static String defaultReportName() {
		// Uses local time to the second, relative to the working directory, so runs started in the
		// same second get the same name.
		return "validation-report-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".xlsx";
	}
}
