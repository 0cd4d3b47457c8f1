/*
 * Resolves a standard's name and version to a parsed metadata file under the config root. When
 * either is blank, it falls back to the standard the define.xml itself declares. setConfigRoot
 * must be called before apply, and so must setDefine whenever a name or version may be blank.
 * Every failure ends in a log line and a Standard built from a null study.
 */
package org.ixrovo.define.validator.util;

import java.io.File;
import java.nio.file.Paths;

import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.xml.XMLParser;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.ixrovo.define.models.validator.Standard;
import org.ixrovo.define.util.Functions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the standard a define.xml follows in the standards folder: the standard's metadata is a
 * define.xml of its own at {@code <standards folder>/<name>/<version>.xml}, e.g.
 * {@code standards/SDTM-IG/3.2.xml}.
 */
public class DefaultStandardLookup implements Functions.F2<String, String> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultStandardLookup.class);

    private String configRoot;
    private String define;

    public DefaultStandardLookup setConfigRoot(String configRoot) {
        this.configRoot = configRoot;
        return this;
    }

    public DefaultStandardLookup setDefine(String define) {
        this.define = define;
        return this;
    }

    /**
     * A blank name or version is taken from the define's MetaDataVersion (def:StandardName,
     * def:StandardVersion). The standard has no metadata when its file is not there.
     */
    @Override
    public Standard apply(String name, String version) {
        Study study = null;
        try {
            if (StringUtils.isAnyBlank(name, version)) {
                // local-name() finds MetaDataVersion in any namespace, and the first one in the
                // document is used. For example, a blank name with version "3.2" and StandardName
                // "SDTM-IG" gives SDTM-IG/3.2.xml.
                Element metaDataVersion = (Element) new SAXReader().read(new File(define))
                        .selectSingleNode("//*[local-name()='MetaDataVersion']");
                if (metaDataVersion != null) {
                    name = StringUtils.defaultIfBlank(name, metaDataVersion.attributeValue("StandardName"));
                    version = StringUtils.defaultIfBlank(version, metaDataVersion.attributeValue("StandardVersion"));
                }
            }
            // defaultString turns a still-missing part into "", and Paths.get skips empty parts,
            // so with both parts missing the path is <configRoot>/.xml.
            File file = Paths.get(configRoot, StringUtils.defaultString(name), StringUtils.defaultString(version) + ".xml").toFile();
            if (file.isFile()) {
                study = new XMLParser(new SAXReader().read(file), true).parse();
            } else {
                LOGGER.warn("No metadata for the standard '{} {}' at '{}'.", name, version, file);
            }
        } catch (Exception e) {
            // This catches anything from reading the define or parsing the standard, including a
            // null configRoot or define, and logs only the exception's message.
            LOGGER.error("Could not look up the standard of '{}': {}", define, e.getMessage());
        }
        return new Standard(study);
    }
}
