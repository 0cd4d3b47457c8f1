package net.belvelor.aws.api.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's AWS wrapper (see stubs/aws/pom.xml): engine versions by agency.
 */
public class EngineConformance {
    private final Map<String, List<String>> engines = new LinkedHashMap<>();

    public void addEngine(String agency, List<String> versions) {
        engines.put(agency, versions);
    }

    public Map<String, List<String>> getEngines() {
        return engines;
    }
}
