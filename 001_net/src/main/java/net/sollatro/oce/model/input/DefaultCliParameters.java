/*
 * Registers every option once in a static table, then serves each parse from it: a joptsimple
 * parser is built from the table, the options present are read into a map, a process config's JSON
 * values go in first and command-line values overwrite them. The getters look names up in that map
 * and wrap them in Input, so an option absent from both sources gives an empty Input. The same
 * table checks JSON keys, prints the help and guides serialization.
 */
package net.sollatro.oce.model.input;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.ValueConverter;
import joptsimple.util.EnumConverter;

import net.sollatro.drawsome.cdisc.Dictionaries;
import net.sollatro.oce.exceptions.CLIException;
import net.sollatro.oce.exceptions.ValidationExceptions;
import net.sollatro.oce.model.CharsetConverter;
import net.sollatro.oce.model.DefineVersion;
import net.sollatro.oce.model.DefineVersionValueConverter;
import net.sollatro.oce.model.FormatType;
import net.sollatro.oce.model.ReportType;
import net.sollatro.oce.model.StandardFamily;
import net.sollatro.oce.model.StandardType;
import net.sollatro.oce.model.Terminologies;
import net.sollatro.oce.services.JsonService;

/**
 * The CLI's parameters, one option per {@link CliParameters} getter, read from the command line and, with
 * --process-config, from a JSON object keyed by the same option names (command-line values win).
 */
public final class DefaultCliParameters implements CliParameters {

	/**
	 * Insertion ordered and filled only by the static block, so parser definition, option reading
	 * and the check of JSON keys all use this one set in registration order.
	 */
	private static final Map<String, Option> OPTIONS = new LinkedHashMap<>();

	static {
		flag("help", "Show this help.");
		flag("trace", "Print the parameters the run uses.");
		file("process-config", "JSON file with the parameters, keyed by option name.");
		file("engine-folder", "Folder of the engine: configurations, dictionaries, downloaded files.");
		text("engine", "Engine version.");
		// A List type is not a Class, so this option takes comma-separated values: --source
		// a.xpt,b.xpt --source c.xpt gives [a.xpt, b.xpt, c.xpt].
		add("source", "Source file(s), comma separated or repeated.", new TypeToken<List<String>>() { }.getType(), null);
		add("source-format", "Format of the sources.", FormatType.class, enumConverter(FormatType.class));
		add("encoding", "Encoding of the sources.", Charset.class, new CharsetConverter());
		text("delimiter", "Delimiter of DELIMITED sources.");
		text("qualifier", "Text qualifier of DELIMITED sources.");
		file("define", "define.xml of the sources.");
		add("standard", "Standard to validate against.", StandardType.class, enumConverter(StandardType.class));
		text("standard-version", "Version of the standard.");
		text("rule-filter", "Rule filter (agency), e.g. FDA.");
		// One version option per terminology, named by its enum, for example --sdtm-ct.
		for (Terminologies terminology : Terminologies.values()) {
			text(terminology.getOption(), terminology.getDictionaryName() + " terminology version.");
		}
		// Dictionary options are the lowercased display names from dictionaryOption.
		for (Dictionaries dictionary : Dictionaries.values()) {
			text(dictionaryOption(dictionary), dictionary.getDisplayName() + " dictionary version.");
		}
		text("report", "Report file.");
		add("report-type", "Report type.", ReportType.class, enumConverter(ReportType.class));
		// Integer with no converter: joptsimple converts the text itself, and a non-number fails
		// as an OptionException when read.
		add("report-cutoff", "Most issues reported per rule.", Integer.class, null);
		text("output", "Output file or folder.");
		add("output-format", "Output format.", FormatType.class, enumConverter(FormatType.class));
		// parse rejects a define-version that is present but null, whatever its source.
		add("define-version", "Define-XML version: " + DefineVersion.getCLIValues() + ".", DefineVersion.class, new DefineVersionValueConverter());
		add("threads", "Number of threads.", Integer.class, null);
		flag("rule-metrics", "Generate rule metrics.");
		flag("enhanced-sas", "Use the enhanced SAS reader.");
		flag("auto-display-domain-keys", "Show the domain keys in the report.");
		flag("upload", "Upload the validation metrics.");
		flag("list-configuration", "List the engines, configurations and dictionaries.");
		flag("download-configuration", "Download the engine's configurations and dictionaries into the engine folder.");
		flag("clean", "Remove the downloaded configuration before downloading.");
		flag("online", "Trust that the services are reachable (skip the health check).");
		text("user-id", "User id.");
		text("anonymous-id", "Anonymous id.");
		text("application-version", "Version of the calling application.");
		text("project", "Enterprise project.");
		text("study", "Enterprise study.");
		text("data-package", "Enterprise data package.");
		text("group", "Enterprise group.");
		flag("source-cleanup", "Enterprise: remove the sources afterwards.");
		flag("force-enterprise", "Enterprise: run on the enterprise server.");
	}

