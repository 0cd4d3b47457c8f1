/*
 * Validates a define.xml file and writes the results as a report, either from main or as a
 * library. runValidation reads positional paths, builds a second DefineValidator holding the
 * define, terminology, config and standard, runs schema checks, and runs content checks only when
 * the schema passes. Progress events and report options come from the instance that runValidation
 * is called on, while the validation state lives in the new instance it returns. The schema
 * validator, content validator and message transformer are created on first use and given this
 * instance. Content validation reads the define through getDefine, so the define must be set
 * first.
 */
package org.ixrovo.define.validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import net.sollatro.define.models.Study;

import org.ixrovo.clinicaltrialsminer.EventDispatcher;
import org.ixrovo.clinicaltrialsminer.MinerListener;
import org.ixrovo.define.models.validator.Config;
import org.ixrovo.define.models.validator.DefaultConfig;
import org.ixrovo.define.models.validator.DefaultTerminology;
import org.ixrovo.define.models.validator.Define;
import org.ixrovo.define.models.validator.Issue;
import org.ixrovo.define.models.validator.Standard;
import org.ixrovo.define.models.validator.Terminology;
import org.ixrovo.define.validator.content.ContentValidator;
import org.ixrovo.define.validator.reporting.MessageTransformer;
import org.ixrovo.define.validator.resources.ResourceManager;
import org.ixrovo.define.validator.schema.SchemaValidator;
import org.ixrovo.define.validator.util.DefaultStandardLookup;
import org.ixrovo.validator.ConfigOptions;
import org.ixrovo.validator.ReportOptions;
import org.ixrovo.validator.Validator;
import org.ixrovo.validator.data.InternalEntityDetails;
import org.ixrovo.validator.model.EntityDetails;
import org.ixrovo.validator.model.Message;
import org.ixrovo.validator.model.SimpleMetrics;
import org.ixrovo.validator.report.Reporter;
import org.ixrovo.validator.report.ReporterFactory;
import org.ixrovo.validator.settings.ConfigurationManager;
import org.ixrovo.validator.settings.ConfigurationParser;
import org.ixrovo.validator.settings.XmlConfigurationParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

