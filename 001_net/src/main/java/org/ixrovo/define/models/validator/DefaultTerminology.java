/*
 * Loads the codelists of controlled terminology files once, in the constructor, into a list that
 * getCodeLists hands out. Each path is parsed in turn, and every CodeList element becomes a
 * CodeList with its OID, Name, DataType, ExtCodeID as code and CodeListExtensible value, filled
 * with the terms of its children. A file that cannot be read is logged and skipped, and the
 * remaining files still load.
 */
package org.ixrovo.define.models.validator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The codelists of one or more controlled terminology files (CDISC CT as ODM XML): each CodeList with
 * its NCI code, extensibility and the coded values of its terms.
 */
public class DefaultTerminology implements Terminology {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTerminology.class);

    private final List<CodeList> codeLists = new ArrayList<>();

    public DefaultTerminology(String[] paths) {
        for (String path : paths) {
            try {
                // Matching by local name finds CodeList elements at any depth, whatever their
                // namespace prefix.
                for (Node node : new SAXReader().read(new File(path)).selectNodes("//*[local-name()='CodeList']")) {
                    Element element = (Element) node;
                    CodeList codeList = new CodeList().setOid(element.attributeValue("OID"))
                            .setName(element.attributeValue("Name"))
                            .setDataType(element.attributeValue("DataType"))
                            .setCode(element.attributeValue("ExtCodeID"))
                            .setIsExtensible(element.attributeValue("CodeListExtensible"));
                    // Only direct children with a CodedValue attribute become terms; other
                    // children are ignored.
                    for (Element item : element.elements()) {
                        if (item.attribute("CodedValue") != null) {
                            codeList.put(new CodeListItem().setCodedValue(item.attributeValue("CodedValue"))
                                    .setCode(item.attributeValue("ExtCodeID")));
                        }
                    }
                    codeLists.add(codeList);
                }
            } catch (DocumentException e) {
                LOGGER.error("Could not read the terminology '{}'.", path, e);
            }
        }
    }

    @Override
    public Collection<CodeList> getCodeLists() {
        // Returns the held list itself, so the codelists of all files appear in file order,
        // duplicates included.
        return codeLists;
    }
}
