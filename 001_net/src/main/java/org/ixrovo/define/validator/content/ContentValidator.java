package org.ixrovo.define.validator.content;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.xml.XMLParser;

import org.dom4j.DocumentException;
import org.ixrovo.define.models.validator.Terminology;
import org.ixrovo.define.parsers.xml.XPathEvaluator;
import org.ixrovo.define.parsers.xml.XPathEvaluatorFactory;
import org.ixrovo.define.util.DefaultDefineMetadata;
import org.ixrovo.define.util.DefineMetadata;
import org.ixrovo.define.util.DefineV1Metadata;
import org.ixrovo.define.util.DefineV2Metadata;
import org.ixrovo.define.validator.DefineValidator;
import org.ixrovo.define.validator.content.rules.ModelRules;
import org.ixrovo.define.validator.content.rules.XPathRules;
import org.ixrovo.define.validator.resources.ResourceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds rule methods by reflection on XPathRules and ModelRules and invokes them. The fatal flag
 * decides whether later stages run.
 */
public class ContentValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentValidator.class);

    /*
     * Instance members
     */

    private DefineValidator defineValidator;
    private XPathEvaluator defineDocument;
    private Study defineStudy;
    private boolean isFatal;
    private DefineMetadata defineMetadata;

    /*
     * Instance constructor
     */

    /**
     * Constructs the content validator by given define validator.
     *
     * @param defineValidator Define validator
     */
    public ContentValidator(final DefineValidator defineValidator) {
        this.defineValidator = defineValidator;
        // Unpacking happens at construction, but a failure is only reported when validate runs.
        defineValidator.getResourceManager().unpack(ResourceType.VALIDATION);
    }

    /*
     * Instance methods
     */

    /**
     * Validates content for define.xml.
     */
    public void validate() {

        // A failed unpack is logged, and validation still proceeds.
        if (defineValidator.getResourceManager().isFailed()) {
            LOGGER.error("Resource unpacking failed! validation will probably not succeed or work as expected!");
        }

        try {

            // XPath checks run first. The study is parsed and model rules run only if no check set
            // the fatal flag.
            this.validateWithXPath();

            if (!this.isFatal()) {
                final XMLParser parser = new XMLParser(this.defineDocument.getDocument(), true);
                this.setDefineStudy(parser.parse());
                this.validateStudy();
            }
        } catch (DocumentException parseE) {
            LOGGER.error("Validation failed due to unexpected exception due to document parsing!", parseE);
        }

    }

    /**
     * Runs XPath rule checks, to see if any within xpath criteria fail.
     */
    public void validateWithXPath() {
        // getDeclaredMethods returns methods in no particular order, so rule order is not defined.
        // LinkedHashSet only keeps the order it was given.
        final Set<Method> preChecks = new LinkedHashSet<>();
        final Set<Method> postChecks = new LinkedHashSet<>();
        final XPathRules xPathRules = new XPathRules(this);

        this.filterArrayForRules(xPathRules.getClass().getDeclaredMethods(), preChecks, postChecks);

        for (final Method preCheck : preChecks) {
            try {
                // A failing rule is printed and skipped, so the remaining rules still run.
                preCheck.invoke(xPathRules);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Post-checks are skipped once any pre-check has marked the document fatal.
        if (!this.isFatal()) {
            for (final Method postCheck : postChecks) {
                try {
                    postCheck.invoke(xPathRules);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the content checks for model.
     */
    public void validateStudy() {
        final Set<Method> checks = new LinkedHashSet<>();

        // Falls back to version 2 metadata when getDefineDocument has not set any.
        if (defineMetadata == null)
            defineMetadata = new DefineV2Metadata();
        final ModelRules modelRules = new ModelRules(this);

        // With preChecks null, every annotated rule goes into checks, whatever its isPreCheck
        // value.
        this.filterArrayForRules(modelRules.getClass().getDeclaredMethods(), null, checks);

        for (final Method contentCheck : checks) {
            try {
                contentCheck.invoke(modelRules);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns document for outside operation.
     *
     * @return document for outside operation
     */
    public XPathEvaluator getDefineDocument() {
        if (defineDocument == null) {
            // Computed once and cached. The version read from the define stream also selects the
            // metadata.
            String version = new DefaultDefineMetadata().getDefineVersion(this.defineValidator.getDefine().asInputStream());
            // A null version becomes "" and takes the default branch.
            switch (StringUtils.defaultString(version)) {
                case "1.0.0":
                    defineMetadata = new DefineV1Metadata();
                    defineDocument = XPathEvaluatorFactory.newInstance().define1XPathEvaluator(this.defineValidator.getDefine().asDocument());
                    break;
                case "2.0.0":
                    defineMetadata = new DefineV2Metadata();
                    defineDocument = XPathEvaluatorFactory.newInstance().define2XPathEvaluator(this.defineValidator.getDefine().asDocument());
                    break;
                default:
                    defineMetadata = new DefaultDefineMetadata();
                    // This evaluator is not built from the define document.
                    defineDocument = XPathEvaluatorFactory.newInstance().defaultEvaluator();
                    break;
            }
        }
        return defineDocument;
    }

    public DefineMetadata getDefineMetadata() {
        return defineMetadata;
    }

    /**
     * Returns terminology for outside operation.
     *
     * @return terminology for outside operation
     */
    public Terminology getTerminology() {
        return this.defineValidator.getTerminology();
    }

    /**
     * Returns define validator for outside operation.
     *
     * @return define validator for outside operation
     */
    public DefineValidator getDefineValidator() {
        return this.defineValidator;
    }

    /**
     * Returns defineStudy for outside operation
     *
     * @return defineStudy
     */

    public Study getDefineStudy() { return this.defineStudy; }

    /**
     * Sets defineStudy
     *
     * @param defineStudy Study parsed from the define document
     */
    private void setDefineStudy(Study defineStudy) {
        this.defineStudy = defineStudy;
    }

    /**
     * Returns if document has fatal error for outside operation.
     *
     * @return if document has fatal error for outside operation
     */
    public boolean isFatal() {
        return this.isFatal;
    }

    /**
     * Sets fatal status.
     *
     * @param fatal Fatal status
     */
    public void setFatal(boolean fatal) {
        isFatal = fatal;
    }

    /**
     * Filters validation methods. Methods annotated with a non-blank rule id are sorted into
     * pre-checks or post-checks; when one of the sets is null, all rules go to the other.
     */
    private void filterArrayForRules(final Method[] methods, final Set<Method> preChecks, final Set<Method> postChecks) {
        for (final Method method : methods) {
            // Methods without the annotation, or with a blank id, are not rules.
            if (method.getAnnotation(ValidationRule.class) != null && StringUtils.isNotBlank(method.getAnnotation(ValidationRule.class).id())) {
                // A set that is null sends every rule to the other set. Otherwise isPreCheck picks
                // the set.
                if (preChecks != null && (postChecks == null || method.getAnnotation(ValidationRule.class).isPreCheck())) {
                    preChecks.add(method);
                } else if (postChecks != null && (preChecks == null || !method.getAnnotation(ValidationRule.class).isPreCheck())) {
                    postChecks.add(method);
                }
            }
        }
    }

    /**
     * Sets the study to validate.
     * @param study study for validation
     */
    public void setStudy(Study study) {
        // Replaces any study parsed by validate.
        this.defineStudy = study;
    }
}