	private final Map<String, Object> values;

	private DefaultCliParameters(Map<String, Object> values) {
		this.values = values;
	}

	/**
	 * Reads the parameters.
	 *
	 * @throws CLIException for an unknown option or a value that does not convert
	 */
	public static DefaultCliParameters parse(String[] args, JsonService json) {
		Map<String, Object> values = new LinkedHashMap<>();
		OptionSet set;
		try {
			// A fresh parser per call; unknown options and missing arguments fail here.
			set = parser().parse(args);
		} catch (OptionException e) {
			throw new CLIException(ValidationExceptions.INVALID_OPTION, e.getMessage());
		}
		Map<String, Object> given = new LinkedHashMap<>();
		// Only options present on the command line are read, so this map never holds defaults.
		for (Option option : OPTIONS.values()) {
			if (set.has(option.name)) {
				given.put(option.name, option.read(set));
			}
		}
		// JSON values go in first so the command line wins: JSON {"threads": 4} with --threads 8
		// gives 8. A process-config key inside the JSON is stored but never followed, so configs
		// do not chain.
		if (given.containsKey("process-config")) {
			values.putAll(readJson((File) given.get("process-config"), json));
		}
		values.putAll(given);
		DefaultCliParameters parameters = new DefaultCliParameters(values);
		// The check runs on the merged map, so a JSON null for define-version fails the same way
		// as a bad command-line value.
		if (values.containsKey("define-version") && values.get("define-version") == null) {
			throw new CLIException(ValidationExceptions.INVALID_DEFINE_VERSION,
					String.format("Define version must be one of %s.", DefineVersion.getCLIValues()));
		}
		return parameters;
	}

