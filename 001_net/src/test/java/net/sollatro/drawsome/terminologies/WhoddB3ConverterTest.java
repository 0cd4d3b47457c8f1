package net.sollatro.drawsome.terminologies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.sollatro.drawsome.terminologies.conversion.whodd.b3.WhoddB3Converter;

import org.junit.jupiter.api.Test;

class WhoddB3ConverterTest {

    private static String convertDrugs(String csv) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        WhoddB3Converter.newInstance().convertDrugDictionaryEntries(
                new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), output);
        return output.toString(StandardCharsets.UTF_8);
    }

    @Test
    void keepsThePreferredSaltNamesOfTheDrugDictionary() {
        String csv = "\"000001\",\"01\",\"001\",\"1\",\"T\",\"99\",\"ABC\",\"XYZ\",\"1\",\"0\",\"213\",\"Paracetamol\"\n"
                + "\"000001\",\"01\",\"002\",\"1\",\"T\",\"99\",\"ABC\",\"XYZ\",\"1\",\"0\",\"213\",\"Paracetamol hydrochloride\"\n"
                + "\n"
                + "\"000002\",\"01\",\"001\",\"1\",\"T\",\"99\",\"ABC\",\"XYZ\",\"1\",\"0\",\"213\",\"Aspirin\"\n";

        assertEquals("Paracetamol\tParacetamol\nAspirin\tAspirin\n", convertDrugs(csv));
    }

    @Test
    void writesAtcCodesWithTheirText() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        WhoddB3Converter.newInstance().convertAtcText(new ByteArrayInputStream(
                "\"N02BE\",\"4\",\"ANILIDES\"\n\"N02\",\"2\",\"ANALGESICS\"\n".getBytes(StandardCharsets.UTF_8)), output);

        assertEquals("N02BE\tANILIDES\nN02\tANALGESICS\n", output.toString(StandardCharsets.UTF_8));
    }

}
