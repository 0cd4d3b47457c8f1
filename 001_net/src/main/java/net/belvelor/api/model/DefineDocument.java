/*
 * Turns a Define XML DOM into a lookup of datasets and their variables, plus study and standard
 * metadata. Builder.build walks the DOM once. It requires a MetaDataVersion element, turns each
 * ItemGroupDef into a FileDef whose VarDefs come from its ItemRef children, and reads the study
 * and MetaDataVersion OIDs. It passes all of this to the package-private constructor along with
 * the original Document. Dataset and variable lookups ignore case.
 */
package net.belvelor.api.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.belvelor.core.utils.jar.JarUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DefineDocument {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefineDocument.class);
    private final String path;
    private final String standardName;
    private final String standardVersion;
    private final String version;
    /**
     * Keyed case-insensitively, so getFileDef("dm") finds a dataset named "DM". When two
     * ItemGroupDefs share a name ignoring case, the one found later replaces the earlier.
     */
    private final Map<String, FileDef> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String studyOid;
    private final String metaDataVersionOID;
    private final Document xmlDocument;

    DefineDocument(String path, String standardName, String standardVersion, String version, Collection<FileDef> files,
                   String studyOid, String metaDataVersionOID, Document xmlDocument) {
        this.path = path;
        this.standardName = standardName;
        this.standardVersion = standardVersion;
        this.version = version;
        this.studyOid = studyOid;
        this.metaDataVersionOID = metaDataVersionOID;
        this.xmlDocument = xmlDocument;
        for (FileDef file : files) {
            this.files.put(file.getName(), file);
        }
    }

    public String getPath() {
        return path;
    }

    public String getStandardName() {
        return standardName;
    }

    public String getStandardVersion() {
        return standardVersion;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns null when the document held no dataset of that name.
     */
    public FileDef getFileDef(String fileName) {
        return files.get(fileName);
    }

    public String getStudyOid() {
        return studyOid;
    }

    public String getMetaDataVersionOID() {
        return metaDataVersionOID;
    }

    public Document getXmlDocument() {
        return xmlDocument;
    }

    public static class Builder {
        private String path;
        private Document document;

        private Builder() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setDocument(Document document) {
            this.document = document;
            return this;
        }

        /**
         * Synchronized on the builder, so concurrent build calls on one builder run one at a time.
         * Only the document is checked, so path may stay null.
         */
        public synchronized DefineDocument build() {
            Preconditions.checkNotNull(document, "Define document cannot be null");

            if (LOGGER.isDebugEnabled()) {
                // At debug level only, the document is written to a file before parsing continues.
                logDocument(document);
            }

            NodeList metaDataVersionList = document.getElementsByTagName("MetaDataVersion");
            Preconditions.checkArgument(metaDataVersionList.getLength() > 0, "Define MetaDataVersion must have at least one element");

            Element metaDataVersion = (Element) metaDataVersionList.item(0);
            // getElementsByTagName searches the whole document, so ItemGroupDefs are collected
            // whichever MetaDataVersion holds them. The ItemRef lookup below likewise searches all
            // descendants of each group.
            NodeList itemGroupDefs = document.getElementsByTagName("ItemGroupDef");
            List<FileDef> files = Lists.newArrayListWithCapacity(itemGroupDefs.getLength());
            for (int i = 0; i < itemGroupDefs.getLength(); i++) {
                Element itemGroupDefelElement = (Element) itemGroupDefs.item(i);
                String fileName = itemGroupDefelElement.getAttribute("Name");
                NodeList itemRefList = itemGroupDefelElement.getElementsByTagName("ItemRef");
                List<VarDef> variables = Lists.newArrayListWithCapacity(itemRefList.getLength());
                for (int j = 0; j < itemRefList.getLength(); j++) {
                    Element itemRefElement = (Element) itemRefList.item(j);
                    String oid = itemRefElement.getAttribute("ItemOID");
                    // The variable name is the last dot-separated part of the ItemOID:
                    // "IT.DM.USUBJID" gives "USUBJID", and an OID with no dots is used whole. The
                    // full OID is kept alongside the name.
                    String[] elementParts = oid.split("\\.");
                    variables.add(new VarDef(elementParts[elementParts.length - 1], oid));
                }
                files.add(new FileDef(fileName, variables, itemGroupDefelElement.getAttribute("OID")));
            }

            // The study OID stays null when no Study element exists and becomes an empty string
            // when passed to the constructor.
            String studyOid = null;
            if (document.getElementsByTagName("Study").getLength() != 0) {
                studyOid = ((Element) document.getElementsByTagName("Study").item(0)).getAttributeNode("OID").getValue();
            }

            String metaDataVersionOID = null;

            if (document.getElementsByTagName("MetaDataVersion").getLength() != 0) {
                metaDataVersionOID = ((Element) document.getElementsByTagName("MetaDataVersion").item(0)).getAttributeNode("OID").getValue();
            }

            // Standard name, standard version and Define version are read from the first
            // MetaDataVersion element, the same one checked at the start of build.
            return new DefineDocument(path, Preconditions.checkNotNull(metaDataVersion.getAttribute("def:StandardName"), "Define standard name cannot be null"),
                Preconditions.checkNotNull(metaDataVersion.getAttribute("def:StandardVersion"), "Define standard version cannot be null"),
                Preconditions.checkNotNull(metaDataVersion.getAttribute("def:DefineVersion"), "Define version cannot be null"), files, Strings.nullToEmpty(studyOid), Strings.nullToEmpty(metaDataVersionOID),
                document);
        }
    }

    private static void logDocument(Document document) {
        // The output file is named document.xml and placed in the application location that
        // JarUtils reports.
        File debugFile = new File(JarUtils.getAppPath(DefineDocument.class), "document.xml");
        try {
            // An identity Transformer serializes the DOM unchanged. Any failure is logged at debug
            // level and swallowed, so it never interrupts build.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            Result output = new StreamResult(debugFile);
            DOMSource input = new DOMSource(document);
            transformer.transform(input, output);
        } catch (Exception e) {
            LOGGER.debug("Failed to log document into a file {}", debugFile.getAbsolutePath(), e);
        }
    }
}
