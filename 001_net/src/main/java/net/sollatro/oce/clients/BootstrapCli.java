/*
 * Runs one job per invocation: run parses the parameters, picks a request type, checks the
 * sources, creates the engine folder, configures the shared services and run context, builds a
 * callback that prints progress, then hands the job to a service or handles the two configuration
 * jobs itself. The response goes to out as JSON; exit code 1 means invalid input, an ERROR
 * response or an exception.
 */
package net.sollatro.oce.clients;

import com.google.common.collect.ImmutableMap;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.belvelor.api.model.data.CommunityConfigData;
import net.belvelor.api.model.data.ResourcesData;
import net.belvelor.api.monitor.context.DynamicContext;
import net.belvelor.config.ConfigContext;
import net.belvelor.config.ConfigUtils;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.Version;
import net.belvelor.core.utils.BootstrapFileUtils;
import net.belvelor.utils.Libs;
import net.belvelor.utils.S3Loader;
import net.sollatro.drawsome.cdisc.Dictionaries;
import net.sollatro.oce.events.Reporter;
import net.sollatro.oce.events.StateEvent;
import net.sollatro.oce.exceptions.CLIException;
import net.sollatro.oce.exceptions.ValidationExceptions;
import net.sollatro.oce.model.FormatType;
import net.sollatro.oce.model.Terminologies;
import net.sollatro.oce.model.community.CommunityListConfig;
import net.sollatro.oce.model.input.CliParameters;
import net.sollatro.oce.model.input.DefaultCliParameters;
import net.sollatro.oce.model.input.Input;
import net.sollatro.oce.model.request.RequestType;
import net.sollatro.oce.model.response.DefaultResponse;
import net.sollatro.oce.model.response.Response;
import net.sollatro.oce.model.response.ResponseType;
import net.sollatro.oce.services.ConverterService;
import net.sollatro.oce.services.DefineService;
import net.sollatro.oce.services.JsonService;
import net.sollatro.oce.services.ValidationService;
import net.sollatro.oce.utils.Resources;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The command-line client: reads the parameters, starts the services, runs the job they ask for and
 * prints its response as JSON on the standard output. Progress goes to the error stream.
 */
public class BootstrapCli {
	/**
	 * The engine folder holds config/<engine version> for configurations and
	 * config/data/<dictionary>/<version> for dictionaries.
	 */
	private static final String CONFIG_FOLDER = "config";
	private static final String DATA_FOLDER = "data";
	private static final String LATEST = "latest";
	private static final Logger LOGGER = LoggerFactory.getLogger(BootstrapCli.class);

	private final DefineService defineService;
	private final ConverterService converterService;
	private final ValidationService validationService;
	private final JsonService jsonService;
	/**
	 * Not final so withStreams can replace them; swap them before run, since run and the progress
	 * callback read them while the job runs.
	 */
	private PrintStream out = System.out;
	private PrintStream err = System.err;

	public BootstrapCli(DefineService defineService, ConverterService converterService, ValidationService validationService,
						JsonService jsonService) {
		this.defineService = defineService;
		this.converterService = converterService;
		this.validationService = validationService;
		this.jsonService = jsonService;
	}

	/**
	 * Sends the output and the messages elsewhere than the standard streams.
	 */
	public BootstrapCli withStreams(PrintStream out, PrintStream err) {
		this.out = out;
		this.err = err;
		return this;
	}

