/*
 * Stand-in for the maker's validator engine (not served), found by Validators as the
 * DataValidator service of the engine module. Not the maker's code.
 */
package net.sollatro.validator.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import net.sollatro.validator.api.DataValidator;
import net.sollatro.validator.api.Validation;
import net.sollatro.validator.api.events.ValidationEvent;
import net.sollatro.validator.api.model.CancellationToken;
import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.DataDetails;
import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationOptions;
import net.sollatro.validator.data.DataEntry;
import net.sollatro.validator.data.DataEntryFactory;
import net.sollatro.validator.data.DataRecord;
import net.sollatro.validator.data.DataSource;
import net.sollatro.validator.data.InternalDataDetails;
import net.sollatro.validator.data.InternalEntityDetails;
import net.sollatro.validator.data.InvalidDataException;
import net.sollatro.validator.data.SourceProvider;

/**
 * Validates datasets, read through the project's data sources, against the rules of the first
 * config: each rule names a variable that the datasets it applies to must hold, with a value in
 * every record.
 */
public final class EngineDataValidator implements DataValidator {

    @Override
    public boolean supportsFeature(String key) {
        return false;
    }

    @Override
    public Validation prepare(List<SourceOptions> sources, ConfigOptions config, ValidationOptions options,
                              ExecutorService service) {
        return new DataValidation(sources, config, options == null ? ValidationOptions.builder().build() : options, service);
    }

    private static final class DataValidation extends EngineValidation {
        private final List<SourceOptions> sourceOptions;
        private final ConfigOptions config;
        private final ValidationOptions options;

        DataValidation(List<SourceOptions> sourceOptions, ConfigOptions config, ValidationOptions options,
                       ExecutorService service) {
            super(SourceDetails.Reference.Data, service);
            this.sourceOptions = sourceOptions;
            this.config = config;
            this.options = options;
        }

        @Override
        protected void validate(CancellationToken ct) throws Exception {
            List<Rule> rules = RuleConfig.read(config.getConfigs().get(0));
            templates(rules);
            int total = sourceOptions.size();
            event(ValidationEvent.Type.Processing, ValidationEvent.State.Start, EngineRuleMetrics.GLOBAL, 0, total);
            SourceProvider provider = new SourceProvider(new DataEntryFactory(options));
            provider.add(sourceOptions);
            int done = 0;
            for (SourceOptions source : sourceOptions) {
                checkCancelled(ct);
                validate(provider, source, rules, total);
                event(ValidationEvent.Type.Processing, ValidationEvent.State.Stop, source.getSource(), ++done, total);
            }
            event(ValidationEvent.Type.Processing, ValidationEvent.State.Stop, EngineRuleMetrics.GLOBAL, done, total);
        }

        private void validate(SourceProvider provider, SourceOptions source, List<Rule> allRules, int total) {
            String name = source.getName().toUpperCase();
            List<Rule> rules = allRules.stream().filter(rule -> rule.appliesTo(name)).collect(Collectors.toList());
            List<Diagnostic> found = new ArrayList<>();
            try (DataSource data = provider.getSource(name)) {
                Set<String> variables = data.getVariables();
                SourceDetails details = data.getDetails();
                metrics.addDomain(name);
                for (Rule rule : rules) {
                    if (!variables.contains(rule.getVariable())) {
                        metrics.count(name, rule, false, true, 0);
                        found.add(new EngineDiagnostic(rule, rule.getMessage(), name, details,
                                new InternalDataDetails(-1, name, DataDetails.Info.Data), rule.getVariable(), ""));
                    }
                }
                for (List<DataRecord> records = data.getRecords(); !records.isEmpty(); records = data.getRecords()) {
                    for (DataRecord record : records) {
                        for (Rule rule : rules) {
                            if (variables.contains(rule.getVariable())) {
                                long start = System.nanoTime();
                                DataEntry entry = record.getValue(rule.getVariable());
                                boolean failed = entry == null || !entry.hasValue();
                                metrics.count(name, rule, true, failed, System.nanoTime() - start);
                                if (failed) {
                                    found.add(new EngineDiagnostic(rule, rule.getMessage(), name, details,
                                            new InternalDataDetails(record.getID(), name, DataDetails.Info.Data),
                                            rule.getVariable(), ""));
                                }
                            }
                        }
                        if (found.size() >= BATCH) {
                            report(found);
                        }
                    }
                    event(ValidationEvent.Type.Subprocessing, ValidationEvent.State.InProgress, source.getSource(),
                            data.getRecordCount(), total);
                }
                report(found);
                sources.add(details);
                complete(details);
            } catch (InvalidDataException ex) {
                reject(new InternalEntityDetails(name, source.getSource()), ex);
            }
        }
    }
}
