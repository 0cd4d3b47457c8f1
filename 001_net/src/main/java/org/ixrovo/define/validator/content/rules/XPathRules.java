package org.ixrovo.define.validator.content.rules;

import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.ItemGroup;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;
import org.ixrovo.define.parsers.xml.XPathEvaluator;
import org.ixrovo.define.util.DefineMetadata;
import org.ixrovo.define.validator.content.ContentValidator;
import org.ixrovo.define.validator.content.SupplementalValidationRule;
import org.ixrovo.define.validator.content.ValidationRule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains rules that are executed using XPath. The
 * {@link ValidationRule} annotation contains the rule id and a flag to indicate
 * if the rule is a pre-check. All rules use the inherited
 * contentValidator to retrieve relevant documents.
 */
public class XPathRules extends AbstractRules {
    private final static Logger LOGGER = LoggerFactory.getLogger(XPathRules.class);
    private DefineMetadata metadata;
	/**
	 * These are pairs of terminology codelist name and coded value, filled once in the constructor
	 * and looked up by exact pair in DD0099 and DD0100.
	 */
	private HashSet<Pair<String, String>> codelistItems = new HashSet<Pair<String, String>>();

    public XPathRules(ContentValidator contentValidator) {
        super(contentValidator);

        // Retrieve the CodeList and Items from the Controlled Terminology
		// that will be used later for validation.

		if (contentValidator.getTerminology() == null) {
			LOGGER.debug("Terminology document is null, skipping load process.");
		} else {
			for (CodeList codeList : contentValidator.getTerminology().getCodeLists()) {
				for (CodeListItem codeListItem : codeList.getCodelistItems()) {
					// Set semantics collapse repeated name and value pairs into one entry.
					codelistItems.add(Pair.of(codeList.getName(), codeListItem.getCodedValue()));
				}
			}
		}
    }
    
    public DefineMetadata getMetadata() {
        if (metadata == null) {
            // The returned document is not used. The call is made before the metadata is read, and
            // the metadata is cached afterwards and never reloaded.
            contentValidator.getDefineDocument();
            metadata = contentValidator.getDefineMetadata();
        }
        return metadata;
    }

    /**
     * A pre-check used to validate the xml namespaces for use by other
     * XPath operations. This check is performed directly against the root <code>/ODM</code> element.
     * <li> {@code DD0002} Invalid namespace. - Reports namespaces and/or the schema location that differ from the
     *  expected metadata values; invalid namespaces mark the validation as fatal.
     * <li> {@code DD0003} The ODMVersion attribute of the root element is missing or blank.
     */
    @ValidationRule(id = "DD0002", isPreCheck = true)
    public void checkNamespaces() {
        Element odm = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM");
        // Without an ODM root element nothing is checked, not even DD0003.
        if (odm == null) return;
        
        // DD0003 is raised both when ODMVersion is absent and when it is only whitespace.
        if ((odm.attribute("ODMVersion") == null) || StringUtils.isBlank(odm.attributeValue("ODMVersion"))){
        	String params[] = {"ODMVersion", "ODM"};
            transformer.map("DD0003", Arrays.asList(params), new java.util.LinkedHashMap<String,String>(){{
                put("Element","ODM");
            }});
        }
        
        Namespace namespace = odm.getNamespace();
        // Without a root namespace the method returns early, skipping the xlink and schema
        // location checks as well.
        if(namespace == null) return;
        final String defaultNamespace = namespace.getStringValue();

        // The switch uses the version reported by the define validator, not the DefineVersion
        // attribute. FileType (DD0019) is checked only for 1.0.0. Any other version skips the
        // default and def namespace checks but still gets the xlink and schema location checks
        // below.
        switch (contentValidator.getDefineValidator().getDefine().getVersion()) {

            // definde 1.0.0
            case "1.0.0":
                dd0019(odm);
                //Verifying the default namespace
                if (!defaultNamespace.equals(this.getMetadata().getNamespaces().odmURI())) {
                    transformer.map("DD0002", Collections.singletonList(this.getMetadata().getNamespaces().xmlnsPrefix()));
                    // A wrong default or def namespace is fatal because the later XPath rules rely
                    // on these prefixes resolving to the expected URIs.
                    contentValidator.setFatal(true);
                }

                // Verifying the "def" namespace uri
                namespace = odm.getNamespaceForPrefix(this.getMetadata().getNamespaces().defPrefix());
                // An undeclared def prefix is not reported here. Only a declared prefix bound to a
                // different URI is reported.
                if(namespace != null && (!this.getMetadata().getNamespaces().defURI().equals(namespace.getStringValue()))) {
                    transformer.map("DD0002", Collections.singletonList(this.getMetadata().getNamespaces().defPrefix()));
                    contentValidator.setFatal(true);
                }
            	break;
            // definde-2.0.0
            case "2.0.0":
                //Verifying the default namespace
                if (!defaultNamespace.equals(this.getMetadata().getNamespaces().odmURI())) {
                    transformer.map("DD0002", Collections.singletonList(this.getMetadata().getNamespaces().xmlnsPrefix()));
                    contentValidator.setFatal(true);
                }

                // Verifying the "def" namespace uri
                namespace = odm.getNamespaceForPrefix(this.getMetadata().getNamespaces().defPrefix());
                if(namespace != null && (!this.getMetadata().getNamespaces().defURI().equals(namespace.getStringValue()))) {
                    transformer.map("DD0002", Collections.singletonList(this.getMetadata().getNamespaces().defPrefix()));
                    contentValidator.setFatal(true);
                }
                break;
            //not defined case     
            default:
                break;
        }
        
        namespace = odm.getNamespaceForPrefix(this.getMetadata().getNamespaces().xlinkPrefix());
        // Only the xlink namespace URI is validated
        if (namespace != null && (!this.getMetadata().getNamespaces().xlinkURI().equals(namespace.getStringValue()))) {
            transformer.map("DD0002", Collections.singletonList(this.getMetadata().getNamespaces().xlinkPrefix()));
            contentValidator.setFatal(true);
        }
                        	
        // Unlike the namespace checks above, a schema location mismatch is reported without
        // setting the validation fatal.
        if (odm.attribute("schemalocation") != null && (!odm.attribute("schemalocation").getStringValue().equals(this.getMetadata().getNamespaces().xsiURI()))){
            transformer.map("DD0002", Collections.singletonList(this.getMetadata().getNamespaces().xsiPrefix()));
        }
    }
    
    
    /**
     * Validates that the root {@code ODM} element has the <tt>FileType</tt> attribute with a value of <tt>Snapshot</tt>.
     * @param odm the opening define.xml {@code ODM} element
     */
    @SupplementalValidationRule(id = "DD0019")
    private void dd0019(Element odm){
    	 // An absent FileType is reported with an empty value. The comparison with "Snapshot" is
    	 // case-sensitive.
    	 final String fileType = odm.attributeValue("FileType", "");
         if(!"Snapshot".equals(fileType)) {
             transformer.map("DD0019", new java.util.LinkedHashMap<String,String>() {{
                 put("FileType", fileType);
             }});
         }
    }

    /**
     * Determines if any attributes in the define.xml that don't exist in Define-XML {@link #getDefineVersion()}
     * <p>
     * Any attribute in the define.xml that does not exist in the target version and DOES exist in ODM-XML or 
     * does not exist in ODM-XML either are reported.
     * <p>
     * <b>Note:</b> Only returns the <b>first</b> matching rule Id. If an attribute
     * is <tt>ODM</tt>-valid but <tt>DefineXML</tt>-invalid, only DD0010 
     * will be returned.
     */
    @ValidationRule(id = "DD0004")
    public void attributeNotAllowed() {
        // The metadata documents are selected by DefineVersion, so without one the attribute and
        // element checks cannot run.
        if (StringUtils.isBlank(getDefineVersion())) {
            return;
        }

        // Pull in the other metadata documents, using the validator's autowired dependencies to do it.
        XPathEvaluator defineMetadata = new XPathEvaluator().setDocument(contentValidator.getDefineValidator().getConfig().
            getDefineMetadata(getDefineVersion()));
        XPathEvaluator odmMetadata = new XPathEvaluator().setDocument(contentValidator.getDefineValidator().getConfig().
            getODMMetadata(getDefineVersion()));
          
        Element root = contentValidator.getDefineDocument().getDocument().getRootElement();
        // Begin the recursive check at the root
        if(root.getName().equals("ODM")) {
            validateAllMetadata(root, defineMetadata, odmMetadata);
        }
    }

    /**
     * Recurses the define.xml, verifying that all elements/attributes are kosher
     * @param currentElement current element being examined
     * @param defineMetadata XPathEvaluator for running XPaths against the the define metadata file
     * @param odmMetadata XPathEvaluator for running XPaths against the the ODM metadata file
     **/
    // Validates that all define elements are in the metadata (either define or odm)
    @SuppressWarnings("unchecked")
	@SupplementalValidationRule(id = "DD0007")
    private void validateAllMetadata(Element currentElement, XPathEvaluator defineMetadata, XPathEvaluator odmMetadata) {
        // The qualified name keeps the prefix as written in the document, e.g. "def:leaf". The
        // metadata files must list elements under the same prefixed text for this lookup to find
        // them.
        String currentElementName = currentElement.getQualifiedName();
        Element defineElement = (Element) defineMetadata.selectSingleNode( 
            String.format("/metadata//element[@name='%s']", currentElementName));
        Element odmElement = (Element) odmMetadata.selectSingleNode( 
            String.format("/metadata//element[@name='%s']", currentElementName));
        
        // If we successfully found the element, use it to validate its attributes, then recurse its children
        if(defineElement != null) {
            // Children are visited only when the element is known to the Define-XML metadata. An
            // element found only in ODM, or in neither, is reported once and its whole subtree is
            // skipped, so elements and attributes nested under it get no DD0007, DD0011 or
            // attribute reports.
            validateAllAttributes(currentElement, currentElementName, currentElement.attributes(), defineElement.elements("attribute"), odmElement != null ? odmElement.elements("attribute"): Collections.emptyList());
            // Recursion
            for(Iterator<Element> iterator = currentElement.elementIterator(); iterator.hasNext();) {
                validateAllMetadata(iterator.next(), defineMetadata, odmMetadata);
            }
        } else if (odmElement == null) { // If we didn't find either an ODM or DefineXML element, create an error
            transformer.map("DD0007", Collections.singletonList(currentElementName), new java.util.LinkedHashMap<String,String>() {{
                put("Element",currentElementName);
            }});
        } else { // The element exists in ODM but not in Define-XML
            transformer.map("DD0011", Collections.singletonList(currentElementName), new java.util.LinkedHashMap<String,String>() {{
                put("Element",currentElementName);
            }});
        }
    }