	/**
	 * Runs the CLI.
	 *
	 * @param args command-line arguments
	 * @return exit code: 0 when the job succeeded
	 */
	public int run(String... args) {
		CliParameters parameters;
		try {
			// Parsing comes first, so an unknown option fails with exit 1 even when --help is also
			// given.
			parameters = DefaultCliParameters.parse(args, jsonService);
		} catch (CLIException e) {
			err.println(e.getMessage());
			return 1;
		}
		// No arguments at all prints the help with exit 0 instead of starting a validation without
		// a source.
		if (args.length == 0 || parameters.help()) {
			help();
			return 0;
		}
		parameters.trace();
		// Enterprise options only produce this warning; the job still runs as if they were absent.
		if (parameters.getEnterpriseInfo().isGiven() || parameters.forceEnterprise().isPresent()) {
			err.println("Enterprise options (project, study, data package, group, source cleanup, force enterprise) "
					+ "need an enterprise server; there is none here, they are ignored.");
		}
		RequestType type = getRequestType(parameters);
		try {
			// Sources are checked before any folder is created or service started, so a bad path
			// fails without touching disk.
			checkSources(type, parameters);
			// Default engine folder: .oce in the user's home directory.
			File engineFolder = parameters.getEngineFolder().orElse(new File(System.getProperty("user.home"), ".oce"));
			BootstrapFileUtils.forceMkdir(engineFolder);
			start(parameters, engineFolder);
			// Built after start has configured the services; it carries the resolved engine
			// version and folder to every job.
			EngineCallback callback = newCallback(parameters, engineFolder);
			Response response = dispatch(type, parameters, callback);
			out.println(jsonService.toJson(response));
			// A job can report failure through an ERROR response without throwing; that response
			// still prints as JSON but exits with 1.
			return response.getType() == ResponseType.ERROR ? 1 : 0;
		} catch (CLIException e) {
			// A CLIException prints only its message on err; no JSON reaches out.
			err.println(e.getMessage());
			return 1;
		} catch (Exception e) {
			// Other failures still give a JSON error on out with the deepest cause's message, or
			// e's own when getRootCause returns null; String.valueOf writes "null" for a missing
			// message.
			Throwable root = ExceptionUtils.getRootCause(e);
			out.println(jsonService.toJson(DefaultResponse.error(String.valueOf((root == null ? e : root).getMessage()))));
			LOGGER.debug("The job failed", e);
			return 1;
		}
	}

	/**
	 * Prints the options.
	 */
	private void help() {
		out.println("Usage: java -cp <classpath> net.sollatro.oce.Main [options]");
		out.println("Jobs: --list-configuration; --download-configuration; --standard with --source (validation);");
		out.println("  --output-format " + FormatType.DEFINE + " (define.xml from an Excel spec); --output-format " + FormatType.SPEC
				+ " (spec from datasets, or from a define.xml with --source-format " + FormatType.DEFINE + ");");
		out.println("  any other --output-format (dataset conversion).");
		// A failure while printing the option table is reported on err; help still returns and the
		// exit code stays 0.
		try {
			DefaultCliParameters.printHelp(out);
		} catch (IOException e) {
			err.println(e.getMessage());
		}
	}

	/**
	 * Picks the job by precedence: list-configuration, then download-configuration, then the
	 * output format. For example --output-format SPEC --source-format DEFINE gives IMPORT_SPEC,
	 * --output-format XPT gives CONVERT, no output format gives VALIDATE, and --list-configuration
	 * wins even when combined with an output format.
	 */
	private static RequestType getRequestType(CliParameters parameters) {
		// Boolean.TRUE.equals treats a null value as false, such as a flag set to null in the
		// process config.
		if (Boolean.TRUE.equals(parameters.listConfiguration().getValue())) {
			return RequestType.LIST_CONFIGURATION;
		}
		if (Boolean.TRUE.equals(parameters.downloadConfig().getValue())) {
			return RequestType.DOWNLOAD_CONFIGURATION;
		}
		FormatType output = parameters.getOutputFormat().getValue();
		if (output == FormatType.DEFINE) {
			return RequestType.GENERATE_DEFINE;
		}
		if (output == FormatType.SPEC) {
			return parameters.getSourceFormat().getValue() == FormatType.DEFINE ? RequestType.IMPORT_SPEC : RequestType.CREATE_SPEC;
		}
		if (output != null) {
			return RequestType.CONVERT;
		}
		return RequestType.VALIDATE;
	}

	/**
	 * Every job except the two configuration ones needs at least one source, and each must exist
	 * on disk; the first missing one ends the run with INVALID_SOURCE.
	 */
	private static void checkSources(RequestType type, CliParameters parameters) {
		if (type == RequestType.LIST_CONFIGURATION || type == RequestType.DOWNLOAD_CONFIGURATION) {
			return;
		}
		Input<List<String>> sources = parameters.getSources();
		// An absent option, a null value and an empty list all count as no source.
		if (!sources.isPresent() || sources.getValue() == null || sources.getValue().isEmpty()) {
			throw new CLIException(ValidationExceptions.MISSING_SOURCE, "No source given: use --source <file>.");
		}
		for (String source : sources.getValue()) {
			if (!new File(source).exists()) {
				throw new CLIException(ValidationExceptions.INVALID_SOURCE, "Source does not exist: " + source);
			}
		}
	}

