/*
 * Reads a define.xml into a DOM and builds upper-cased lookup maps from its ItemGroupDef elements.
 * One map links each dataset name to its group OID; the other links each dataset name to a map of
 * variable name to item OID. Callers must upper-case names before lookup.
 */
package net.sollatro.dataconverter.destinations;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sollatro.drawsome.xml.XmlFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * Created for use to parse a define.xml for item group def's and item def's
 */
public final class DefineXmlHelpers {

	private DefineXmlHelpers() {
	}

	public static Document parseFile(File file) throws ParserConfigurationException, IOException, SAXException {
		// The builder factory comes from XmlFactory's default.
		DocumentBuilderFactory builderFactory = XmlFactory.getDefault().newDocumentBuilderFactory();
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		return builder.parse(file);
	}
	
	public static NodeList getItemGroupDefs(Document defineXML) {
		// Matches ItemGroupDef elements at any depth, in document order.
		return defineXML.getElementsByTagName("ItemGroupDef");
	}
	
	/**
	 * Maps the upper-cased ItemGroupDef Name to its upper-cased OID, keyed as getItemDefMap is. For
	 * example, Name "DM" with OID "IG.DM" gives key "DM" with value "IG.DM".
	 */
	public static Map<String, String> getItemGroupDefMap(NodeList itemGroupDefs) {
		Map<String, String> completeMap = new HashMap<String, String>();
		for (int i = 0; i < itemGroupDefs.getLength(); i++) {
			Element element = (Element) itemGroupDefs.item(i);
			String oid = element.getAttribute("OID");
			String name = element.getAttribute("Name");
			// A repeated Name keeps the OID of the last group; a missing attribute reads as an
			// empty string.
			completeMap.put(name.toUpperCase(), oid.toUpperCase());
		}
		
		return completeMap;
	}
	
	public static Map<String, Map<String, String>> getItemDefMap(NodeList itemGroupDefs) {
		Map<String, Map<String, String>> completeList = new HashMap<String, Map<String,String>>();
		
		for(int i = 0; i < itemGroupDefs.getLength(); i++) {
			Element element = (Element) itemGroupDefs.item(i);
			String itemGroupDefName = element.getAttribute("Name");
			NodeList itemRefList = element.getElementsByTagName("ItemRef");
			Map<String, String> variableMap = new HashMap<String, String>();
			for(int j = 0; j < itemRefList.getLength(); j++) {
				// element is reused for each ItemRef; the group name was read before this loop,
				// and the next outer pass reassigns element.
				element = (Element) itemRefList.item(j);
				String oid = element.getAttribute("ItemOID");
				String[] elementParts = oid.split("\\.");
				// The variable name is the text after the last dot of ItemOID, so "IT.DM.AGE"
				// gives the key "AGE". An OID with no dot is its own key, and a later ref with the
				// same key overwrites an earlier one.
				String name = elementParts[elementParts.length - 1];
				variableMap.put(name.toUpperCase(), oid.toUpperCase());
			}
			// A repeated group Name replaces the earlier group's whole variable map.
			completeList.put(itemGroupDefName.toUpperCase(), variableMap);
		}
		
		return completeList;
	}
	
}
