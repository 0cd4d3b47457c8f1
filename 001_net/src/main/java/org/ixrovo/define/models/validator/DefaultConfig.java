/*
 * Implements Config from files. Rules come from an XML config file that is parsed once, on the
 * first getRule call, and then cached by id. Each metadata request parses the matching file under
 * the root folder again. setSource sets the config path and drops the cache, and setRoot sets the
 * metadata folder; both must be set before the calls that use them.
 */
package org.ixrovo.define.models.validator;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.ixrovo.validator.model.Message;
import org.ixrovo.validator.settings.ConfigurationManager;
import org.ixrovo.validator.settings.XmlConfigurationParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rules from the config file at the source path (read once, on first use); the define and ODM
 * metadata from {@code metadata/define-<version>.xml} and {@code metadata/odm-<version>.xml} under the
 * resource root.
 */
public class DefaultConfig implements Config {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultConfig.class);

    private String source;
    private String root;
    /**
     * Null until first loaded, and null again after setSource; getRule takes null as its cue to
     * parse.
     */
    private Map<String, Rule> rules;

    public DefaultConfig setSource(String source) {
        this.source = source;
        this.rules = null;
        return this;
    }

    public DefaultConfig setRoot(String root) {
        this.root = root;
        return this;
    }

    @Override
    public Rule getRule(String id) {
        if (rules == null) {
            // The map is made before parsing, so a config that fails to parse is logged and not
            // read again. Ids absent from the map come back as null, which turns those rules off.
            rules = new HashMap<>();
            ConfigurationManager manager = new ConfigurationManager(null, null);
            try {
                new XmlConfigurationParser(new File(source), null, null).parse(manager);
            } catch (DocumentException e) {
                LOGGER.error("Could not read the config '{}'.", source, e);
            }
            for (Message m : manager.getMessages()) {
                // Messages sharing an id leave only the last one in the map.
                rules.put(m.getID(), new Rule(m.getID(), m.getCategory(), m.getMessage(), m.getDescription(),
                        m.getType(), m.getSeverity()));
            }
        }
        return rules.get(id);
    }

    @Override
    public Document getDefineMetadata(String version) {
        return read("define-" + version + ".xml");
    }

    @Override
    public Document getODMMetadata(String version) {
        return read("odm-" + version + ".xml");
    }

    private Document read(String name) {
        try {
            // For root "res" and version "2.0.0", getDefineMetadata reads
            // res/metadata/define-2.0.0.xml; a read failure is logged and null is returned.
            return new SAXReader().read(Paths.get(root, "metadata", name).toFile());
        } catch (DocumentException e) {
            LOGGER.error("Could not read the metadata '{}'.", name, e);
            return null;
        }
    }
}