	/**
	 * Configures the services (bucket, resources CDN, analytics, metrics) and the context of the run.
	 */
	private void start(CliParameters parameters, File engineFolder) {
		// The three run-specific keys override whatever ConfigFactory.load supplies; system.online
		// is false unless --online is true. ImmutableMap.of rejects null values, and all three
		// here are non-null.
		Config config = ConfigFactory.parseMap(ImmutableMap.of(
				"engine.folder", engineFolder.getAbsolutePath(),
				"system.online", Boolean.TRUE.equals(parameters.isOnline().getValue()),
				"user.agent", "oce/" + Resources.BUILD_VERSION))
				.withFallback(ConfigFactory.load());
		// The bucket clients are set up from this merged config before the callback is built and
		// the job runs.
		S3Loader.loadClients(config);
		DynamicContext.setUserId(parameters.getUserId().getValue());
		// Without --anonymous-id a fresh random UUID is used, so the id differs on every run.
		DynamicContext.setAnonymousId(parameters.getAnonymousId().orElse(UUID.randomUUID().toString()));
		DynamicContext.setApplicationVersion(parameters.getApplicationVersion().orElse(Resources.BUILD_VERSION));
		DynamicContext.setStartTime();
	}

	private EngineCallback newCallback(CliParameters parameters, File engineFolder) {
		// An unknown engine version ends the run here (LibBootstrapException).
		String engineVersion = Libs.getEngineVersion(parameters.getEngineVersion().getValue()).getEngine();
		// Progress goes to err so that out holds only the JSON response; each event prints as
		// origin -> destination (position).
		Reporter reporter = event -> err.println(event);
		// The anonymous Builder supplies getThis so its fluent setters return it; the built
		// callback turns each tell into a StateEvent for the reporter.
		return new EngineCallback.Builder() {
			@Override
			protected EngineCallback.Builder getThis() {
				return this;
			}

			@Override
			public EngineCallback build() {
				return new EngineCallback(this) {
					@Override
					public void tell(String origin, String destination, long pos) {
						reporter.report(new StateEvent(origin, destination, pos));
					}
				};
			}
		}.setEngineVersion(engineVersion).setEngineFolder(engineFolder).build();
	}

	private Response dispatch(RequestType type, CliParameters parameters, EngineCallback callback) throws IOException {
		switch (type) {
			case LIST_CONFIGURATION:
				return listConfiguration(callback);
			case DOWNLOAD_CONFIGURATION:
				return downloadConfiguration(parameters, callback);
			case GENERATE_DEFINE:
				return defineService.generateDefine(parameters, callback);
			case CREATE_SPEC:
				return defineService.createSpec(parameters, callback);
			case IMPORT_SPEC:
				return defineService.importSpec(parameters, callback);
			case CONVERT:
				return converterService.convert(parameters, callback);
			default:
				return validationService.validate(parameters, callback);
		}
	}

	/**
	 * Lists the engines, configurations and dictionaries: those of the bucket, and the ones on disk when
	 * the bucket cannot be reached; custom ones from the engine folder always.
	 */
	private Response listConfiguration(EngineCallback callback) {
		CommunityListConfig request = new CommunityListConfig();
		request.setEngineVersion(callback.getEngineVersion());
		request.setEngineFolder(callback.getEngineFolder());
		// Configurations on disk are looked for under engineFolder/config, the folder
		// downloadConfiguration fills.
		ConfigContext context = ConfigContext.builder()
				.withEnginePath(request.getEngineFolder().getAbsolutePath())
				.withConfigPath(new File(request.getEngineFolder(), CONFIG_FOLDER).getAbsolutePath())
				.withLoadFromDir(!S3Loader.isHealthy())
				.withLoadCustom(true)
				.withCallback(callback)
				.build();
		// Blocks until the listing is emitted; single fails when the observable emits nothing or
		// more than one item.
		CommunityConfigData data = ConfigUtils.getCommunityResources(context).toBlocking().single();
		return new DefaultResponse(ResponseType.LIST_CONFIGURATION, data);
	}

