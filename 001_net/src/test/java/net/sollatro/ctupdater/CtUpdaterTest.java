/*
 * Serves a terminology listing page and its file from a local server on a free port, and points
 * Updater at it through system properties. It then runs updateSDTM and checks the date it read,
 * the dated data folder and the converted ODM output. The finally block stops the server and
 * clears the properties, so later tests in the same JVM do not see them.
 */
package net.sollatro.ctupdater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.sollatro.stubs.server.StubServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CtUpdaterTest {

    @Test
    void fetchesTheListedSdtmCtAndConvertsIt(@TempDir Path work) throws Exception {
        // The stand-in server serves the listing page and the CT file from stubs/server/data/evs.
        StubServer server = new StubServer(new File("../stubs/server/data"), null);
        // Port 0 lets the server pick a free port, which it returns; the URL is built from it.
        int port = server.start(0);
        try {
            System.setProperty("ctupdater.url", "http://127.0.0.1:" + port + "/evs/ftp1/CDISC/SDTM/index.html");
            System.setProperty("ctupdater.workFolder", work.toString());
            System.setProperty("ctupdater.dataFolder", work.resolve("data").toString() + File.separator);

            Updater.updateSDTM();

            // SDTMdate is static state set by updateSDTM, and the dated data folder is named after
            // it.
            assertEquals("2024-03-29", Updater.SDTMdate);
            assertTrue(Files.isDirectory(work.resolve("data/2024-03-29")));
            String converted = Files.readString(work.resolve("converted/SDTM Terminology.odm.xml"));
            // The date also reaches the converted file's study description, and the No Yes codes
            // list shows the file was converted.
            assertTrue(converted.contains("<StudyDescription>CDISC SDTM Controlled Terminology, 2024-03-29</StudyDescription>"), converted);
            assertTrue(converted.contains("<CodeListRef CodeListOID=\"CL.NY.CD\"/>"), converted);
        } finally {
            // The static Updater.SDTMdate is not reset here; only the server and the properties
            // are.
            server.stop();
            System.clearProperty("ctupdater.url");
            System.clearProperty("ctupdater.workFolder");
            System.clearProperty("ctupdater.dataFolder");
        }
    }
}