	/**
	 * Every key must be an option name and each value is converted to that option's type; the
	 * first bad key or value ends the run with INVALID_OPTION. Flags keep their JSON value, so
	 * "upload": false stays false, while on the command line presence alone means true.
	 */
	private static Map<String, Object> readJson(File file, JsonService json) {
		Map<String, Object> values = new LinkedHashMap<>();
		JsonNode root;
		try {
			root = json.read(file);
		} catch (IOException e) {
			throw new CLIException(ValidationExceptions.INVALID_OPTION, "Cannot read process config " + file + ": " + e.getMessage());
		}
		// fields() yields nothing for a root that is not an object, which then sets no parameters.
		Iterator<Map.Entry<String, JsonNode>> fields = root.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			Option option = OPTIONS.get(field.getKey());
			if (option == null) {
				throw new CLIException(ValidationExceptions.INVALID_OPTION, "Unknown parameter in process config: " + field.getKey());
			}
			try {
				values.put(option.name, json.convert(field.getValue(), option.type));
			} catch (IllegalArgumentException e) {
				throw new CLIException(ValidationExceptions.INVALID_OPTION,
						String.format("Invalid value for %s in process config: %s", option.name, field.getValue()));
			}
		}
		return values;
	}

	/**
	 * Built anew each call from OPTIONS; used both for parsing and for help.
	 */
	private static OptionParser parser() {
		OptionParser parser = new OptionParser();
		for (Option option : OPTIONS.values()) {
			option.define(parser);
		}
		return parser;
	}

	public static void printHelp(OutputStream out) throws IOException {
		parser().printHelpOn(out);
	}

	/**
	 * Used both to register and to look up dictionary options, so the two always agree on the
	 * lowercased name.
	 */
	public static String dictionaryOption(Dictionaries dictionary) {
		return dictionary.getDisplayName().toLowerCase();
	}

	/**
	 * The cast is unchecked: a stored value of another type surfaces as ClassCastException where
	 * the caller uses it, not here. A present key holding null gives Input.of(null), not an empty
	 * Input.
	 */
	@SuppressWarnings("unchecked")
	private <T> Input<T> get(String name) {
		return values.containsKey(name) ? Input.of((T) values.get(name)) : Input.empty();
	}

	@Override
	public Input<String> getProject() {
		return get("project");
	}

	@Override
	public Input<String> getStudy() {
		return get("study");
	}

	@Override
	public Input<String> getDataPackage() {
		return get("data-package");
	}

	@Override
	public Input<String> getGroup() {
		return get("group");
	}

	@Override
	public Input<Boolean> getSourceCleanup() {
		return get("source-cleanup");
	}

	@Override
	public Input<File> getProcessConfig() {
		return get("process-config");
	}

	@Override
	public Input<File> getEngineFolder() {
		return get("engine-folder");
	}

	@Override
	public Input<List<String>> getSources() {
		return get("source");
	}

	/**
	 * @return the sources when the standard belongs to the family
	 */
	@Override
	public Input<List<String>> getSources(StandardFamily standardFamily) {
		// With --standard SDTM, getSources(SDTM) returns the sources and getSources(ADAM) is
		// empty; DEFINE has no family, so it matches none.
		StandardType standard = getStandard().getValue();
		return standard != null && standard.getFamily() == standardFamily ? getSources() : Input.empty();
	}

	@Override
	public Input<File> getDefineFile() {
		return get("define");
	}

	@Override
	public Input<FormatType> getSourceFormat() {
		return get("source-format");
	}

	@Override
	public Input<StandardType> getStandard() {
		return get("standard");
	}

	@Override
	public Input<String> getStandardVersion() {
		return get("standard-version");
	}

	@Override
	public Input<String> getRuleFilter() {
		return get("rule-filter");
	}

	@Override
	public Input<String> getTerminology(Terminologies terminology) {
		return get(terminology.getOption());
	}

	@Override
	public Input<String> getDictionary(Dictionaries dictionary) {
		return get(dictionaryOption(dictionary));
	}

	@Override
	public Input<String> getReport() {
		return get("report");
	}

	@Override
	public Input<Integer> getReportCutoff() {
		return get("report-cutoff");
	}

	@Override
	public EnterpriseInfo getEnterpriseInfo() {
		// Built anew on each call from the five enterprise options.
		return new EnterpriseInfo(getProject(), getStudy(), getDataPackage(), getGroup(), getSourceCleanup());
	}

	@Override
	public Input<String> getOutput() {
		return get("output");
	}

	@Override
	public Input<FormatType> getOutputFormat() {
		return get("output-format");
	}

	@Override
	public Input<Integer> getNumberOfThreads() {
		return get("threads");
	}

	@Override
	public Input<String> getEngineVersion() {
		return get("engine");
	}

	@Override
	public Input<Charset> getEncoding() {
		return get("encoding");
	}

	@Override
	public Input<DefineVersion> getDefineVersion() {
		return get("define-version");
	}

	@Override
	public Input<Boolean> isGenerateRuleMetrics() {
		return get("rule-metrics");
	}

	@Override
	public Input<Boolean> isUseEnhancedSas() {
		return get("enhanced-sas");
	}

	@Override
	public Input<Boolean> isAutoDisplayDomainKeys() {
		return get("auto-display-domain-keys");
	}

	@Override
	public DelimitedInfo getDelimitedInfo() {
		return new DelimitedInfo(get("delimiter"), get("qualifier"));
	}

	@Override
	public Input<Boolean> forceEnterprise() {
		return get("force-enterprise");
	}

	@Override
	public Input<Boolean> isUpload() {
		return get("upload");
	}

	@Override
	public String report() {
		return getReport().getValue();
	}

	@Override
	public Input<Boolean> listConfiguration() {
		return get("list-configuration");
	}

	@Override
	public Input<Boolean> downloadConfig() {
		return get("download-configuration");
	}

	@Override
	public Input<ReportType> getReportType() {
		return get("report-type");
	}

	@Override
	public boolean help() {
		// True only for a Boolean TRUE; "help": false in the process config leaves help off.
		return Boolean.TRUE.equals(get("help").getValue());
	}

	/**
	 * Prints the parameters on the error stream when --trace is given.
	 */
	@Override
	public void trace() {
		// As with help, "trace": true in the process config also turns it on.
		if (Boolean.TRUE.equals(get("trace").getValue())) {
			System.err.println(serialize());
		}
	}

	@Override
	public Input<Boolean> isClean() {
		return get("clean");
	}

	@Override
	public Input<Boolean> isOnline() {
		return get("online");
	}

	@Override
	public Input<String> getUserId() {
		return get("user-id");
	}

	@Override
	public Input<String> getAnonymousId() {
		return get("anonymous-id");
	}

	@Override
	public Input<String> getApplicationVersion() {
		return get("application-version");
	}

	/**
	 * @return the parameters as a process config JSON
	 */
	@Override
	public String serialize() {
		// Charset, File and DefineVersion become strings, the version by its label; other values,
		// such as enums and lists, go to Jackson as they are, which writes enums by name. The
		// order of values is kept.
		Map<String, Object> plain = new LinkedHashMap<>();
		values.forEach((name, value) -> {
			if (value instanceof DefineVersion) {
				plain.put(name, ((DefineVersion) value).getVersionLabel());
			} else if (value instanceof Charset || value instanceof File) {
				plain.put(name, value.toString());
			} else {
				plain.put(name, value);
			}
		});
		try {
			return new ObjectMapper().writeValueAsString(plain);
		} catch (IOException e) {
			// writeValueAsString declares a checked exception; it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * joptsimple's EnumConverter is abstract, so an empty anonymous subclass is needed to
	 * instantiate it for each enum.
	 */
	private static <E extends Enum<E>> ValueConverter<E> enumConverter(Class<E> type) {
		return new EnumConverter<E>(type) {
		};
	}

	private static void flag(String name, String description) {
		add(name, description, Boolean.class, null);
	}

	private static void text(String name, String description) {
		add(name, description, String.class, null);
	}

	private static void file(String name, String description) {
		add(name, description, File.class, null);
	}

	/**
	 * Keyed by name; a repeated name would replace the earlier option while keeping its original
	 * position.
	 */
	private static void add(String name, String description, Type type, ValueConverter<?> converter) {
		OPTIONS.put(name, new Option(name, description, type, converter));
	}

	/**
	 * One option: a flag for Boolean, a list for List, else one value of its type.
	 */
	private static final class Option {
		private final String name;
		private final String description;
		private final Type type;
		private final ValueConverter<?> converter;

		private Option(String name, String description, Type type, ValueConverter<?> converter) {
			this.name = name;
			this.description = description;
			this.type = type;
			this.converter = converter;
		}

		private void define(OptionParser parser) {
			// Boolean must be tested first: Boolean.class is also a Class and would otherwise take
			// an argument. Flags take no argument at all.
			if (type == Boolean.class) {
				parser.accepts(name, description);
			} else if (type instanceof Class && converter == null) {
				parser.accepts(name, description).withRequiredArg().ofType((Class<?>) type);
			} else if (converter != null) {
				parser.accepts(name, description).withRequiredArg().withValuesConvertedBy(converter);
			} else {
				// Reached only by a non-Class type without converter, which in OPTIONS is the
				// List<String> of --source.
				parser.accepts(name, description).withRequiredArg().withValuesSeparatedBy(',');
			}
		}

		/**
		 * Called only for options that are present, so a flag always reads TRUE; this path never
		 * stores a false flag.
		 */
		private Object read(OptionSet set) {
			if (type == Boolean.class) {
				return Boolean.TRUE;
			}
			try {
				if (type instanceof Class) {
					// valueOf converts the argument now, so conversion errors and an option given
					// twice with a value surface here as OptionException.
					return set.valueOf(name);
				}
				// Repeated options and comma-separated values both add to one list, each element
				// in its string form.
				List<String> list = new ArrayList<>();
				for (Object value : set.valuesOf(name)) {
					list.add(value.toString());
				}
				return list;
			} catch (OptionException e) {
				// The cause's message, when there is one, is appended so the user sees why the
				// value did not convert.
				throw new CLIException(ValidationExceptions.INVALID_OPTION,
						e.getCause() == null ? e.getMessage() : e.getMessage() + ": " + e.getCause().getMessage());
			}
		}
	}
}