	/**
	 * Downloads the engine's libs.properties, its configurations and the dictionaries that the options
	 * name (the latest of each dictionary of the bucket when none is named) into the engine folder.
	 */
	private Response downloadConfiguration(CliParameters parameters, EngineCallback callback) throws IOException {
		// Unlike listing, downloading has no disk fallback; this IllegalStateException reaches
		// run's generic catch and becomes a JSON error with exit 1.
		if (!S3Loader.isHealthy()) {
			throw new IllegalStateException("The configuration service cannot be reached.");
		}
		String engineVersion = callback.getEngineVersion();
		File engineFolder = callback.getEngineFolder();
		File configFolder = new File(new File(engineFolder, CONFIG_FOLDER), engineVersion);
		// --clean removes only config/<engine version>, before any download; dictionaries under
		// config/data are kept.
		if (Boolean.TRUE.equals(parameters.isClean().getValue())) {
			FileUtils.deleteDirectory(configFolder);
		}
		// Each await blocks, so the properties, the configurations and then each dictionary
		// download one after another.
		Libs.saveEngineProperties(engineVersion).await();
		// downloadConfig keeps only the folder part of the file it is given.
		ConfigUtils.downloadConfig(new File(configFolder, "."), callback).await();

		// Insertion ordered: terminologies first, then dictionaries, in enum order; a later put
		// under the same name replaces the version but keeps the position.
		Map<String, String> dictionaries = new LinkedHashMap<>();
		for (Terminologies terminology : Terminologies.values()) {
			if (parameters.getTerminology(terminology).isPresent()) {
				dictionaries.put(terminology.getDictionaryName(), parameters.getTerminology(terminology).getValue());
			}
		}
		for (Dictionaries dictionary : Dictionaries.values()) {
			if (parameters.getDictionary(dictionary).isPresent()) {
				dictionaries.put(dictionary.getDisplayName(), parameters.getDictionary(dictionary).getValue());
			}
		}
		// Only when no terminology or dictionary option was given is every dictionary of the
		// bucket fetched, each at the latest version; a null dictionary list fetches none.
		if (dictionaries.isEmpty()) {
			ResourcesData resources = S3Loader.getResources().toBlocking().value().orElseGet(ResourcesData::new);
			for (ResourcesData.DictionaryResource dictionary : resources.getDictionaries() == null
					? new ArrayList<ResourcesData.DictionaryResource>() : resources.getDictionaries()) {
				dictionaries.put(dictionary.getName(), LATEST);
			}
		}
		File dataFolder = new File(new File(engineFolder, CONFIG_FOLDER), DATA_FOLDER);
		for (Map.Entry<String, String> dictionary : dictionaries.entrySet()) {
			String version = dictionary.getValue();
			// "latest" in any case, such as LATEST, resolves to the highest version the bucket
			// lists, compared with Version rather than as strings; an empty list ends the job with
			// an IllegalStateException.
			if (LATEST.equalsIgnoreCase(version)) {
				version = ConfigUtils.getDictionaryVersions(dictionary.getKey()).stream()
						.max((a, b) -> Version.fromString(a).compareTo(Version.fromString(b)))
						.orElseThrow(() -> new IllegalStateException("No version of " + dictionary.getKey() + " to download."));
			}
			// The name may contain a slash, so CDISC/SDTM at version 1.0 lands in
			// config/data/CDISC/SDTM/1.0 and is fetched as CDISC/SDTM/1.0.
			File destination = new File(new File(dataFolder, dictionary.getKey()), version);
			callback.tell(dictionary.getKey() + " " + version, destination.getPath(), 0);
			ConfigUtils.downloadDictionary(destination, dictionary.getKey() + "/" + version).await();
		}

		// The result names the engine version, the absolute engine folder and every file now under
		// it.
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("engine", engineVersion);
		result.put("folder", engineFolder.getAbsolutePath());
		result.put("files", listFiles(engineFolder.toPath()));
		return new DefaultResponse(ResponseType.DOWNLOAD_CONFIGURATION, result);
	}

	/**
	 * Lists every regular file under folder relative to it, with / as separator on every platform,
	 * sorted, skipping files whose own name starts with a dot; files inside a dot-named folder are
	 * still listed. For example folder/config/data/X/1.0/a.txt becomes config/data/X/1.0/a.txt.
	 */
	private static List<String> listFiles(Path folder) throws IOException {
		// Files.walk keeps directories open until the stream is closed, hence try-with-resources.
		try (Stream<Path> files = Files.walk(folder)) {
			return files.filter(Files::isRegularFile)
					.filter(file -> !file.getFileName().toString().startsWith("."))
					.map(file -> folder.relativize(file).toString().replace(File.separatorChar, '/'))
					.sorted()
					.collect(Collectors.toList());
		}
	}
}
