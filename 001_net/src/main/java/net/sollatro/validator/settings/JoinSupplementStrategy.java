package net.sollatro.validator.settings;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sollatro.validator.data.DataEntry;
import net.sollatro.validator.data.DataRecord;
import net.sollatro.validator.data.DataSource;
import net.sollatro.validator.data.DataSupplement;
import net.sollatro.validator.data.InvalidDataException;
import net.sollatro.validator.data.JoinedDataSupplement;
import net.sollatro.validator.util.StringMap;

public class JoinSupplementStrategy implements SupplementStrategy {

    private final List<String> joinVariables;
    
    JoinSupplementStrategy(List<String> joinVariables) {
        this.joinVariables = joinVariables;
    }

    @Override
    public Optional<DataSupplement> createSupplement(DataSource original,
            String prefix, List<SupplementVariable> supplementVariables)
            throws InvalidDataException {
        // process through each record in the dataset and identify which join
        // variable will be used
        try (DataSource copy = original.replicate()) {
            // The work runs on a replica so the original source keeps its read position.
            // Try-with-resources closes the replica on every return path.
            Set<String> sourceVariables = new LinkedHashSet<>(copy.getVariables());

            // Join variables are tried in list order, and the first one present in the source is
            // the only one used.
            String keyVariable = this.joinVariables.stream()
                .filter(sourceVariables::contains)
                .findFirst()
                .orElse(null);

            // if there is no common join variable, there is no valid join
            //
            if (keyVariable == null) {
                return Optional.empty();
            }

            // verify that we have source variables that we will be using in
            // the join
            //
            List<SupplementVariable> availableVariables = supplementVariables.stream()
                .filter(v -> sourceVariables.contains(v.getSourceVariable()))
                .collect(Collectors.toList());

            final int count = availableVariables.size();

            // if there are no supplement variables or none are found for
            // joining, there is no valid join
            //
            if (count == 0) {
                return Optional.empty();
            }

            // track interned values as well as aggregated values to consolidate
            // distinct values and to merge them based on the strategy while
            // we're building the items
            //
            Map<DataEntry, DataEntry> interns = new HashMap<>();
            Map<DataEntry, DataEntry[]> groupings = new HashMap<>();

            // build the pairing set and apply the merge strategy
            //
            while (copy.hasRecords()) {
                for (DataRecord record : copy.getRecords()) {
                    // Interning makes equal keys and values share one instance across all groups.
                    DataEntry key = interns.computeIfAbsent(
                        record.getValue(keyVariable), Function.identity());

                    // There is one array per distinct key. Slot i belongs to availableVariables[i]
                    // and later to targetVariables[i], so the two lists must keep the same order.
                    DataEntry[] values = groupings.computeIfAbsent(key,
                        k -> new DataEntry[count]);

                    int valueIndex = 0;

                    for (SupplementVariable variable : availableVariables) {
                        DataEntry value = values[valueIndex];
                        DataEntry newValue =
                            record.getValue(variable.getSourceVariable());

                        // An empty slot always takes the first value seen. After that, a slot is
                        // replaced only when the variable's merge strategy agrees.
                        if (value == null || variable.getMergeStrategy()
                                .shouldUpdate(value, newValue)) {
                            values[valueIndex] =
                                interns.computeIfAbsent(newValue, Function.identity());
                        }

                        // This increment must stay in step with the loop over availableVariables,
                        // or values land in the wrong slots.
                        valueIndex++;
                    }
                }
            }

            // final mapping of the values contained for each key will be the
            // supplement prefix and the merged variable prefix
            //
            List<String> targetVariables = availableVariables.stream()
                .map(SupplementVariable::getAlias)
                .map(n -> prefix + ":" + n)
                .collect(Collectors.toList());

            // replace entries with their entry sets, map packed values into a StringMap,
            // which is immutable, finally collect into a copy of the map, which is also immutable
            //
            Map<DataEntry, StringMap<DataEntry>> lookup =
                ImmutableMap.copyOf(groupings.entrySet().stream().map(e -> {
                    StringMap.Builder<DataEntry> builder = StringMap.builder();

                    int index = 0;

                    DataEntry[] values = e.getValue();
                    for (String targetVariable : targetVariables) {
                        builder.put(targetVariable, values[index++]);
                    }

                    return Maps.immutableEntry(e.getKey(), builder.build());
                }).collect(Collectors.toList()));

            return Optional.of(new JoinedDataSupplement(
                keyVariable,
                targetVariables,
                lookup));
        }
    }

}
