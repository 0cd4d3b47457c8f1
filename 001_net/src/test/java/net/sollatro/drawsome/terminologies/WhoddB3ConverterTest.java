/*
 * Tests the WHODD B3 converter on CSV text held in memory, and then through CtUtils.convert on a
 * dictionary folder. The converter turns quoted CSV rows into tab-separated lines. The folder job
 * picks its input file by the convert-from pattern of the StandardDef.
 */
package net.sollatro.drawsome.terminologies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.common.collect.ImmutableSet;

import net.belvelor.api.ct.CtUtils;
import net.belvelor.api.model.StandardDef;
import net.belvelor.core.callback.EngineCallback;
import net.sollatro.drawsome.terminologies.conversion.whodd.b3.WhoddB3Converter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WhoddB3ConverterTest {

    private static String convertDrugs(String csv) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        WhoddB3Converter.newInstance().convertDrugDictionaryEntries(
                new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), output);
        return output.toString(StandardCharsets.UTF_8);
    }

    @Test
    void keepsThePreferredSaltNamesOfTheDrugDictionary() {
        // Both rows starting with 000001 give one line, named after the first row. The blank line
        // gives nothing, and each line carries the name on both sides of the tab.
        String csv = "\"000001\",\"01\",\"001\",\"1\",\"T\",\"99\",\"ABC\",\"XYZ\",\"1\",\"0\",\"213\",\"Paracetamol\"\n"
                + "\"000001\",\"01\",\"002\",\"1\",\"T\",\"99\",\"ABC\",\"XYZ\",\"1\",\"0\",\"213\",\"Paracetamol hydrochloride\"\n"
                + "\n"
                + "\"000002\",\"01\",\"001\",\"1\",\"T\",\"99\",\"ABC\",\"XYZ\",\"1\",\"0\",\"213\",\"Aspirin\"\n";

        assertEquals("Paracetamol\tParacetamol\nAspirin\tAspirin\n", convertDrugs(csv));
    }

    @Test
    void writesAtcCodesWithTheirText() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Each row becomes its code, a tab and its text; the middle field is dropped and the input
        // order is kept.
        WhoddB3Converter.newInstance().convertAtcText(new ByteArrayInputStream(
                "\"N02BE\",\"4\",\"ANILIDES\"\n\"N02\",\"2\",\"ANALGESICS\"\n".getBytes(StandardCharsets.UTF_8)), output);

        assertEquals("N02BE\tANILIDES\nN02\tANALGESICS\n", output.toString(StandardCharsets.UTF_8));
    }

    @Test
    void dictionaryJobConvertsTheCsvOnceAndKeepsItArchived(@TempDir Path dir) throws IOException {
        // The engine folder lies under a folder named "original"; the source name is lower case.
        Path folder = Files.createDirectories(dir.resolve("original/data/WHODD/2024"));
        Files.writeString(folder.resolve("dd.csv"),
                "\"000001\",\"01\",\"001\",\"1\",\"T\",\"99\",\"ABC\",\"XYZ\",\"1\",\"0\",\"213\",\"Paracetamol\"\n");
        // The pattern matches DD or INA with a csv or txt extension in any case, so the lower-case
        // dd.csv is picked up.
        StandardDef def = StandardDef.builder().withStandard("WHODD").withVersion("2024").withPath(folder.toFile())
                .withConvertFrom(ImmutableSet.of("(?i)^(DD|INA)\\.(csv|txt)$")).build();
        // A builder subclass whose callback ignores every progress report, since only the
        // resulting files are checked.
        EngineCallback callback = new EngineCallback.Builder() {
            @Override
            protected EngineCallback.Builder getThis() {
                return this;
            }

            @Override
            public EngineCallback build() {
                return new EngineCallback(this) {
                    @Override
                    public void tell(String origin, String destination, long pos) {
                    }
                };
            }
        }.build();

        // The job runs twice, yet DD.txt must still hold a single line, so the second run adds
        // nothing to the converted file.
        CtUtils.convert(def, callback);
        CtUtils.convert(def, callback);

        assertEquals("Paracetamol\tParacetamol\n", Files.readString(folder.resolve("DD.txt")));
        // The source CSV is kept in a subfolder of the dictionary folder rather than discarded.
        assertTrue(Files.isRegularFile(folder.resolve("original/dd.csv")));
    }
}