public class DefineValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefineValidator.class);

    public static void main(String[] args) {
        new DefineValidator().runValidation(args);
    }

    /*
     * Instance Members & Methods
     */

    // ------- Instance Members -------

    private EventDispatcher dispatcher = new EventDispatcher();
    private Define define;
    /**
     * Null unless passed to the constructor; runValidation then creates Excel report options for
     * the given report location, with overwrite switched on.
     */
    private ReportOptions reportOptions;
    private MessageTransformer messageTransformer;
    private SchemaValidator schemaValidator;
    private ContentValidator contentValidator;
    private Config config;
    private Terminology terminology;
    private Standard standard;
    /**
     * Created by getResourceManager on first use. Its resource root anchors the config, and the
     * content validator unpacks validation resources through it.
     */
    private ResourceManager manager;

    // ------- Instance Methods -------
    // ------- Instance Constructor Methods -------

    public DefineValidator() {
    }

    /**
     * Supplies report options that runValidation uses instead of its default Excel report.
     */
    public DefineValidator(ReportOptions options) {
        this.reportOptions = options;
    }

    // ------- Instance Configuration Methods -------

    public DefineValidator runValidation(String[] args) {

        try {
            LOGGER.debug("Begin define validation process, get ready...");
            // Progress is reported as step n of 4: start, schema pass, content pass and report
            // generation.
            dispatcher.fireTaskStart("Beginning Validation", 1L, 4L);

            //Get First 4 commands for validator
            String define = args[0], config = args[1], standardRoot = args[2], reportLocation = args[3];

            //Get controlled terminologies as string array
            String[] controlledTerminology;
            // Arguments are the define path, config path, standard root and report location, then
            // one or two terminologies. With six or more arguments, args[4] and args[5] are taken
            // and any further ones are ignored; with exactly five, only args[4] is taken.
            if (args.length > 5) {
                controlledTerminology = new String[2];
                controlledTerminology[0] = args[4];
                controlledTerminology[1] = args[5];
            } else controlledTerminology = new String[] {args[4]};

            LOGGER.debug("Prepare define validator...");

            //Setup Define Validator
            DefineValidator validator = new DefineValidator()
                    .setDefine(define)
                    .setControlledTerminology(controlledTerminology);
            // The config source is resolved against the resource root of the new validator's
            // resource manager, which is created by that call.
            validator.setConfig(new DefaultConfig()
                    .setSource(config)
                    .setRoot(validator.getResourceManager().getResourceRoot()));
            validator.setStandard(new DefaultStandardLookup().setConfigRoot(standardRoot)
                    .setDefine(define)
                    .apply("", ""));
            // getMessageTransformer returns one cached instance, so this reference sees the
            // messages from both passes. The content count is the total minus schemaCount; for
            // example, 12 messages after 5 from the schema pass gives 7.
            MessageTransformer transformer = validator.getMessageTransformer();

            //Run Define Schema Validation Check
            LOGGER.debug("Running schema checks...");
            dispatcher.fireTaskIncrement("Validating " + define + "...", 2L, 4L);
            // Content checks run only when validateSchema returns true; cleaning and reporting
            // happen in both cases.
            if (validator.validateSchema()) {

                //Get Schema Message Count
                int schemaCount = transformer.getGeneratedMessages().size();
                LOGGER.debug("Schema validation finished, yay!");
                LOGGER.debug("Schema validation generated "+ schemaCount +" messages in total.");

                LOGGER.debug("Running content checks...");
                dispatcher.fireTaskIncrement("Validating " + define + "...", 3L, 4L);

                //Run Define Content Checks
                validator.validateContent();

                LOGGER.debug("Content checks finished, hooray!");
                LOGGER.debug("Content validation generated "+ (transformer.getGeneratedMessages().size() - schemaCount) +" messages in total.");

            } else {
                LOGGER.debug("Schema Validation failed! Oh No!");
            }

            //Clean messages
            LOGGER.debug("Begin message cleaning...");
            // Cleaning runs here so the counts logged below are final; getMessages cleans once
            // more before returning.
            transformer.cleanMessages();
            LOGGER.debug("Message cleaning finished! On the home stretch...");

            if (transformer.getGeneratedMessages().size() == 0) {
                LOGGER.warn("The define validator generated 0 messages. Possible but unlikely.");
            } else {
                LOGGER.debug("After cleaning, generated "+ transformer.getGeneratedMessages().size() +" messages in total.");
            }

            //Get Generated Validation Messages
            List<Issue> issues = validator.getMessages();
            // Each Issue is copied field by field into a report Message, and every named variable
            // value is copied with it.
            List<Message> messages = new ArrayList<>();
            for (Issue issue : issues) {
                Message message = new Message(issue.getID(),issue.getCategory(),issue.getMessage(),issue.getDescription(),issue.getType(),issue.getSeverity(),issue.getEntityDetails(),issue.getRecordDetails());
                for (String variable : issue.getVariables()) {
                    message.setValueOf(variable,issue.getValueOf(variable));
                }
                messages.add(message);
            }

            dispatcher.fireTaskCompleted("Generating Report...", 4L, 4L);

            //Create EntityDetails for report generation
            SimpleMetrics metrics = new SimpleMetrics();
            // The define is declared as a metadata entity named by its file name without
            // extension, with the full path kept alongside; for example, study/define.xml becomes
            // define.
            EntityDetails details = new InternalEntityDetails(EntityDetails.Reference.Metadata, FilenameUtils.getBaseName(define), define);
            metrics.addEntity(details);

            //Check if ReportOptions exist, if not, create new report options
            if (reportOptions == null) {
                reportOptions = new ReportOptions(reportLocation);
                reportOptions.setOverwrite(true);
                reportOptions.setType(ReportOptions.Type.Excel);
            }
            LOGGER.debug("Report Type is '{}'.", reportOptions.getType().toString());

            //Create Report configuration options, parser, manager, and reporter
            ConfigOptions configOptions = new ConfigOptions(config).setDefine(define);
            ConfigurationParser parser = new XmlConfigurationParser(new File(configOptions.getConfig()), null, configOptions.getProperties());
            ConfigurationManager manager = new ConfigurationManager(null, configOptions.getProperties());
            parser.parse(manager);
            Reporter reporter = ReporterFactory.newReporter(reportOptions, configOptions, Validator.Format.Hierarchical, manager.getMessages());

            //Declare reporter entity, write generated messages to report, and close reporter
            reporter.declare(details);
            LOGGER.debug("Writing Messages...");
            reporter.write(messages);
            LOGGER.debug("Writing Messages Completed!");
            LOGGER.debug("Closing reporter...");
            reporter.close();
            LOGGER.debug("Reporter closed!");
            LOGGER.debug("Define validation process complete! That was fun!");

            // Returns the inner validator, not this one, so callers read messages, standard and
            // config from it.
            return validator;
        } catch (Exception ignore) {
            // The logged terminologies mirror how they were read: two joined with a comma when
            // more than five arguments were given, otherwise args[4] alone.
            LOGGER.error(String.format("Validation failed with following parameters and exception: Define Path: '%s'," +
                                               "Config Path: '%s'," +
                                               "Standard Root: '%s'," +
                                               "Report Path: '%s'," +
                                               "Terminologies: '%s'.",
                    args[0],
                    args[1],
                    args[2],
                    args[3],
                    args.length > 5 ? StringUtils.join(new String[] {args[4], args[5]}, ", ") : args[4]), ignore);
        }
        // Reached only when an exception was caught above.
        return null;
    }

    /**
     * Set define.xml for validation
     *
     * @param define The intended define.xml for validation
     */

    public DefineValidator setDefine(final Define define) {
        this.define = define;
        return this;
    }

    /**
     * Set define.xml for validation
     *
     * @param source The intended path for define.xml for validation
     */

    public DefineValidator setDefine(final String source) {
        // A missing file is only logged and the validator is returned; define keeps its earlier
        // value, which may be null.
        try {
            setDefine(new FileInputStream(source));
            // The path becomes the define's id, because the stream overload called first sets
            // none.
            define.setid(source);
            return this;
        } catch (FileNotFoundException e) {
            LOGGER.error("Could not find specified define.xml '{}'.", source, e);
            return this;
        }
    }

    /**
     * Set define.xml for validation
     *
     * @param source The intended InputStream for define.xml for validation
     */
    public DefineValidator setDefine(final InputStream source) {
        // Builds a Define from the stream without setting an id.
        this.define = new Define(source);
        return this;
    }

    /**
     * Set define.xml for validation
     *
     * @param source The intended InputSource for define.xml for validation
     */
    public DefineValidator setDefine(final InputSource source) {
        this.define = new Define(source);
        // The id is the InputSource system id, which is null when none was set on the source.
        this.define.setid(source.getSystemId());
        return this;
    }

    /**
     * Return already set define.xml for validation
     *
     * @return define The intended define.xml for validation
     */

    public Define getDefine() {
        return this.define;
    }

    public DefineValidator setConfig(final Config config) {
        this.config = config;
        return this;
    }

    public DefineValidator setStandard(final Standard standard) {
        this.standard = standard;
        return this;
    }

    public Standard getStandard() {
        return this.standard;
    }

    public Config getConfig() {
        return this.config;
    }

    public DefineValidator setTerminology(final Terminology terminology) {
        this.terminology = terminology;
        return this;
    }

    public DefineValidator setControlledTerminology(String[] controlledTerminology) {
        // Replaces any Terminology set before with a DefaultTerminology over the one or two given
        // names.
        this.terminology = new DefaultTerminology(controlledTerminology);
        return this;
    }

    /**
     * Runs the schema validations on define.xml.
     */
    public boolean validateSchema() {
        // Created once and reused; its boolean result decides in runValidation whether content
        // checks follow.
        if (this.schemaValidator == null) {
            this.schemaValidator = new SchemaValidator(this);
        }
        return this.schemaValidator.validate();
    }

    /**
     * Runs the content validation on define.xml.
     */
    public void validateContent() {
        // The first call creates the ContentValidator, whose constructor unpacks validation
        // resources. validate then runs the XPath rules and, unless the document is fatal, the
        // model rules on the parsed study.
        this.getContentValidator().validate();
    }

    /**
     * The given study replaces any earlier one, and only the model rules run, without the XPath
     * pass.
     */
    public void validateStudy(final Study study) {
        this.getContentValidator().setStudy(study);
        this.getContentValidator().validateStudy();
    }

    /**
     * Returns all messages from both schema and content validation.
     *
     * @return Messages from scheme and content validation
     */
    public List<Issue> getMessages() {
        // Every call cleans again before returning, so reading messages between passes also cleans
        // them.
        this.getMessageTransformer().cleanMessages();
        return this.getMessageTransformer().getGeneratedMessages();
    }

    /**
     * Returns message transformer for outside operation.
     *
     * @return message transformer for outside operation
     */
    public MessageTransformer getMessageTransformer() {
        if (this.messageTransformer == null) {
            this.messageTransformer = new MessageTransformer(this);
        }
        return this.messageTransformer;
    }


    /**
     * If called before getMessageTransformer, this replaces the instance that would otherwise be
     * created lazily for this validator.
     */
    public DefineValidator setMessageTransformer(MessageTransformer transformer) {
        this.messageTransformer = transformer;
        return this;
    }

    /**
     * Returns terminology standards for outside operation.
     *
     * @return terminology standards for outside operation
     */
    public Terminology getTerminology() {
        return this.terminology;
    }

    /**
     * Returns content validator for outside operation.
     *
     * @return content validator for outside operation
     */
    public ContentValidator getContentValidator() {
        // The setter is private, so the content validator is always this lazily created one.
        if (this.contentValidator == null)
            setContentValidator(new ContentValidator(this));
        return this.contentValidator;
    }

    public ResourceManager getResourceManager() {
        // Created lazily and cached, so the config root and the content validator share one
        // manager.
        if (this.manager == null) {
            this.manager = new ResourceManager();
        }
        return this.manager;
    }

    public DefineValidator addGeneratorListener(final MinerListener listener) {
        // Listeners hear the start, increment and completed events that runValidation fires on
        // this instance's dispatcher, not on the inner validator's.
        this.dispatcher.add(listener);
        return this;
    }

    /**
     * Sets content validator
     *
     * @param contentValidator Content validator
     */
    private void setContentValidator(ContentValidator contentValidator) {
        this.contentValidator = contentValidator;
    }
}
