/*
 * Parses a config with dom4j and turns each rule element into a definition Message, added to the
 * manager in document order.
 */
package org.ixrovo.validator.settings;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.ixrovo.validator.model.Message;

/**
 * Reads a config of the form
 * {@code <config><rule id="DD0001" category="Schema" type="Error" severity="Error" message="..." description="..."/></config>}.
 * The stream is read when given, otherwise the file. The plain format has no placeholders for the
 * run's properties.
 */
public class XmlConfigurationParser implements ConfigurationParser {
    private final File file;
    /**
     * When not null, the stream is read instead of the file; it is not closed here.
     */
    private final InputStream stream;

    public XmlConfigurationParser(File file, InputStream stream, Map<String, String> properties) {
        this.file = file;
        this.stream = stream;
    }

    @Override
    public void parse(ConfigurationManager manager) throws DocumentException {
        SAXReader reader = new SAXReader();
        Document document = stream != null ? reader.read(stream) : reader.read(file);
        // Only rule elements that are direct children of the root count. A missing attribute
        // becomes a null field, and entity and record details stay null because these are
        // definitions, not hits.
        for (Element rule : document.getRootElement().elements("rule")) {
            manager.add(new Message(rule.attributeValue("id"), rule.attributeValue("category"),
                    rule.attributeValue("message"), rule.attributeValue("description"), rule.attributeValue("type"),
                    rule.attributeValue("severity"), null, null));
        }
    }
}
