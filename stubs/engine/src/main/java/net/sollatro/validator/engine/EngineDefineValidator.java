/*
 * Stand-in for the maker's validator engine (not served), found by Validators as the
 * DefineValidator service of the engine module. Not the maker's code.
 */
package net.sollatro.validator.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelParser;
import net.sollatro.drawsome.odm.models.AbstractElement;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.validator.api.DefineValidator;
import net.sollatro.validator.api.Validation;
import net.sollatro.validator.api.events.ValidationEvent;
import net.sollatro.validator.api.model.CancellationToken;
import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.DataDetails;
import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationOptions;
import net.sollatro.validator.data.InternalDataDetails;
import net.sollatro.validator.data.InternalEntityDetails;

/**
 * Validates a define.xml, read through the project's ODM reader, against the rules of the first
 * config: each rule names element kinds (e.g. ItemDef) and an attribute that each such element must
 * hold with a value.
 */
public final class EngineDefineValidator implements DefineValidator {

    @Override
    public boolean supportsFeature(String key) {
        return false;
    }

    @Override
    public Validation prepare(SourceOptions source, ConfigOptions config, ValidationOptions options,
                              ExecutorService service) {
        return new DefineValidation(source, config, service);
    }

    private static final class DefineValidation extends EngineValidation {
        private final SourceOptions define;
        private final ConfigOptions config;
        private final Map<String, Integer> elementCounts = new HashMap<>();
        private final List<Diagnostic> found = new ArrayList<>();
        private List<Rule> rules;

        DefineValidation(SourceOptions define, ConfigOptions config, ExecutorService service) {
            super(SourceDetails.Reference.Metadata, service);
            this.define = define;
            this.config = config;
        }

        @Override
        protected void validate(CancellationToken ct) throws Exception {
            rules = RuleConfig.read(config.getConfigs().get(0));
            templates(rules);
            event(ValidationEvent.Type.Processing, ValidationEvent.State.Start, EngineRuleMetrics.GLOBAL, 0, 1);
            String name = define.getName() != null ? define.getName() : new File(define.getSource()).getName();
            InternalEntityDetails details = new InternalEntityDetails(name, define.getSource());
            OdmDocument document;
            try (InputStream in = Files.newInputStream(Paths.get(define.getSource()))) {
                document = DefaultOdmModelParser.newInstance().parseXml(in).getOdmDocument();
                if (document == null) {
                    throw new OdmException("The root element is not ODM");
                }
            } catch (OdmException | IOException ex) {
                reject(details, ex);
                return;
            }
            checkCancelled(ct);
            check(document);
            report(found);
            details.setProperty(SourceDetails.Property.Records, elementCounts.values().stream().mapToInt(Integer::intValue).sum());
            sources.add(details);
            complete(details);
            event(ValidationEvent.Type.Processing, ValidationEvent.State.Stop, EngineRuleMetrics.GLOBAL, 1, 1);
        }

        /** Checks the element and, depth first, every element below it. */
        private void check(AbstractElement element) {
            String kind = element.getElementName();
            int index = elementCounts.merge(kind, 1, Integer::sum);
            for (Rule rule : rules) {
                if (rule.names(kind)) {
                    metrics.addDomain(kind);
                    Object value = element.hasProperty(rule.getVariable()) ? element.getObject(rule.getVariable()) : null;
                    boolean failed = value == null || value.toString().trim().isEmpty();
                    metrics.count(kind, rule, value != null, failed, 0);
                    if (failed) {
                        Object oid = element.hasProperty("OID") ? element.getObject("OID") : null;
                        found.add(new EngineDiagnostic(rule, rule.getMessage(), kind,
                                new InternalEntityDetails(kind, define.getSource()),
                                new InternalDataDetails(index, oid == null ? kind : oid.toString(), DataDetails.Info.Data),
                                rule.getVariable(), ""));
                    }
                }
            }
            element.getChildElements().forEach(this::check);
        }
    }
}