    /**
     * Iterates over the current attributes of the current element
     * @param currentElement current element
     * @param currentElementName current element's tag name
     * @param currentAttributes list of this element's attributes
     * @param allowedDefineAttributes list of define-xml attributes that can exist for this element
     * @param odmAttributes list of ODM attributes that can exist for this element
     */
    @SupplementalValidationRule(id = "DD0086, DD0010, DD0004")
    @SuppressWarnings("unchecked")
    private void validateAllAttributes(Element currentElement, String currentElementName, List currentAttributes, List allowedDefineAttributes, List odmAttributes) {
        // An element without attributes needs no allow lists, so they are not built.
        if(currentAttributes.isEmpty()) {
            return;
        }
        
        // Retrieve a list of this element's valid attributes as per the metadata
        List<String> allowedAttributeList = new ArrayList<String>();
        List<String> odmAttributeList = new ArrayList<String>();
        for (Object o : allowedDefineAttributes) {
            Element element = (Element) o;

            allowedAttributeList.add(element.attributeValue("name"));
        }
        
        // Put the allowed ODM attributes in to a list
        for (Object o : odmAttributes) {
        	Element element = (Element) o;

            odmAttributeList.add(element.attributeValue("name"));
        }

        // Validate all of the attributes
        for (Object attribute : currentAttributes) {
            validateAttribute(currentElement, currentElementName, attribute, allowedAttributeList, odmAttributeList);
        }
    }

    /**
     * Validates an individual attribute
     * @param currentElement current element which the attribute belongs to
     * @param currentElementName the current element's tag name, used to complete the Element variable if necessary in the reported messages.
     * @param attribute the attribute
     * @param allowedAttributeList list of define-xml attribute names for this element
     * @param odmAttributeList list of ODM attribute names for this element
     */
    @SupplementalValidationRule(id = "DD0086, DD0010, DD0004")
    private void validateAttribute(final Element currentElement, final String currentElementName, Object attribute, List allowedAttributeList, List odmAttributeList) {
        final Attribute currentAttribute = (Attribute) attribute;
        // Attribute names are compared with their prefix, e.g. "xml:lang", against the plain name
        // strings collected from the metadata.
        final String attributeName = currentAttribute.getQualifiedName();
        
        // The length test runs before the allow-list checks, so DD0086 is raised for any value
        // longer than 1000 characters, whether the attribute is allowed or not. A value of exactly
        // 1000 characters passes.
        if(currentAttribute.getText().length() > 1000) {
            transformer.map("DD0086", new java.util.LinkedHashMap<String,String>(){{
                put("Value", currentAttribute.getText());
                put("Attribute",attributeName);
            }});
        }
        
        // A name in the Define-XML list ends the check even if ODM also lists it. DD0010 covers
        // names found only in the ODM list, and DD0004 covers names in neither list.
        if(allowedAttributeList.contains(attributeName)) {
            return; //Found in the allowed-define-xml list
        }
            
        if(odmAttributeList.contains(attributeName)){ //Found in the allowed-ODM list
                transformer.map("DD0010", Arrays.asList(attributeName), new java.util.LinkedHashMap<String,String>() {{
                    put("Value", currentAttribute.getValue());
                    put("Attribute", attributeName);
                    put("Element", currentElementName);
                }});
        } else {
            // An attribute named DD0024flag is exempt from DD0004 only. It is still subject to the
            // length check above and, if listed for ODM, to DD0010.
            if (attributeName.equals("DD0024flag")) {
                return;
            }

            // Not allowed in ODM or Define
            transformer.map("DD0004", Arrays.asList(attributeName, currentElementName), new java.util.LinkedHashMap<String,String>() {{
                put("Element", currentElementName);
                // The element is identified by its OID, then its Name, then a fixed placeholder
                // text when neither is set.
                put("Element Identifier", StringUtils.isNotBlank(currentElement.attributeValue("OID")) ? currentElement.attributeValue("OID") : StringUtils.isNotBlank(currentElement.attributeValue("Name")) ? currentElement.attributeValue("Name") : "Could Not Find a Unique Identifier");
                put("Attribute", attributeName);
                put("Value", currentAttribute.getValue());
            }});
        }
    }

