/*
 * Tests four parts of the CDISC layer: a where clause that is parsed, resolved and evaluated on
 * records; date-times with negative offsets and partial dates that print back as parsed; domain
 * criteria that survive a Jackson round trip; and a comparator that ranks standards. Model objects
 * are JDK proxies from model(), which answers from a map keyed by method name. Records are the
 * small ArrayRecord below.
 */
package net.sollatro.drawsome.cdisc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.sollatro.drawsome.cdisc.conditions.OrConjunction;
import net.sollatro.drawsome.cdisc.conditions.evaluation.ConjunctionResolver;
import net.sollatro.drawsome.cdisc.conditions.evaluation.WhereClauseEvaluator;
import net.sollatro.drawsome.cdisc.conditions.parsing.WhereClauseParser;
import net.sollatro.drawsome.cdisc.metadata.DefaultStandardMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardMetadata;
import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.cdisc.models.DatasetModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.resolution.DomainCriteria;
import net.sollatro.drawsome.cdisc.resolution.DomainMemberCriteria;
import net.sollatro.drawsome.cdisc.temporal.CdiscDateTime;
import net.sollatro.drawsome.data.Record;

import org.junit.jupiter.api.Test;

class WhereClauseAndDateTimeTest {

    @Test
    void whereClauseIsParsedResolvedAndEvaluatedOnARecord() throws Exception {
        OrConjunction clause = WhereClauseParser.newInstance().parse("VSTESTCD EQ 'SYSBP' AND VSSTRESN GT 140");

        // The factory returns the same dataset proxy, which has no fixed answers, for any name; a
        // variable lookup on it gets a variable from the handler.
        ModelFactory factory = model(ModelFactory.class, Map.of("getDatasetByName", model(DatasetModel.class, Map.of())));
        WhereClauseEvaluator evaluator = WhereClauseEvaluator.builder()
                .setWhereClauses(ConjunctionResolver.newInstance(factory).resolve("VS", clause))
                .build();

        // A match gives non-null and no match gives null: SYSBP at 150 passes GT 140, 120 fails
        // GT, and DIABP fails EQ.
        assertNotNull(evaluator.evaluate(record("SYSBP", 150.0)));
        assertNull(evaluator.evaluate(record("SYSBP", 120.0)));
        assertNull(evaluator.evaluate(record("DIABP", 150.0)));
    }

    @Test
    void dateTimeKeepsANegativeOffsetWhenPrinted() {
        CdiscDateTime value = CdiscDateTime.parse("2020-03-04T05:06:07-08:30");

        // ZoneOffset.ofHoursMinutes needs hours and minutes of the same sign, so -08:30 is (-8,
        // -30).
        assertEquals(ZoneOffset.ofHoursMinutes(-8, -30), value.getOffset());
        assertEquals("2020-03-04T05:06:07-08:30", value.toString());
        assertEquals(value.toString(), CdiscDateTime.parse(value.toString()).toString());
        assertEquals("2020-03--", CdiscDateTime.parse("2020-03--").toString());
        // With hour 00 the sign cannot come from the hour, so the parser must carry the minus over
        // to the minutes.
        assertEquals(ZoneOffset.ofHoursMinutes(0, -30), CdiscDateTime.parse("2021-07-15T08:30:00-00:30").getOffset());
    }

    @Test
    void domainCriteriaKeepTheirMemberCriteriaThroughJson() throws Exception {
        DomainCriteria criteria = DomainCriteria.builder().addDataset("AE")
                .setVariables(DomainMemberCriteria.builder().addRequired("AETERM").addExclusion("QNAM").build())
                .build();
        ObjectMapper mapper = new ObjectMapper();

        // The nested member criteria must come back, not only the dataset list.
        DomainCriteria read = mapper.readValue(mapper.writeValueAsString(criteria), DomainCriteria.class);

        assertEquals(List.of("AETERM"), read.getVariables().getRequired());
        assertEquals(List.of("QNAM"), read.getVariables().getExclusions());
    }

    @Test
    void primaryStandardIsChosenAmongStandardsWithoutName() {
        StandardMetadata named = DefaultStandardMetadata.builder().setType(StandardType.SDTM).setName("SDTMIG").build();
        StandardMetadata unnamed = DefaultStandardMetadata.builder().setType(StandardType.SDTM).build();

        // Stream.max keeps the first of equal elements, so with the unnamed standard listed first
        // the test fails if the comparator treats the two as equal.
        assertEquals(named, Stream.of(unnamed, named).max(StandardMetadata.getComparator(null)).orElse(null));
    }

    /** A model interface answered from a map by method name; default methods run as written. */
    @SuppressWarnings("unchecked")
    private static <T> T model(Class<T> type, Map<String, Object> answers) {
        // Answers are matched by method name only, so overloads share one answer and the arguments
        // are ignored.
        InvocationHandler handler = (proxy, method, args) -> {
            if (answers.containsKey(method.getName())) {
                return answers.get(method.getName());
            }
            // A variable's data type is float when its name ends in N, as VSSTRESN does, and text
            // otherwise, as for VSTESTCD.
            if (method.getName().equals("getVariableByName")) {
                String name = (String) args[0];
                return model(VariableModel.class, Map.of("getName", name, "getDatasetText", "VS",
                        "getDataType", name.endsWith("N") ? "float" : "text"));
            }
            // Default methods run their bodies against the proxy and so see the mapped answers;
            // other methods return null.
            return method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : null;
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Record record(String testCode, double result) {
        return new ArrayRecord(new ArrayList<>(List.of("VSTESTCD", "VSSTRESN")), new Object[] {testCode, result});
    }

    /** The smallest Record: fixed keys, values by ordinal. */
    private static final class ArrayRecord implements Record {
        private final List<String> keys;
        private final Object[] values;

        ArrayRecord(List<String> keys, Object[] values) {
            this.keys = keys;
            this.values = values;
        }

        @Override
        public Record copyPrototype() {
            // A prototype shares the key list and has the same number of values, all null.
            return new ArrayRecord(keys, new Object[values.length]);
        }

        @Override
        public Record copy() {
            // A copy clones the values but shares the key list, which no method changes.
            return new ArrayRecord(keys, values.clone());
        }

        @Override
        public int size() {
            return keys.size();
        }

        @Override
        public void setObject(int ordinal, Object value) {
            values[ordinal] = value;
        }

        @Override
        public String getPropertyKey(int i) {
            return keys.get(i);
        }

        @Override
        public int getOrdinal(String key) {
            return keys.indexOf(key);
        }

        @Override
        public Object getObject(int ordinal) {
            return values[ordinal];
        }

        @Override
        public Object[] getValues() {
            return Arrays.copyOf(values, values.length);
        }

        @Override
        public Set<String> getPropertyKeys() {
            return new LinkedHashSet<>(keys);
        }
    }
}