    /**
     * Ensures that the required define.xml elements are present and have not null
     * attributes
     */
    @ValidationRule(id = "DD0006")
    public void requiredElements() {
        if(contentValidator.getDefineDocument().getDocument().getRootElement() == null)
            return;
        if ("ODM".equals(contentValidator.getDefineDocument().getDocument().getRootElement().getName())) {
        	// The checks nest. A missing Study hides everything below it, and a missing
        	// MetaDataVersion hides the ItemDef and ItemGroupDef checks. Once both exist, ItemDef
        	// and ItemGroupDef are checked independently and can both be reported.
        	if(contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study").isEmpty()) {
        		transformer.map("DD0006", Collections.singletonList("Study"), new java.util.LinkedHashMap<String,String>() {{
        			put("Element", "Study");
        		}});
        	} else if(contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion").isEmpty()) {
        		transformer.map("DD0006", Collections.singletonList("MetaDataVersion"), new java.util.LinkedHashMap<String,String>() {{
        			put("Element", "MetaDataVersion");
        		}});
        	} else {
                if(contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef").isEmpty()) {
                	transformer.map("DD0006", Collections.singletonList("ItemDef"), new java.util.LinkedHashMap<String,String>() {{
            			put("Element", "ItemDef");
            		}});
        		}
                List<Element> itemGroups = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef");
                if(itemGroups.isEmpty()) {
                	transformer.map("DD0006", Collections.singletonList("ItemGroupDef"), new java.util.LinkedHashMap<String,String>() {{
            			put("Element", "ItemGroupDef");
            		}});
        		} else {
        			for(final Element itemGroup : itemGroups) {
        				if(itemGroup.elements("ItemRef").isEmpty()) {
        					transformer.map("DD0006", Collections.singletonList("ItemRef"), new java.util.LinkedHashMap<String,String>() {{
                    			put("ItemGroupDef OID", itemGroup.attributeValue("OID"));
                    		}});
        				}
        			}
        		}
        	}
        }
        
        // The GlobalVariables checks run even when the root is not ODM, because they sit outside
        // the root-name test above.
        Node globalVariables = contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:GlobalVariables");

        if(globalVariables != null) {
            final String studyOID = ((Element)contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study")).attributeValue("OID");
            Node studyDescription = contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:GlobalVariables/odm:StudyDescription");
            Node protocolName = contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:GlobalVariables/odm:ProtocolName");

            // This helper is true only when StudyName exists with blank text. A missing StudyName
            // element is therefore not reported, unlike StudyDescription and ProtocolName below,
            // which are reported when missing as well as when blank.
            if (textElementSchemaSafe((Element) globalVariables, "StudyName")) {
                transformer.map("DD0006", Collections.singletonList("StudyName"), new java.util.LinkedHashMap<String, String>() {{
                    put("Study OID", studyOID);
                }});
            }
            
            if (studyDescription == null || StringUtils.isBlank(studyDescription.getText())) {
                transformer.map("DD0006", Collections.singletonList("StudyDescription"), new java.util.LinkedHashMap<String, String>() {{
                    put("Study OID", studyOID);
                }});
            }

            if (protocolName == null || StringUtils.isBlank(protocolName.getText())) {
                transformer.map("DD0006", Collections.singletonList("ProtocolName"), new java.util.LinkedHashMap<String, String>() {{
                    put("Study OID", studyOID);
                }});
            }
        }
    }

    /**
     * Validates that all method definitions are unique by OID
     */
    @ValidationRule(id = "DD0013")
    @SuppressWarnings("unchecked")
    public void duplicateMethodDefs() {
    	// Define-XML 2.0.0 keeps methods in MethodDef; otherwise def:ComputationMethod elements
    	// are checked.
    	List methodList;
	        if(isDefine2()) {
	            methodList = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:MethodDef");
	        } else {
	        	methodList = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/def:ComputationMethod");
	        }
        
        List<String> methodOIDs = new LinkedList<String>();
        for(Object object : methodList) {
        	final Element method = ( Element ) object;
        	String oid = method.attributeValue("OID");
        	if (StringUtils.isNotBlank(oid)) {
	            if(methodOIDs.contains(oid)) {
	                transformer.map("DD0013", new java.util.LinkedHashMap<String,String>() {{
	                    put("Method", oid);
	                }});
	            }
	            // Blank OIDs are skipped. Every occurrence after the first is reported, so three
	            // equal OIDs give two reports.
	            methodOIDs.add(oid);
        	}
        }
    }
    
    /**
     * Validates that all Value Level Metadata objects are unique by OID
     */
    @ValidationRule(id = "DD0014")
    public void duplicateValueListDefs() {
        List valueListList = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/def:ValueListDef");
        List<String> valueListOIDs = new LinkedList<String>();
        for(Object object : valueListList) {
        	final Element valueList = ( Element ) object;
        	
        	String oid = valueList.attributeValue("OID");
        	if(StringUtils.isNotBlank(oid)) {
	            if(valueListOIDs.contains(oid)) {
	                transformer.map("DD0014", new java.util.LinkedHashMap<String,String>() {{
	                    put("Value Level", oid);
	                }});
	            } else {
	                valueListOIDs.add(oid);
	            }
	            // OD0041 (unique ItemRefs) runs here for every ValueListDef with a non-blank OID,
	            // including duplicates. ItemGroupDefs get the same check from defineRuleOD0030().
	            // A ValueListDef with a blank OID is skipped for both rules.
	            defineRuleOD0041(valueList);
            }    
        }        	
    }

    /**
     * Every def:DocumentRef leafID must reference a declared def:leaf element.
     */
    @ValidationRule(id = "DD0015")
    public void referencedDocumentMissing(){
        List<Element> documentRefs = contentValidator.getDefineDocument().
            selectNodes("/ODM/odm:Study/odm:MetaDataVersion//def:DocumentRef");

        // Check for leafID -> leaf.ID integrity
        for(Element element: documentRefs) {
        	final String leafID = element.attributeValue("leafID");
            // A DocumentRef with a blank leafID is not reported by this rule.
            if( StringUtils.isNotBlank(leafID) &&
                    contentValidator.getDefineDocument().
                        selectSingleNode(String.format("/ODM/odm:Study/odm:MetaDataVersion//def:leaf[@ID='%s']",
                            leafID)) == null) {
                transformer.map("DD0015", new java.util.LinkedHashMap<String,String>() {{
                    put("Document", leafID);
                }});
            }
        }
    }

    /**
     * Every def:ValueListRef must have a ValueListOID that references a declared def:ValueListDef.
     */
    @ValidationRule(id = "DD0017")
    public void referencedValueLevelMetadataIsMissing(){       	
        List<Element> documentRefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion//def:ValueListRef");
        // Check for ValueListOID -> ValueListDef.OID integrity
        for(final Element element: documentRefs) {
            // A present but blank ValueListOID is reported as DD0003 against the owning ItemDef
            // OID and is not looked up as DD0017.
            if( attributeValueSchemaSafe(element, "ValueListOID")) {
            	String params[] = {"ValueListOID","def:ValueListRef"};
                transformer.map("DD0003", Arrays.asList(params), new java.util.LinkedHashMap<String,String>() {{
                    put("Variable", element.getParent().attributeValue("OID"));
                }});
            } else if(contentValidator.getDefineDocument().
                    selectSingleNode(String.format("/ODM/odm:Study/odm:MetaDataVersion//def:ValueListDef[@OID='%s']",
                        element.attributeValue("ValueListOID"))) == null) {
                
                transformer.map("DD0017", new java.util.LinkedHashMap<String,String>() {{
                    put("Value Level", element.attributeValue("ValueListOID"));
                }});
            }
        }
    }

    /**
     * Validates that the ItemGroupDef ArchiveLocationID exists and matches ItemGroupDef.def:Archive.leaf.ID
     */
    @ValidationRule(id = "DD0018")
    public void archiveLocationVsLeaf() {
        List<Element> itemGroupDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef");
        for(final Element itemGroup : itemGroupDefs) {
        	String itemGroupOid = itemGroup.attributeValue("OID");
            // Validate the ArchiveLocationID == def:leaf@ID
            final String archiveLocation = itemGroup.attributeValue("ArchiveLocationID");
            // The first leaf is taken before the emptiness check. It is dereferenced only after
            // the continue below has skipped item groups that have no leaf.
            Element leaf = itemGroup.element("leaf");
            // def:leaf is a mandatory element.
            if(itemGroup.elements("leaf").isEmpty()) {
	        	transformer.map("DD0006", Collections.singletonList("def:leaf"), new java.util.LinkedHashMap<String, String>() {{
	                	put("Element", "ItemGroupDef");
	                	put("LeafID", itemGroup.attributeValue("OID"));
	                }});
            	
            	// Without a leaf, neither DD0056 nor DD0018 is evaluated for this item group.
            	continue;
            }
            final String leafId = leaf.attributeValue("ID");
            if (itemGroup.attribute("ArchiveLocationID") == null || StringUtils.isBlank(itemGroup.attributeValue("ArchiveLocationID"))) {
            	transformer.map("DD0056", new java.util.LinkedHashMap<String, String>() {
	                {
	                	put("Datasets", itemGroupOid);
	                }
                });
            	
            } else if(StringUtils.isNotBlank(archiveLocation) && !(archiveLocation.equals(StringUtils.defaultString(leafId)))) {
                transformer.map("DD0018", new java.util.LinkedHashMap<String, String>() {
                    {
                        put("LeafID", leafId);
                        put("ItemGroupDef", itemGroupOid);
                        put("ArchiveLocationID", archiveLocation);
                    }
                });
            }
        }
    }

    /**
     * Validates that {@code Define/@DefineVersion} is valid
     */
    @ValidationRule(id = "DD0020", isPreCheck = true)
    public void defineRuleDD0020() {
        Element metaDataVersion = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion");

        if(metaDataVersion == null) return;

        String defineVersion = StringUtils.defaultString(metaDataVersion.attributeValue("DefineVersion"));
        final String oid = metaDataVersion.attributeValue("OID");
        // After cleaning, only "2.0.0" and "1.0.0" are accepted. A present but blank value gets
        // DD0003. An absent attribute gets no report. Any other value gets DD0020 and marks the
        // run fatal.
        switch (DefineMetadata.cleanAttribute(defineVersion)) {
            case "2.0.0":
            case "1.0.0":
                break;
            default:
                if(attributeValueSchemaSafe(metaDataVersion, "DefineVersion")) {
                	String params[] = {"def:DefineVersion","MetaDataVersion"};
                    transformer.map("DD0003", Arrays.asList(params), new java.util.LinkedHashMap<String,String>() {{
                        put("MetaDataVersion OID", oid);
                    }});
                } else if (metaDataVersion.attribute("DefineVersion") != null) {
                    transformer.map("DD0020", Collections.singletonList(defineVersion));
                    contentValidator.setFatal(true);
                }
        }
    }

    /**
     * Validates that {@code Define/@StandardName/@StandardVersion} is valid
     */
    @ValidationRule(id = "DD0021", isPreCheck = true)
    public void defineRuleDD0021() {

        Element metaDataVersion = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion");

        if(metaDataVersion == null) return;

        final String oid = metaDataVersion.attributeValue("OID");
        final String standardName = metaDataVersion.attributeValue("StandardName");
        final String standardVersion = metaDataVersion.attributeValue("StandardVersion");

        // DD0021/DD0022 are skipped when StandardName is absent or blank. A blank StandardVersion
        // only raises DD0003 and does not stop the DD0022 comparison below.
        boolean checkable = true;

        if(attributeValueSchemaSafe(metaDataVersion, "StandardName")) {
        	String params[] = {"def:StandardName","MetaDataVersion"};
            transformer.map("DD0003", Arrays.asList(params), new java.util.LinkedHashMap<String,String>() {{
                put("MetaDataVersion OID", oid);
            }});
            checkable = false;
        } else if (metaDataVersion.attribute("StandardName") == null) {
            checkable = false;
        }

        if(attributeValueSchemaSafe(metaDataVersion, "StandardVersion")) {
        	String params[] = {"def:StandardVersion","MetaDataVersion"};
            transformer.map("DD0003", Arrays.asList(params), new java.util.LinkedHashMap<String,String>() {{
                put("MetaDataVersion OID", oid);
            }});
        }

        if(checkable) {
            if (!isValidStandardName(standardName)) {
                transformer.map("DD0021", Collections.singletonList(standardName), 
                    new java.util.LinkedHashMap<String,String>() {{
                        put("MetaDataVersion", oid);
                    }});
            } else {
                defineRuleDD0022(standardName, standardVersion, oid);
            }
        }
    }

    /**
     * True only when the attribute is present but blank. An absent attribute returns false, so
     * callers test for absence separately.
     */
    private boolean attributeValueSchemaSafe(Element element, String attribute) {
        return StringUtils.isBlank(element.attributeValue(attribute)) && element.attribute(attribute) != null;
    }
    
    /**
     * True only when the child element exists and its text is blank. A missing child returns
     * false.
     */
    private boolean textElementSchemaSafe (Element element, String textElement) {
        return (element.element(textElement) != null && StringUtils.isBlank(element.elementText(textElement)));
    }

    private boolean isValidStandardName(String standardName){
    	// A name is valid only if it is a key of the configured standard-to-versions map. The
    	// match is exact and case-sensitive.
    	return (StringUtils.isNotBlank(standardName) && getMetadata().getStandards().standardToVersions().containsKey(standardName));
    }
    
    private boolean isValidStandardVersion(String standardName, String standardVersion){
    	return (getMetadata().getStandards().standardToVersions().containsKey(standardName) && 
    			getMetadata().getStandards().standardToVersions().get(standardName).contains(standardVersion));
    }

    /**
     * Validates that {@code Define/@StandardName/@StandardVersion} is valid
     */
    @SupplementalValidationRule(id = "DD0022")
    private void defineRuleDD0022(final String standardName, String standardVersion, final String oid) {
        if(isDefine2()) {
            // A standard without a version set is not checked. Otherwise the version must be in
            // that set as an exact string.
            if(getMetadata().getStandards().standardToVersions().get(standardName) == null) return;
            if (!getMetadata().getStandards().standardToVersions().get(standardName).contains(standardVersion)) {
                transformer.map("DD0022", Arrays.asList(standardVersion, standardName, "MetaDataVersion",oid));
            }
        } else {
            // Guard against a NPE on the next line.
            if(getMetadata().getStandards().standardToVersions().get(standardName) == null) return;
            //If the value pairs are invalid, report this error.
            if (!getMetadata().getStandards().standardToVersions().get(standardName).contains(standardVersion)) {
                transformer.map("DD0022", Arrays.asList(standardVersion, standardName, "MetaDataVersion",oid));
            }
        }
    }

    /**
     * If define.xml contains a codelist for MedDRA, ExternalCodeList/@Version must be digits followed by .0 or .1.
     */
    @ValidationRule(id = "DD0025")
    public void meddraVersion() {
        List<Element> externalCodeLists = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:CodeList/odm:ExternalCodeList");
        for(final Element externalCodeList:externalCodeLists) {
            if (externalCodeList.attributeValue("Dictionary").toUpperCase().contains("MEDDRA")) {
                 String version = externalCodeList.attributeValue("Version");
                 // String.matches needs the whole value to match: "26.0" and "26.1" pass, while
                 // "26.2" or "26.01" are reported. The dictionary test is case-insensitive, so any
                 // name containing "meddra" counts.
                 if(!version.matches("^[0-9]*\\.[0-1]")) //The version must be digits, a dot and a 0 or 1
                     transformer.map("DD0025", Collections.singletonList(version));
            }
        }
    }

    /**
     * KeySequence values must be unique within a given dataset
     */
    @ValidationRule(id = "DD0041", isPreCheck = true)
    public void duplicateKeySequence() {
        List<Element> itemGroupDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef");
        for (Element item : itemGroupDefs) {
            final Element itemGroup = item;
            // KeySequence values are compared as strings, so "1" and "01" are distinct. Blank
            // values are ignored. Each repeat after the first is reported.
            List<String> keySequence = new ArrayList<String>();
            for (Object object : itemGroup.elements("ItemRef")) {
            	final Element itemRef = (Element) object;
                String sequenceNumber = itemRef.attributeValue("KeySequence");
                if(StringUtils.isNotBlank(sequenceNumber)) {
                	if(keySequence.contains(sequenceNumber)) {
                		transformer.map("DD0041", new java.util.LinkedHashMap<String, String>() {{
	                    	put("ItemRef", itemRef.attributeValue("ItemOID"));
	                    }});
                	} else
                		keySequence.add(sequenceNumber);
                } 
                	
            }
        }     
    }    

    /**
     * Each ItemDef may have at most one def:ValueListRef. For Define-XML 1.0.0, an Origin
     * that refers to pages must mention CRF.
     */
     @ValidationRule(id = "DD0009")
     public void validateVariableOrigin(){
         List<Element> itemDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef");
         for(Element item: itemDefs) {
        	 final Element itemDef = item;
        	 List<Element> valueListRefs = itemDef.elements("ValueListRef");
        	 if(valueListRefs.size()>1){
        		 // The first ValueListRef is accepted; each further one is reported separately
        		 // with its own ValueListOID.
        		 for(int count1 =1;count1<valueListRefs.size();count1++){
        			 final Element valueListRef = valueListRefs.get(count1);
                	 transformer.map("DD0009", new java.util.LinkedHashMap<String,String>() {{
                		 put("ItemDef", itemDef.attributeValue("OID"));
                		 put("ValueListOID", valueListRef.attributeValue("ValueListOID"));              
                     }});
        		 }
        	 }
             if("1.0.0".equals(getDefineVersion())) {
            	 final String origin = StringUtils.defaultString(itemDef.attributeValue("Origin")).toLowerCase();
                 
                 // The lowercased Origin counts as page-like when it contains "page" (which also
                 // covers "pages") or a number with a space on both sides. For example, "see 12
                 // below" matches. Any mention of "crf" exempts it.
                 if (!origin.contains("crf") && (origin.contains("pages") || origin.contains("page") || origin.matches(".* \\d+ .*"))) {
                	 // ImmutableMap rejects null values, which is why the dataset name is
                	 // defaulted to "". The Origin value is never null in this branch, because an
                	 // absent Origin becomes "" and cannot match. An ItemDef that no ItemGroupDef
                	 // references is reported with an empty dataset name.
                	 final Element itemGroup = ObjectUtils.defaultIfNull(itemGroupFor(itemDef), new DefaultElement("ItemGroupDef"));

					transformer.map("DD0111",
							ImmutableMap.of("Dataset Name", StringUtils.defaultString(itemGroup.attributeValue("Name")),
											"Variable Name", itemDef.attributeValue("Name"),
											"Variable Origin", itemDef.attributeValue("Origin")));
                 }
             }
         }     
     }
     
     private Element itemGroupFor(Element itemDef) {
    	 return (Element) contentValidator.getDefineDocument().selectSingleNode(String.format(
				"/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef[odm:ItemRef[@ItemOID=\"%1$s\"]]", itemDef.attributeValue("OID")));
	}
     
    /**
     * For SDTM and SEND defines, each ItemGroupDef must have a Domain attribute.
     * For all other standards it must be missing.
     */
    @ValidationRule(id = "DD0045")
    public void missingDomain(){
        // There's no point in doing this check if the defineStandardName isn't valid, can cause NPE
        if (!isValidStandardName(getDefineStandardName())) return;

        final String standardName = getDefineStandardName();
        final List<String> allowedStandards = Arrays.asList(getMetadata().getStandards().send(), getMetadata().getStandards().sdtm());
        final List itemGroupDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef");
        for (Object object : itemGroupDefs) {
        	final Element itemGroup = (Element) object;
        	final String domain = itemGroup.attributeValue("Domain");
            if (allowedStandards.contains(standardName) && StringUtils.isBlank(domain)) {
            	// For SEND and SDTM the missing Domain is reported only for defines that are not
            	// 1.0.0. Item groups that already have a Domain go on to the DD0046 check, which
            	// leaves them alone.
            	if (!getDefineVersion().equals("1.0.0")) {
                    transformer.map("DD0045", new java.util.LinkedHashMap<String, String>() {
                    	{
	                        put("ItemGroupDef", itemGroup.attributeValue("Name"));
	                    }
                	});
	            }
            } else {
                invalidDomainAttribute(allowedStandards, standardName, itemGroup, domain);
            }
        }
    }

    @SupplementalValidationRule(id = "DD0046")
    private void invalidDomainAttribute(final List<String> allowedStandards, final String standardName, final Element itemGroup, final String domain) {
    	// DD0046 applies to standards other than SEND and SDTM that set a Domain, and never to
    	// 1.0.0 defines.
    	if (!allowedStandards.contains(standardName) && StringUtils.isNotBlank(domain)
    			&& !(getDefineVersion().equals("1.0.0"))) {
    		transformer.map("DD0046", new java.util.LinkedHashMap<String, String>() {
    			{
    				put("Domain", domain);
    				put("Dataset", itemGroup.attributeValue("Name"));
    			}
    		});
    	}
    }
    
    /**	If Define-XML version 2.0.0 is used, the SASDatasetName attribute must be provided for each ItemGroupDef. 
     */
    @ValidationRule(id = "DD0047")
    public void missingSasDatasetName(){
        if (!isDefine2()) return;
        
        final List itemGroupDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef");
        for (Object object : itemGroupDefs) {
	        final Element itemGroup = (Element) object;
	        final String sasDatasetName = itemGroup.attributeValue("SASDatasetName");
	        final String name = itemGroup.attributeValue("Name");

            if (StringUtils.isBlank(sasDatasetName)) {
                transformer.map("DD0047", new java.util.LinkedHashMap<String, String>() {
                    {
                        put("ItemGroupDef", name);
                    }});
            }
        }
    }
    
    /**
     * All SASDatasetName, Domain and Name attribute values must be identical (except for split datasets, as defined in DD0044).
     * Each ItemGroupDef may have at most one def:leaf.
     */
    @ValidationRule(id = "DD0049")
    public void nameDomainSasDataset(){
        final List itemGroupDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef");
	        for (Object object : itemGroupDefs) {
	        final Element itemGroup = (Element) object;
	        final String name = itemGroup.attributeValue("Name");
            final String domain = itemGroup.attributeValue("Domain");
            final String sasDatasetName = itemGroup.attributeValue("SASDatasetName");

            // ADaM defines, split datasets, names starting with SUPP, and item groups missing any
            // of the three values are exempt. Otherwise all three must be equal: for example,
            // Name, Domain and SASDatasetName all "AE".
            if (StringUtils.isNotBlank(sasDatasetName) && StringUtils.isNotBlank(domain) && StringUtils.isNotBlank(name)
                    && !defineIsADaM() && !RuleUtils.isSplitDataset(domain, itemGroup) && !name.startsWith("SUPP")
                    && (!sasDatasetName.equals(domain) || !domain.equals(name) || !name.equals(sasDatasetName))) {
                    //If everything is not equal, create an error.
            	   transformer.map("DD0049", new java.util.LinkedHashMap<String, String>() {
                	   {
                           put("ItemGroupDef", name);
                           put("Domain", domain);
                           put("SASDatasetName", sasDatasetName);
                           put("Name", name);
                       }});
               }	 
            // The first leaf is accepted, and each extra leaf is reported under DD0009 with its
            // own ID.
            final List<Element> leaves = itemGroup.elements("leaf");
            if(leaves.size()>1){
            	for(int count=1;count<leaves.size();count++ ){
            		final Element leaf = leaves.get(count);
            		transformer.map("DD0009", new java.util.LinkedHashMap<String,String>() {{
                		put("ItemGroupDef", itemGroup.attributeValue("OID"));
                		put("LeafID", leaf.attributeValue("ID"));              
                    }});
            	}
            }
	        }
	     }
    
    /**
     * For split datasets the SASDatasetName must start with the Domain value.
     */
    @ValidationRule(id = "DD0050")
    public void nameSasDatasetMismatch(){
        final List itemGroupDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef");
	        for (Object object : itemGroupDefs) {
	        final Element itemGroup = (Element) object;
	        final String name = itemGroup.attributeValue("Name");
            final String domain = itemGroup.attributeValue("Domain");
            final String sasDatasetName = itemGroup.attributeValue("SASDatasetName");

            // The split-dataset prefix rule is applied only to defines that are not 1.0.0.
            if (!getDefineVersion().equals("1.0.0")) {
                if (RuleUtils.isSplitDataset(domain, itemGroup)) {
                    if(!RuleUtils.validatePrefix(domain, sasDatasetName)) {
                        transformer.map("DD0050", new java.util.LinkedHashMap<String,String>() {
                            {
                                put("SASDatasetName", sasDatasetName);
                                put("Domain", domain);
                                put("ItemGroupDef", name);
                            }});
                    }
                }
            } 
        }    
    }
        
    /** If Define-XML version 2.0.0 is used, SASDatasetName values must be unique within a MetaDataVersion. 
     */
    @ValidationRule(id = "DD0051")
    public void duplicateSasDatasetNames(){
        if (!isDefine2()) return;
        
        final List<Element> metaDataVersions = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion");
	        for(final Element metaDataVersion : metaDataVersions){
	        	// The list is rebuilt for each MetaDataVersion. An absent SASDatasetName is stored
	        	// as null and compared like any other value, so a second ItemGroupDef without one
	        	// is reported here as well.
	        	List<String> sasDatasetNames = new ArrayList<String>();
	        	final List<Element> itemGroupDefs = metaDataVersion.elements("ItemGroupDef");
	            	for(final Element itemGroup : itemGroupDefs){
	            		final String sasDatasetName = itemGroup.attributeValue("SASDatasetName");
	            		if(sasDatasetNames.contains(sasDatasetName)){
	            			transformer.map("DD0051", new java.util.LinkedHashMap<String,String>() {{
                                put("ItemGroupDef", itemGroup.attributeValue("Name"));
                                put("SASDatasetName", sasDatasetName);
                            }});
	            		} else{
	            			sasDatasetNames.add(sasDatasetName);
	            		}
	            		
	            	}

	        }    
	    }
      
     /**
      * The filename linked to each ItemGroupDef through any leaf relationship must be identical to the SASDatasetName attribute value.
      */
    @ValidationRule(id = "DD0052")
    public void sasDatasetArchiveLocation(){
        final List itemGroupDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef");
	        for (Object object : itemGroupDefs) {
	        final Element itemGroup = (Element) object;
	        final String sasDatasetName = itemGroup.attributeValue("SASDatasetName");
            final Element leaf = itemGroup.element("leaf");
            final String archiveLocation = RuleUtils.getBaseHref(leaf);
            if(StringUtils.isNotBlank(sasDatasetName) && StringUtils.isNotBlank(archiveLocation)){
        	    // Only the first leaf is used. The comparison ignores case, so "AE" matches "ae".
        	    if (!sasDatasetName.equalsIgnoreCase(archiveLocation)) {
        	        transformer.map("DD0052", new java.util.LinkedHashMap<String,String>() {{
        	            put("Dataset", itemGroup.attributeValue("OID"));
        	            put("SASDatasetName", sasDatasetName);
        	            put("ArchiveLocationID", leaf.attributeValue("href"));
        	        }});
        	    }
            }
	    }
    } 
    
   /**	If the Define-XML Standard exists and contains split datasets (as defined in DD0044) a description must be provided by an alias element with @Context set to "DomainDescription" 
    */

    @ValidationRule(id = "DD0050, DD0063, DD0064")
	public void missingAlias() {
    	List<Element> elements;
    	elements = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef");
    		
		for (Element itemGroupDef : elements) {
			final String name = itemGroupDef.attributeValue("Name");
			// Split status is derived from the dataset name and the define's standard name alone.
			if (new ItemGroup().setName(name).isSplit(getDefineStandardName())) {
				if (itemGroupDef.element("Alias") == null) {
					transformer.map("DD0063", new java.util.LinkedHashMap<String, String>() {
						{
							put("Dataset", name);
						}
					});
				} else {
					final Element alias = itemGroupDef.element("Alias");
					// Only the first Alias is examined, and its Context must be exactly
					// "DomainDescription".
					if (!alias.attributeValue("Context").equals("DomainDescription")) {
						transformer.map("DD0064", new java.util.LinkedHashMap<String, String>() {
							{
								put("Dataset", name);
								put("Context", alias.attributeValue("Context"));
							}
						});
					}
				}
			}
		}
	}
    /**
     * For all ItemDef elements, each ItemDef/@OID must be associated to at least on ItemGroupDef/ItemRef or def:ValueListDef/ItemRef 
     */
    @ValidationRule(id = "DD0067")
    public void variableReferences() {    	
    	 List<Element> itemDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef");
    	 for(Element element: itemDefs){
    		 final String oid = element.attributeValue("OID");
    		 if(StringUtils.isNotBlank(oid)){
    			 // %1$s inserts the same OID into both branches of the union. References from
    			 // anywhere other than ItemGroupDef or ValueListDef ItemRefs do not count.
    			 List searchResults = contentValidator.getDefineDocument().selectNodes(
                                 String.format("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef/odm:ItemRef[@ItemOID=\"%1$s\"] | "
                                         +"/ODM/odm:Study/odm:MetaDataVersion/def:ValueListDef/odm:ItemRef[@ItemOID=\"%1$s\"]", oid));
    			 if(searchResults.isEmpty()) {
    				 String params[] = {oid};
    				 transformer.map("DD0067",Arrays.asList(params));
    			 }
    		 }
    		 
    	 }
    }
    
    
    /**	If define.xml version is 2.0.0, all ItemDef elements must provide a @SASFieldName that is not blank.
     */
    @ValidationRule(id = "DD0070")
    public void missingSasFieldName(){
        if (!isDefine2()) return;
        
        final List<Element> itemDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef");
    	 for(Element element: itemDefs){
    		 final String oid = element.attributeValue("OID");
    		 if (StringUtils.isBlank(element.attributeValue("SASFieldName"))) {
                transformer.map("DD0070", new java.util.LinkedHashMap<String, String>() {{
                    put("Variable", oid);
                }});
            }
    	}
    }
    
    /**
     *  If ItemDef is linked to the collection instrument, all of its def:DocumentRef elements must have its leafID attribute value match leaf attribute ID value under def:AnnotatedCRF element
     */
    @ValidationRule(id = "DD0075")
    public void defineRuleDD0075() {
        final Element crfDocElement = (Element)contentValidator.getDefineDocument().
            selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion/def:AnnotatedCRF/def:DocumentRef");

        if(crfDocElement == null) {
            return;
        }

        // Every CRF-origin DocumentRef must point at the leaf of the first def:AnnotatedCRF
        // DocumentRef. If that reference or its leafID is missing or blank, the rule does not run.
        final String crfDocOID = crfDocElement.attributeValue("leafID");

        if(StringUtils.isBlank(crfDocOID)) {
            return;
        }

        List<Element> crfDocs = contentValidator.getDefineDocument().
            selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef/def:Origin[@Type=\"CRF\"]/def:DocumentRef");
        for (Element item : crfDocs) {
        	final String leafID = item.attributeValue("leafID");
        	final Element crfDoc = item;
        	final String itemDefOID = getItemOID(crfDoc);
            if(!crfDocOID.equals(leafID)) {
                transformer.map("DD0075",new java.util.LinkedHashMap<String,String>() {{
                    put("Variable", itemDefOID);
                }});
            }
        }
    }

    private static String getItemOID(Element crfDoc) {
        Element origin = crfDoc.getParent();
        // The prefix is compared literally. An Origin written with a prefix other than "def", or
        // an ItemDef written with any prefix, yields an empty OID in the report.
        if (origin == null || !"def:Origin".equals(origin.getQualifiedName())) {
            return "";
        }
        Element itemDef = origin.getParent();
        if (itemDef == null || !"ItemDef".equals(itemDef.getQualifiedName())) {
            return "";
        }
        return itemDef.attributeValue("OID");
    }

    /**
     * For each def:ValueListDef element, the value of the OID attribute must match 
     * one of the ValueListOID attribute values of ItemDef/def:ValueListRef element 
     */

    @ValidationRule(id = "DD0081")
    public void defineRuleDD0081() {
    	// Only ValueListRefs directly under ItemDef that carry a ValueListOID attribute count as
    	// references. An OID referenced from anywhere else is treated as unreferenced.
    	final Set<String> referencedValueLevelMetadatas = new HashSet<String>();
    	final List<Element> vlmRefs = contentValidator.getDefineDocument().
    			selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef/def:ValueListRef[@ValueListOID]");
    	for(Element vlmRef:vlmRefs){
    		referencedValueLevelMetadatas.add(vlmRef.attributeValue("ValueListOID"));
    	}
        List<Element> valueListDefs = contentValidator.getDefineDocument().
        		selectNodes("/ODM/odm:Study/odm:MetaDataVersion/def:ValueListDef");
        List<String> referencedOids = new ArrayList<String>();
        
        for (Element valueListDef:valueListDefs) {
            final String valueListOID = valueListDef.attributeValue("OID");
            // A present but blank OID gets DD0003 and no DD0081. An absent OID yields null, which
            // fails the not-blank test below and is not reported at all.
            if (attributeValueSchemaSafe(valueListDef, "OID")) {
                String params[] = {"OID","def:ValueListDef"};
                transformer.map("DD0003", Arrays.asList(params), new java.util.LinkedHashMap<String, String>() {{
                    put("Element", "def:ValueListDef");
                }});
                continue;
            }
            
            if(!referencedOids.contains(valueListOID) && StringUtils.isNotBlank(valueListOID)) {                
                if (!referencedValueLevelMetadatas.contains(valueListOID)) {
                	transformer.map("DD0081", Collections.singletonList(valueListOID),
                    		new java.util.LinkedHashMap<String, String>() {{
                        put("ValueList", valueListOID);
                    }});
                    // This list holds OIDs that have already been reported. Several ValueListDefs
                    // sharing one unreferenced OID produce a single DD0081.
                    referencedOids.add(valueListOID);
                }
            }            
        }
        
    }
  
  
  /**
   * If a CodeList Contains one or more either EnumeratedIem or CodeListItem elements, then every one 
   * of the EnumeratedItem or ListItem elements must contain the Rank attribute, if any of them does.
   */
    @ValidationRule(id = "DD0076")
    public void defineRuleDD0076() {
		List<Element> codeLists = contentValidator
                .getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:CodeList");

		for (final Element test : codeLists) {
			int numItemsWithRank = 0;
			List<Element> items = new ArrayList<Element>();
			items.addAll(test.elements("EnumeratedItem"));
			items.addAll(test.elements("CodeListItem"));

			for (final Element term : items) {
				if (StringUtils.isNotBlank(term.attributeValue("Rank"))) {
					numItemsWithRank++;
				}
				// The blank Decode/TranslatedText check (DD0006) shares this loop. It applies only
				// when both Decode and TranslatedText exist; a missing Decode is not reported.
				final Element decode = term.element("Decode");
				if (decode != null && decode.element("TranslatedText") != null && StringUtils.isBlank(decode.elementText("TranslatedText"))) {
					String params[] = {"TranslatedText","Identifier",test.attributeValue("OID")};
					transformer.map("DD0006",Arrays.asList(params));
                }
			}
			
			// Reported only when some but not all terms carry a Rank. For example, 3 ranked out of
			// 5 is reported, while 0 of 5 or 5 of 5 passes. A codelist with no terms never
			// triggers it.
			if(numItemsWithRank>0 && (items.size()!=numItemsWithRank)) {
				  transformer.map("DD0076", new java.util.LinkedHashMap<String, String>() {{
	                    put("CodeList Name", test.attributeValue("Name"));
				  }});
			}
        		
	}
   }
  
   /**
    * Each comment must have a unique OID value
    */
    @ValidationRule(id = "DD0083")
    public void defineRuleDD0083() {
        final Set<String> commentOIDs = new HashSet<String>();

        List<Element> comments = contentValidator.getDefineDocument().
            selectNodes("/ODM/odm:Study/odm:MetaDataVersion/def:CommentDef");

        for(final Element comment: comments) {
            final String commentOID = comment.attributeValue("OID");
            // An absent OID is stored as null, so a second CommentDef without an OID is reported
            // as a duplicate.
            if(commentOIDs.contains(commentOID)) {
                transformer.map("DD0083", new java.util.LinkedHashMap<String,String>() {{
                    put("Comment", commentOID);
                }});
            }
            commentOIDs.add(commentOID);
        }
    }

    /**
     * Each leaf element must have a title, and there must be a physical file next to the
     * define.xml for every leaf href.
     */
    @ValidationRule(id = "DD0084")
    public void defineRuleDD0084() {
    	// Without a system id there is no directory to resolve hrefs against, so the whole rule,
    	// including the title check, is skipped.
    	String defineLocation = contentValidator.getDefineValidator().getDefine().asInputSource().getSystemId();
    	if (StringUtils.isBlank(defineLocation)) return;
	    
    	   // Appends both lists of leaf elements, regardless of how they appear.
        final List<Element> leaves = new ArrayList<Element>();
        leaves.addAll(contentValidator.getDefineDocument().
    						selectNodes("/ODM/odm:Study/odm:MetaDataVersion/def:leaf"));
        leaves.addAll(contentValidator.getDefineDocument().
        						selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef/def:leaf"));
        for (final Element leaf : leaves) {
            // Only a title element that is present with blank text is reported here. A leaf with
            // no title element at all passes this check.
            if (textElementSchemaSafe(leaf, "title")) {
                transformer.map("DD0006", Collections.singletonList("def:title"),new java.util.LinkedHashMap<String,String>() {{
                	put("Element",  "Leaf");
                	put("LeafID",leaf.attributeValue("ID"));
                }});
            }
            final String href = leaf.attributeValue("href");
                if(StringUtils.isNotBlank(href)) {
                    // The href is resolved against the directory that holds the define.xml. For
                    // example, "study/define.xml" with href "ae.xpt" checks "study/ae.xpt". A
                    // location with no parent directory is always reported.
                    Path parent = Paths.get((defineLocation)).getParent();
                    final String mainPath = parent == null ? null : parent.toString();
                    Path path = mainPath == null ? null : Paths.get(mainPath, href);
                    if (path == null || !Files.exists(path)) {
                    	transformer.map("DD0084", new java.util.LinkedHashMap<String, String>() {{
                	    put("File", href);
                	}});
                }
            }
        }
    }


    /**
     * If a  define.xml  application provides a stylesheet, it must be present in the folder that contains the define.xml .
     */
    @ValidationRule(id = "DD0085")
    public void defineRuleDD0085() {
        try {
        	String defineLocation = contentValidator.getDefineValidator().getDefine().asInputSource().getSystemId();
        	if (StringUtils.isBlank(defineLocation)) return;
            BufferedReader xmlReader = new BufferedReader(new InputStreamReader(contentValidator.getDefineValidator().getDefine().asInputStream()));
            String next;

            while ((next = xmlReader.readLine()) != null) {
                // Lines are scanned one at a time, so a processing instruction whose href sits on
                // a later line is not matched. Only the first href on a matching line is used.
                if (next.contains("<?xml-stylesheet")) {
                    Pattern pattern = Pattern.compile("href=\"(.*?)\"");
                    Matcher matcher = pattern.matcher(next);

                    if(matcher.find()) {
                        final String href = matcher.group(1);
                        Path define = Paths.get(defineLocation).getFileName();
                        // The directory prefix is taken by splitting the location at the file
                        // name. For example, "study/define.xml" with href "style.xsl" becomes
                        // "study/style.xsl". Pattern.quote keeps the dot in the file name literal.
                        String mainPath = defineLocation.split(Pattern.quote(define.toString()))[0];

                        mainPath += href;
                        Path path = Paths.get(mainPath);

                        if(!Files.exists(path)) {
                            transformer.map("DD0085", new java.util.LinkedHashMap<String,String>() {{
                                put("File", href);
                            }});
                        }
                    }
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Unexpected Exception while reading the define.xml. File: '{}'", ex);
        }
    }
    
    
    
    
    /**
     * If the Define-XML Standard is not ADaM an arm:AnalysisResultDisplays element must not exist.
     */
    @ValidationRule(id = "DD0087")
    public void executeDD0087() {
    	Element analysisResult = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays");
    	if (!defineIsADaM() && analysisResult != null) {
    		transformer.map("DD0087");
    	}
    }
    
    /**
     * arm:ResultDisplay OID attribute value must be unique in a define.xml document.
     */
    @ValidationRule(id = "DD0088")
    public void executeDD0088() {
    	Element analysisResult = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays");
    	if(analysisResult != null) {
    		// Selecting @OID returns attribute nodes, so ResultDisplays without an OID are not
    		// part of the uniqueness check.
    		List resultDisplays = analysisResult.selectNodes("arm:ResultDisplay/@OID");
    		Set<String> oidSet = new HashSet<String>(); 
    		for (Object resultDisplay : resultDisplays) {
    			final Attribute oidAttr = (Attribute)resultDisplay;
    			final String oid = oidAttr.getValue();
    			if (oidSet.contains(oidAttr.getValue())) {
    				transformer.map("DD0088", new java.util.LinkedHashMap<String,String>() {{
                        put("arm:ResultDisplay OID", oid);
                    }});
    			}
                oidSet.add(oid);
    		}
    	}
    }
    
    /**
     * arm:ResultDisplay Name attribute value must be unique within the define.xml document.
     */
    @ValidationRule(id = "DD0089")
    public void executeDD0089() {
    	Element analysisResult = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays");
    	if(analysisResult != null) {
    		List resultDisplays = analysisResult.selectNodes("arm:ResultDisplay/@Name");
    		Set<String> nameSet = new HashSet<String>(); 
    		for (Object resultDisplay : resultDisplays) {
    			final Attribute nameAttr = (Attribute)resultDisplay;
    			final String name = nameAttr.getValue();
    			if (nameSet.contains(nameAttr.getValue())) {
    				transformer.map("DD0089", new java.util.LinkedHashMap<String,String>() {{
                        put("arm:ResultDisplay Name", name);
                    }});
    			}
                nameSet.add(name);
    		}
    	}
    }
    
    /**
     * Each arm:ResultDisplay element must have a Description child element.
     */
    @ValidationRule(id = "DD0090")
    public void executeDD0090() {
    	Element analysisResult = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays");
    	if(analysisResult != null) {
    		List resultDisplays = analysisResult.elements("ResultDisplay");
    		for (Object resultDisplayObject : resultDisplays) {
    			final Element resultDisplay = (Element) resultDisplayObject;
    			if (resultDisplay.element("Description") == null) {
    				transformer.map("DD0090");
    			}
    		}
    	}
    }
    
    /**
     * arm:AnalysisResult OID attribute value must be unique within the define.xml document.
     */
    @ValidationRule(id = "DD0091")
    public void executeDD0091() {
    	Element analysisResult = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays");
    	if(analysisResult != null) {
    		List resultDisplays = analysisResult.selectNodes("arm:ResultDisplay/arm:AnalysisResult/@OID");
    		Set<String> oidSet = new HashSet<String>(); 
    		for (Object resultDisplay : resultDisplays) {
    			final Attribute oidAttr = (Attribute)resultDisplay;
    			final String oid = oidAttr.getValue();
    			if (oidSet.contains(oidAttr.getValue())) {
    				transformer.map("DD0091", new java.util.LinkedHashMap<String,String>() {{
                        put("arm:AnalysisResult OID", oid);
                    }});
    			}
                oidSet.add(oid);
    		}
    	}
    }
    
    /**
     * An arm:AnalysisResult without a ParameterOID attribute value must not reference, through
     * arm:AnalysisDatasets/arm:AnalysisDataset/@ItemGroupOID, an ItemGroupDef whose def:Class is
     * "BASIC DATA STRUCTURE".
     */
    @SuppressWarnings("unchecked")
    @ValidationRule(id = "DD0092")
    public void executeDD0092() {
        Element analysisResultDisplay = (Element) contentValidator.getDefineDocument().
            selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays");

        if (analysisResultDisplay == null) {
            return;
        }

        List analysisResults = analysisResultDisplay.
            selectNodes("arm:ResultDisplay/arm:AnalysisResult");

        for (Object analysisObject : analysisResults) {
            final Element analysisResult = (Element) analysisObject;

            // Results with a ParameterOID are left to DD0093. Here only results without one are
            // checked against BASIC DATA STRUCTURE datasets, and one report is raised per
            // offending dataset reference.
            if (StringUtils.isNotBlank(analysisResult.attributeValue("ParameterOID"))) {
                continue;
            }

            List itemGroupOIDAttrList = analysisResult.selectNodes(
                    "arm:AnalysisDatasets/arm:AnalysisDataset/@ItemGroupOID");

            for (Object object : itemGroupOIDAttrList) {
                final String itemGroupOID = ((Attribute) object).getValue();

                // def:Class must equal the exact text BASIC DATA STRUCTURE; case or spacing
                // differences do not match.
                final String xpath =
                    String.format("/ODM/odm:Study/odm:MetaDataVersion/" +
                        "odm:ItemGroupDef[@OID='%s' and @def:Class='BASIC DATA STRUCTURE']",
                        itemGroupOID);

                if (contentValidator.getDefineDocument().
                        selectSingleNode(xpath) != null) {
                    transformer.map("DD0092", new java.util.LinkedHashMap<String, String>() {{
                        put("arm:AnalysisResult OID", analysisResult.attributeValue("OID"));
                    }});
                }
            }
        }
    }

    /**
     * When arm:AnalysisResult/@ParameterOID exists, it must reference the PARAMCD ItemDef of one of the
     * "BASIC DATA STRUCTURE" datasets referenced by arm:AnalysisDatasets/arm:AnalysisDataset.
     */
    @SuppressWarnings("unchecked")
    @ValidationRule(id = "DD0093")
    public void executeDD0093() {
        Element analysisResultDisplay = (Element) contentValidator.getDefineDocument().
            selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays");

        if (analysisResultDisplay == null) {
            return;
        }
        
        List analysisResults = analysisResultDisplay.selectNodes("arm:ResultDisplay/arm:AnalysisResult");
        for (Object analysisObject : analysisResults) {
            final Element analysisResult = (Element) analysisObject;
            String parameterOID = analysisResult.attributeValue("ParameterOID");
            if (StringUtils.isNotBlank(parameterOID)) {
                List itemGroupOIDAttrList = analysisResult.selectNodes("arm:AnalysisDatasets/arm:AnalysisDataset/@ItemGroupOID");
                // The rule passes as soon as one referenced BASIC DATA STRUCTURE dataset has an
                // ItemRef to ParameterOID whose ItemDef is named PARAMCD. With no AnalysisDataset
                // elements the flag stays false, so the rule reports.
                boolean rulePassed = false;
                for (Object itemGroupOIDAttr : itemGroupOIDAttrList) {
                    final String itemGroupOID = ((Attribute)itemGroupOIDAttr).getValue();
                    final String paramcdFromBDSDatasetXPath = String.format("/ODM/odm:Study/odm:MetaDataVersion/" +
                        "odm:ItemGroupDef[@OID='%s' and @def:Class='BASIC DATA STRUCTURE']/odm:ItemRef[@ItemOID='%s']",
                        itemGroupOID, parameterOID);
                    Node paramcdFromBDSDataset = contentValidator.getDefineDocument().selectSingleNode(paramcdFromBDSDatasetXPath);
                    if (paramcdFromBDSDataset == null) {
                        continue;
                    }
                    
                    Element itemDef = (Element)contentValidator.getDefineDocument().selectSingleNode(String.format("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef[@OID='%s']", parameterOID));
                    if (itemDef != null && "PARAMCD".equals(itemDef.attributeValue("Name"))) {
                        rulePassed = true;
                        break;
                    }
                }
                
                if (rulePassed == false) {
                    transformer.map("DD0093", new java.util.LinkedHashMap<String, String>() {{
                        put("arm:AnalysisResult OID", analysisResult.attributeValue("OID"));
                    }});
                }
            }
        }
    }

    /**
     * If the arm:AnalysisDatasets/arm:AnalysisDataset element exists more than once for arm:AnalysisResult 
     * then the arm:AnalysisDatasets/@CommentOID attribute must be present. 
     */
    @ValidationRule(id = "DD0094")
    public void executeDD0094() {
        List analysisResults = contentValidator.getDefineDocument().
            selectNodes("/odm:ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays/arm:ResultDisplay/arm:AnalysisResult");
        
        for (Object obj : analysisResults) {
            Element analysisResult = (Element) obj;
            // DD0094 requires more than one AnalysisDataset and looks for CommentOID on the first
            // AnalysisDatasets element only.
            Element analysisDatasetsElement = analysisResult.element("AnalysisDatasets");
            List analysisDatasetList = analysisResult.selectNodes("arm:AnalysisDatasets/arm:AnalysisDataset");
            if (analysisDatasetList.size() > 1 && analysisDatasetsElement != null &&
            		StringUtils.isBlank(analysisDatasetsElement.attributeValue("CommentOID"))) {
                transformer.map("DD0094", new java.util.LinkedHashMap<String, String>() {{
                    put("arm:AnalysisResult OID", analysisResult.attributeValue("OID"));
                }});
            }
        }
    }
    
    
    /**
     * There must not be any arm:AnalysisDatasets/arm:AnalysisDataset element referencing an ItemGroupOID value 
     * that is not declared as an ItemGroupDef element OID attribute value.
     */
    @ValidationRule(id = "DD0095")
    public void executeDD0095() {
        List analysisDatasetsList = contentValidator.getDefineDocument().
            selectNodes("/odm:ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays" +
                "/arm:ResultDisplay/arm:AnalysisResult/arm:AnalysisDatasets/arm:AnalysisDataset[@ItemGroupOID]");
        
        for (Object obj : analysisDatasetsList) {
            String itemGroupOID = ((Element)obj).attributeValue("ItemGroupOID");
            Node itemGroupDef = contentValidator.getDefineDocument().
                selectSingleNode(String.format("/odm:ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef[@OID='%s']", itemGroupOID));
            if (itemGroupDef == null) {
                transformer.map("DD0095", new java.util.LinkedHashMap<String, String>() {{
                    put("ItemGroupOID", itemGroupOID);
                }});
            }
        }
    }


    /**
     * An arm:AnalysisResult with analysis datasets must have arm:AnalysisVariable elements, and their
     * ItemOID attribute values must be unique within the arm:AnalysisResult.
     */
    @ValidationRule(id = "DD0096")
    public void executeDD0096() {
        List analysisResultList = contentValidator.getDefineDocument().
            selectNodes("/odm:ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays" +
                "/arm:ResultDisplay/arm:AnalysisResult");

        for (Object obj : analysisResultList) {
            Element analysisResult = (Element) obj;
            Set<String> variableOidSet = new HashSet<String>();
            // Results without analysis datasets are skipped. A missing-variables report and a
            // duplicate-ItemOID report share the DD0096 id and the same parameters.
            if (!analysisResult.selectNodes("arm:AnalysisDatasets/arm:AnalysisDataset").isEmpty()) {
                List analysisVariables = analysisResult.selectNodes("arm:AnalysisDatasets/arm:AnalysisDataset/arm:AnalysisVariable");
                if (analysisVariables.isEmpty()) {
                    transformer.map("DD0096", new java.util.LinkedHashMap<String,String>() {{
                        put("arm:AnalysisResult OID", analysisResult.attributeValue("OID"));
                    }});
                }
                for (Object varObj : analysisVariables) {
                    String itemOID = ((Element) varObj).attributeValue("ItemOID");
                    // Every repeat is reported, and variables without an ItemOID are collected as
                    // null, so a second such variable also counts as a duplicate.
                    if (variableOidSet.contains(itemOID)) {
                        transformer.map("DD0096", new java.util.LinkedHashMap<String, String>() {{
                            put("arm:AnalysisResult OID", analysisResult.attributeValue("OID"));
                        }});
                    } 
                    variableOidSet.add(itemOID);
                }
            }
        }
    }

    
    /**
     * There must not be any arm:AnalysisDatasets/arm:AnalysisDataset/arm:AnalysisVariable element 
     * ItemOID attribute value that is not declared as ItemDef element OID attribute value.
     */
    @ValidationRule(id = "DD0097")
    public void executeDD0097() {
        List analysisVariableList = contentValidator.getDefineDocument().
            selectNodes("/ODM/odm:Study/odm:MetaDataVersion" +
                "/arm:AnalysisResultDisplays/arm:ResultDisplay" +
                "/arm:AnalysisResult/arm:AnalysisDatasets/arm:AnalysisDataset" +
                "/arm:AnalysisVariable[@ItemOID]");

        for (Object obj : analysisVariableList) {
            String itemOID = ((Element)obj).attributeValue("ItemOID");
            Node itemDef = contentValidator.getDefineDocument().
                selectSingleNode(String.format("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef[@OID='%s']", itemOID));

            if (itemDef == null) {
                transformer.map("DD0097", new java.util.LinkedHashMap<String, String>() {{
                    put("ItemOID", itemOID);
                }});
            }
        }
    }
    
    /**
     * If the ProgrammingCode element exists then the Context attribute must exist.
     */
    @ValidationRule(id = "DD0098")
    public void executeDD0098() {
    	List programmingCodeList = contentValidator.getDefineDocument().selectNodes(
    		"/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays" +
    		"/arm:ResultDisplay/arm:AnalysisResult/arm:ProgrammingCode[arm:Code]");
    	
    	for (Object obj : programmingCodeList) {
    		Element programmingCode = (Element) obj;
    		
    		// ProgrammingCode/@Context Attribute is a mandatory attribute
    		String context = programmingCode.attributeValue("Context");
    		// ".." selects the enclosing AnalysisResult, whose OID identifies the report.
    		final Element analysisResult = (Element) programmingCode.selectSingleNode("..");
    		if (StringUtils.isBlank(context)) {
	    		transformer.map("DD0098", new java.util.LinkedHashMap<String,String>() {{
	                put("arm:AnalysisResult OID", analysisResult.attributeValue("OID"));
	            }});
    		}
    	}
    }
    
    
    /**
     * AnalysisReason if exists must be a term of the "Analysis Reason" terminology codelist.
     */
    @ValidationRule(id = "DD0099")
    public void executeDD0099() {
    	List analysisReasonList = contentValidator.getDefineDocument().selectNodes(
    		"/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays" +
    		"/arm:ResultDisplay/arm:AnalysisResult[@AnalysisReason]");
    	
    	for (Object obj : analysisReasonList) {
    		String analysisReason = ((Element) obj).attributeValue("AnalysisReason");
    		
    		// Membership requires an exact match of the codelist name "Analysis Reason" and the
    		// coded value, including case and spacing. With no terminology loaded the set is
    		// empty, so every value is reported.
    		if (!codelistItems.contains(Pair.of("Analysis Reason", analysisReason))) {
    			transformer.map("DD0099", new java.util.LinkedHashMap<String, String>() {{
                    put("AnalysisReason", analysisReason);
                }});
    		}
    	}
    }
    
    /**
     * AnalysisPurpose if exists must be a term of the "Analysis Purpose" terminology codelist.
     */
    @ValidationRule(id = "DD0100")
    public void executeDD0100() {
    	List analysisReasonList = contentValidator.getDefineDocument().selectNodes(
    		"/ODM/odm:Study/odm:MetaDataVersion/arm:AnalysisResultDisplays" +
    		"/arm:ResultDisplay/arm:AnalysisResult[@AnalysisPurpose]");
    	
    	for (Object obj : analysisReasonList) {
    		String analysisPurpose = ((Element) obj).attributeValue("AnalysisPurpose");
    		
    		// The same exact pair match as DD0099, using the "Analysis Purpose" codelist.
    		if (!codelistItems.contains(Pair.of("Analysis Purpose", analysisPurpose))) {
    			transformer.map("DD0100", new java.util.LinkedHashMap<String, String>() {{
                    put("AnalysisPurpose", analysisPurpose);
                }});
    		}
    	}
    }
    
    /**
     * For defines that are neither ADaM nor SEND, if any CRF origin references pages through
     * def:PDFPageRef/@PageRefs or def:PDFPageRef/@FirstPage and @LastPage, the annotated CRF leaf
     * href must be acrf.pdf or blankcrf.pdf.
     */
    @ValidationRule(id = "DD0103")
    public void executeDD0103() {
    	// ADaM and SEND defines are exempt from this rule.
    	if (! defineIsADaM() && ! defineIsSEND()) {
	    	boolean referencesCRF = false;
	    	List<Element> itemDefs = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef");
	    	for(Element item : itemDefs) {
	            Element origin = item.element("Origin");
	    		if (origin != null && "CRF".equals(origin.attributeValue("Type")) && origin.element("DocumentRef") != null) {
	    			Element pdfPageRef = origin.element("DocumentRef").element("PDFPageRef");
	    			// Page references count when PageRefs is set, or when both FirstPage and
	    			// LastPage are set. Only the first Origin, DocumentRef and PDFPageRef of each
	    			// ItemDef are inspected, and the scan stops at the first match.
	    			if(pdfPageRef != null && (StringUtils.isNotBlank(pdfPageRef.attributeValue("PageRefs"))
	    					|| (StringUtils.isNotBlank(pdfPageRef.attributeValue("FirstPage"))
	    					&& StringUtils.isNotBlank(pdfPageRef.attributeValue("LastPage"))))) {
	    				referencesCRF = true;
	    				break;
	    			}
	    		}
	    	}
	    	
	    	if (referencesCRF) {
	    		Element acrf = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion/def:AnnotatedCRF/def:DocumentRef");
	 
	    		String crfOID = "";
	    		if (acrf != null) {
	    			crfOID = acrf.attributeValue("leafID");
	    		}
	    		
		    	Element leaf = (Element) contentValidator.getDefineDocument().selectSingleNodeF(
		    			"/ODM/odm:Study/odm:MetaDataVersion/def:leaf[@ID='%s']", crfOID);
		    	// The href must equal one of the two names exactly, so a different case or a path
		    	// such as "docs/acrf.pdf" is reported. If no such leaf is found, nothing is
		    	// reported.
		    	if(leaf != null && !Arrays.asList("acrf.pdf", "blankcrf.pdf").contains(leaf.attributeValue("href"))) {
		    		transformer.map("DD0103");
		    	}
	    	}
    	}
    }


    /**
     * The beginning of the define.xml document must have the XML declaration.
     */
    @ValidationRule(id = "OD0010")
    public void defineRuleOD0010() {
    	
			try {
				BufferedReader xmlReader = new BufferedReader(new InputStreamReader(contentValidator.getDefineValidator().getDefine().asInputStream()));
		    		// Only the first line of the file is examined. A declaration that does not
		    		// start on that line is treated as missing.
		    		String xmlDeclaration = xmlReader.readLine();

		    		// The test is literal. Double quotes and single spaces are required, so a
		    		// declaration written with single quotes, such as <?xml version='1.0'
		    		// encoding='UTF-8'?>, is reported.
		    		if(!xmlDeclaration.contains("<?xml version=\"1.0\" encoding=")) {
		            transformer.map("OD0010");
		    		}
		    		// OD0011 runs on the same first line even when OD0010 has just been reported.
		    		defineRuleOD0011(xmlDeclaration); //Now that we have some idea of the encoding style, validate
			} catch (IOException ex) {
				LOGGER.warn("Define Validation Rules OD0010/OD0011 were unable to be run because of failure to read first line of define");
			}

    }

    /**
     * Validates the Encoding Style. Only <tt>UTF-8</tt>, <tt>ISO-8859-1</tt>, and <tt>UTF-16</tt> are supported.
     * @param xmlDeclaration the encoding declaration line
     */
    @SupplementalValidationRule(id = "OD0011")
    public void defineRuleOD0011(final String xmlDeclaration) {
    	final List<String> validEncodings = Arrays.asList("UTF-8", "UTF-16", "ISO-8859-1");
 
		final Pattern p = Pattern.compile("encoding=\".*?\"");
		
		final Matcher m = p.matcher(xmlDeclaration);
		
		// A declaration without an encoding attribute produces no OD0011.
		if (m.find()){
			// Worked example: the match encoding="UTF-8" has its first quote at index 9, so
			// substring(10, 15) yields UTF-8. The comparison is case-sensitive, so "utf-8" is
			// reported.
			final String encoding = m.group().substring(m.group().indexOf( "\"" )+1, m.group().length()-1); // -1 gets rid of trailing "
			if (!validEncodings.contains(encoding)){
				  transformer.map("OD0011");
			}
		}
	}

    /**
     * Tests that the define.xml document has an ODM root element
     */
    @ValidationRule(id = "OD0012")
    public void defineRuleOD0012() {
    	// Every other rule's XPath starts at /ODM, so a missing root makes the run fatal.
    	List odmRootNodes = contentValidator.getDefineDocument().selectNodes("/ODM");

    	if (odmRootNodes.isEmpty()){
    		transformer.map("OD0012");
    		contentValidator.setFatal(true);
    	}

    }
    
    /**
     * T_ISOLAN - If the value of TranslatedText/@lang is not blank then it must be an ISO-639-1 valid 
     * value ISO language codes must be used (only need to verify first level codes).
     * 
     */	
    @ValidationRule(id = "OD0021")
	public void validateTranslatedTextLang() {
    	String[] languages = null;
		List<Element> translatedTexts = contentValidator.getDefineDocument()
				.selectNodes("/ODM/odm:Study/odm:MetaDataVersion/odm:ItemGroupDef/odm:Description/odm:TranslatedText | "
						+ "/ODM/odm:Study/odm:MetaDataVersion/odm:ItemDef/odm:Description/odm:TranslatedText | "
						+ "/ODM/odm:Study/odm:MetaDataVersion/odm:CodeList/odm:CodeListItem/odm:Decode/odm:TranslatedText | "
						+ "/ODM/odm:Study/odm:MetaDataVersion/odm:MethodDef/odm:Description/odm:TranslatedText | "
						+ "/ODM/odm:Study/odm:MetaDataVersion/def:CommentDef/odm:Description/odm:TranslatedText");

		for (Element e : translatedTexts) {
			final String attribute = e.attributeValue("lang");
			if (StringUtils.isNotBlank(attribute)) {
				// The language list is built once, on the first non-blank lang, and sorted because
				// the binarySearch below needs sorted input.
				if (languages == null) {
					languages = Locale.getISOLanguages();
					Arrays.sort(languages);
				}

				// The whole attribute must equal a lowercase two-letter ISO 639 code. "en" passes,
				// while "EN" or "en-US" are reported.
				final int result = Arrays.binarySearch(languages, attribute);
				if (result < 0) {
					// Two levels up is the element that owns the Description, or the CodeListItem
					// that owns the Decode.
					final Element parent = e.getParent().getParent();
					if(isDefine2()) {
						transformer.map("OD0021", new java.util.LinkedHashMap<String,String>() {{
							put("OID", StringUtils.isNotBlank(parent.attributeValue("OID")) ? parent.attributeValue("OID") : parent.getParent().attributeValue("CodedValue"));
							put("Lang", attribute);
						}});
					} else {
						transformer.map("OD0021", new java.util.LinkedHashMap<String,String>() {{
							put("CodeList",parent.getParent().attributeValue("OID"));
							put("CodedValue",parent.attributeValue("CodedValue"));
							put("Lang", attribute);
						}});
					}
				}
			}
		}
	}

    /**
     * The unique identifier defined by the ODM model for a Study element must be assigned using the OID attribute
     * of the Study element which must be unique within the ODM file.
     */
    @ValidationRule(id = "OD0022")
    public void defineRuleOD0022() {
    	final Set<String> studyOIDs = new HashSet<String>();

        List<Element> studies = contentValidator.getDefineDocument().
            selectNodes("/ODM/odm:Study");

        	for (Element item : studies) {
            final String studyOID = item.attributeValue("OID");
            if (studyOIDs.contains(studyOID)) {
                transformer.map("OD0022", new java.util.LinkedHashMap<String, String>() {{
                    put("Study", studyOID);
                }});
            }
            studyOIDs.add(studyOID);
        }
    }


    /**
     * The OID of the MetaDataVersion element must be unique in the Study scope.
     */
    @ValidationRule(id = "OD0027")
    public void defineRuleOD0027() {
        // Keying on the parent Study node together with the OID allows the same MetaDataVersion
        // OID under different Study elements. Only a repeat within one Study is reported.
        final Set<ImmutablePair<Node, String>> metaDataVersionOIDs = new HashSet<ImmutablePair<Node, String>>();

        List<Element> metaDataVersions = contentValidator.getDefineDocument().
           selectNodes("/ODM/odm:Study/odm:MetaDataVersion");
                
        for (Element version: metaDataVersions) {
            final String metaDataVersionOID = version.attributeValue("OID");
            final ImmutablePair<Node, String> pair = new ImmutablePair<Node, String>(version.getParent(), metaDataVersionOID);
            if(metaDataVersionOIDs.contains(pair)) {
                transformer.map("OD0027", new java.util.LinkedHashMap<String,String>() {{
                    put("MetaDataVersion", metaDataVersionOID);
                }});
            }
            metaDataVersionOIDs.add(pair);
        }
    }

    /**
     *  The value of the OID attribute of an ItemGroupDef element must be unique within the MetaDataVersion element.
     */
    @ValidationRule(id = "OD0030")
    public void defineRuleOD0030() {
        List<Element> metaDataVersions = contentValidator.getDefineDocument().
            selectNodes("/ODM/odm:Study/odm:MetaDataVersion");
		for (Element version : metaDataVersions) {
			// OIDs are collected per MetaDataVersion, so the same ItemGroupDef OID in two
			// MetaDataVersions is allowed.
			final Set<String> itemGroupOIDs = new HashSet<String>();
			final List<Element> itemGroupDefs = version.elements("ItemGroupDef");

			for (final Element itemGroupDef : itemGroupDefs) {
				final String itemGroupOID = itemGroupDef.attributeValue("OID");
				// Check if one ItemGroupDef OID is present more than once.
				if (itemGroupOIDs.contains(itemGroupOID)) {
					transformer.map("OD0030", new java.util.LinkedHashMap<String, String>() {
						{
							put("Dataset", itemGroupOID);
						}
					});
				}
				itemGroupOIDs.add(itemGroupOID);
				// Executing OD0041 with ItemGroupDef and generating the error with respect to it.
				defineRuleOD0041(itemGroupDef);
			}
		}

	}

    /**
     *  The ItemDef OID attribute value must be unique within the MetaDataVersion element.
     */
    @ValidationRule(id = "OD0031")
    public void defineRuleOD0031() {
        List<Element> metaDataVersions = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion");
		for (final Element metaDataVersion : metaDataVersions) {
			final Set<String> itemDefOIDs = new HashSet<String>();
			final List<Element> itemDefs = metaDataVersion.elements("ItemDef");

			for(final Element itemDef : itemDefs) {
				final String itemDefOID = itemDef.attributeValue("OID");
				// Check if one ItemDef OID is present more than once.
				if (itemDefOIDs.contains(itemDefOID)) {
					transformer.map("OD0031", new java.util.LinkedHashMap<String, String>() {
						{
							put("Variable", itemDefOID);
						}
					});
				}
				itemDefOIDs.add(itemDefOID);
            }
        }
    }

    /** 
     * The value of the OID attribute of the CodeList element must be unique within the MetaDataVersion.
     */

    @ValidationRule(id = "OD0032")
    public void defineRuleOD0032() {
		List<Element> metaDataVersions = contentValidator
				.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion");
		for (Element metaDataVersion : metaDataVersions) {
			final List<String> codeListOIDs = new ArrayList<String>();
			final List<Element> codeLists = metaDataVersion.elements("CodeList");

			for (final Element codeList : codeLists) {
				// OD0078 (SASFormatName) and OD0079 (duplicate coded values) are driven from this
				// loop for every CodeList, duplicates included.
				invalidSASFormatName(codeList);
				final String codeListOID = codeList.attributeValue("OID");
				// Check if one codeList OID is present more than once.
				if (codeListOIDs.contains(codeListOID)) {
					transformer.map("OD0032", new java.util.LinkedHashMap<String, String>() {
						{
							put("Codelist", codeListOID);
						}
					});
				}
				codeListOIDs.add(codeListOID);
				List<Element> codeListTerms = new ArrayList<Element>();

				// Get ordinal and nominal terms and pass them to OD0079.
				codeListTerms.addAll(codeList.elements("EnumeratedItem"));
				// EnumeratedItem and CodeListItem terms are merged, so a coded value used once in
				// each list counts as a duplicate.
				codeListTerms.addAll(codeList.elements("CodeListItem"));
				defineRuleOD0079(codeListOID, codeListTerms);
			}
		}

	}

	/**
	 * Validates that ItemRef elements inside an {@code ItemGroupDef} 
	 * or {@code ValueListDef} are unique.
	 * @param objectWithItemRefs object that contains a collection of itemRef elements
	 */
	@SupplementalValidationRule(id = "OD0041")
	public void defineRuleOD0041(Element objectWithItemRefs) {
		final Set<String> itemOIDs = new HashSet<String>();
		// Checking each ItemRef.
		for (final Element itemRef : objectWithItemRefs.elements("ItemRef")) {
			final String itemOID = itemRef.attributeValue("ItemOID");
			// Check if ItemRef is present more than once.
			if (itemOIDs.contains(itemOID)) {

				transformer.map("OD0041", new java.util.LinkedHashMap<String, String>() {
					{
						put("Variables", itemRef.attributeValue("ItemOID"));
					}
				});

			}
			itemOIDs.add(itemOID);
		}

	}

    /**
     * The value of the ItemOID attribute must be equal to a value of the OID attribute of one of the ItemDef elements.
     */
	@ValidationRule(id = "OD0046")
	public void defineRuleOD0046() {

		List<Element> metaDataVersions = contentValidator.getDefineDocument().selectNodes("/ODM/odm:Study/odm:MetaDataVersion");
		// A positional predicate in XPath applies per parent. MetaDataVersion[i+1] therefore picks
		// the (i+1)-th MetaDataVersion of every Study at once, and ItemOIDs are resolved only
		// against ItemDefs in that same position.
		for (int i = 0; i < metaDataVersions.size(); i++) {
			List<Element> itemRefs = contentValidator
					.getDefineDocument()
					.selectNodes(
							"/ODM/odm:Study/odm:MetaDataVersion[" + (i + 1) + "]/odm:ItemGroupDef/odm:ItemRef | "
									+ "/ODM/odm:Study/odm:MetaDataVersion[" + (i + 1) + "]/def:ValueListDef/odm:ItemRef | "
									+ "/ODM/odm:Study/odm:MetaDataVersion[" + (i + 1) + "]/def:WhereClauseDef/odm:RangeCheck");

			for (final Element itemRef : itemRefs) {
				final String itemOID = itemRef.attributeValue("ItemOID");
				if (StringUtils.isNotBlank(itemOID)) {
					List searchResults = contentValidator.getDefineDocument().selectNodes(
							"/ODM/odm:Study/odm:MetaDataVersion[" + (i + 1) + "]/odm:ItemDef[@OID=\"" + itemOID + "\"]");
					if (searchResults.isEmpty()) {
						transformer.map("OD0046", new java.util.LinkedHashMap<String, String>() {
							{
								put("Referencing Element", itemRef.getParent().getName());
								put("Referencing Element OID", itemRef.getParent().attributeValue("OID"));
								put("Variable", itemOID);
							}
						});
					}
				}

			}

       	} 
    }

    /**
     * If a CodeList DataType is text and the SASFormatName attribute has a value, it must start with a dollar symbol ($)
     * @param codeList the codeList
     */
    @SupplementalValidationRule(id = "OD0078")
    public void invalidSASFormatName(final Element codeList) {
        final String sasFormatName = "SASFormatName";

         // DataType must be exactly "text". For example, "$AESEV" passes and "AESEV" is reported.
         // A blank SASFormatName is not checked.
         if (StringUtils.defaultString(codeList.attributeValue("DataType")).equals("text")
                 && !StringUtils.isBlank(codeList.attributeValue(sasFormatName))) {

            if (!codeList.attributeValue(sasFormatName).startsWith("$")) {
	          transformer.map("OD0078", new java.util.LinkedHashMap<String,String>() {{
                  put("CodeList Name", codeList.attributeValue("Name"));
                  put("SASFormatName",codeList.attributeValue(sasFormatName));
	          }});
            }
        }
     }

    /**
     * Validates that CodeListItem and EnumeratedItem elements inside a
     * {@link CodeList} are unique.
     * @param codeListTerms codelistTerms element of the codelist
     * @param codeListOID oid of the codeList
     */
    @SupplementalValidationRule(id = "OD0079")
    public void defineRuleOD0079(final String codeListOID, final List<Element> codeListTerms) {
        final Set<String> cachedCodedValues = new HashSet<String>();

        for (Element codeListTerm : codeListTerms) {
            final String codedValue = codeListTerm.attributeValue("CodedValue");

            if(cachedCodedValues.contains(codedValue)) {
                transformer.map("OD0079", Arrays.asList(codeListOID, "CodeList",codedValue));
            }

            cachedCodedValues.add(codedValue);
        }
    }
    
	private boolean defineIsCDISC() {
		return defineIsADaM() || defineIsSDTM() || defineIsSEND();
	}

	/**
	 * This is an exact, case-sensitive comparison of the define's StandardName with the configured
	 * ADaM name.
	 */
	boolean defineIsADaM() {
		return metadata.getStandards().adam().equals(getDefineStandardName());
	}

	private boolean defineIsSEND() {
		return metadata.getStandards().send().equals(getDefineStandardName());
	}

	private boolean defineIsSDTM() {
		return metadata.getStandards().sdtm().equals(getDefineStandardName());
	}

	
    /**
     * This returns the raw attribute, or "" when the element or attribute is absent, so callers
     * can call equals() on the result without a null check. isDefine2() and checkNamespaces() use
     * the define validator's version instead.
     */
    private String getDefineVersion() {
        final Element element = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion");
        return element != null ? StringUtils.defaultString(element.attributeValue("DefineVersion")) : "";
    }

    private String getDefineStandardName() {
        final Element element = (Element) contentValidator.getDefineDocument().selectSingleNode("/ODM/odm:Study/odm:MetaDataVersion");
        return element != null ? StringUtils.defaultString(element.attributeValue("StandardName")) : "";
    }
    
	
    /**
     * Returns true if the define is version 2.0.0
     */
    public boolean isDefine2() {
        // This is the version reported by the define validator, not the MetaDataVersion
        // DefineVersion attribute.
        return "2.0.0".equals(contentValidator.getDefineValidator().getDefine().getVersion());
    }
}
