/*
 * Fills the Define-XML 2.1 specific parts of the study, code list, standard, item group and item
 * models from dom4j elements, building on DefineV2BodyParser with the V2_1 metadata. Each override
 * reads attribute values straight off the element. For OID references, it strips the comment or
 * standard prefix taken from that metadata before storing them. The two item overrides let the
 * parent populate the item first and then add the 2.1 attributes on top. Standards are the only
 * part found by an absolute XPath through the shared evaluator; everything else is read relative
 * to the element passed in.
 */
package net.sollatro.define.parsers.xml.bodyparsers;

import java.util.List;
import java.util.Map;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Standard;
import net.sollatro.define.models.Study;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

class DefineV2_1BodyParser extends DefineV2BodyParser
{
    DefineV2_1BodyParser(Document document, boolean forValidation)
    {
        super(DefineMetadata.V2_1, document, forValidation);
    }

    @Override
    protected void parseStudyInfoVersionSpecific(
            Study study,
            Element metaDataVersionElement)
    {
        // Without a MetaDataVersion element, the study keeps whatever define version and comment
        // OID it already had.
        if(metaDataVersionElement != null)
        {
            study.setDefineVersion(metaDataVersionElement.attributeValue("DefineVersion"));
            
            final String comment = metaDataVersionElement.attributeValue("CommentOID");
            // Strings.CS.removeStart drops the prefix only when the value starts with it, matching
            // case exactly. A value without the prefix is kept whole, and a missing attribute
            // stays null.
            study.setCommentOid(Strings.CS.removeStart(comment, this.metadata.getPrefixes().comment()));
        }
    }

    @Override
    void parseCodeListVersionSpecific(
            CodeList codeList,
            Element codeListElement)
    {
        final String comment = codeListElement.attributeValue("CommentOID");
        codeList.setCommentOid(Strings.CS.removeStart(comment, this.metadata.getPrefixes().comment()));
        
        final String isNonStandard = codeListElement.attributeValue("IsNonStandard");
        // The attribute text is passed on unconverted, or null when the attribute is absent.
        codeList.setNonStandard(isNonStandard);
        
        final String standard = codeListElement.attributeValue("StandardOID");
        codeList.setStandardOid(Strings.CS.removeStart(standard, this.metadata.getPrefixes().standard()));
    }
    
    @Override
    void parseStandardsVersionSpecific(Study study)
    {
        // The path names the odm and def prefixes literally, so it resolves only through the
        // evaluator's namespace map. Without a Standards element, the study gets no standards from
        // here.
        final Element standardsElement = this.evaluator.selectSingleElement("/ODM/odm:Study/odm:MetaDataVersion/def:Standards"); 
        if(standardsElement != null)
        {
            final List<Element> standardElements = standardsElement.elements("Standard");
            
            for(final Element standardElement : standardElements)
            {
                final String oid = standardElement.attributeValue("OID");
                final Standard standard = new Standard()
                        .setOid(Strings.CS.removeStart(oid, this.metadata.getPrefixes().standard()));
                
                standard.setName(standardElement.attributeValue("Name"));
                standard.setType(standardElement.attributeValue("Type"));
                standard.setVersion(standardElement.attributeValue("Version"));
                standard.setStatus(standardElement.attributeValue("Status"));
                standard.setPublishingSet(standardElement.attributeValue("PublishingSet"));
                
                final String comment = standardElement.attributeValue("CommentOID");
                standard.setCommentOid(Strings.CS.removeStart(comment, this.metadata.getPrefixes().comment()));
                
                // Standards are registered under the stripped OID, the same form that code lists
                // and item groups store in their StandardOID fields.
                study.setStandard(standard.getOid(), standard);
            }
        }
    }
    
    @Override
    void parseItemGroup(
            Map<Integer, String> keyMap,
            ItemGroup itemGroup,
            Element itemGroupDefElement)
    {
        final String comment = itemGroupDefElement.attributeValue("CommentOID");
        itemGroup.setCommentOid(Strings.CS.removeStart(comment, this.metadata.getPrefixes().comment()));
        
        final Node description = 
                this.evaluator.selectSingleNode(itemGroupDefElement, "odm:Description/odm:TranslatedText");
        // The description is the text of the first TranslatedText under Description; when there is
        // none, it is set to null.
        itemGroup.setDescription(description != null ? description.getText() : null);
        
        // Key variable names are joined with commas in the map's iteration order. For example, the
        // values STUDYID and USUBJID give 'STUDYID,USUBJID', and an empty map gives an empty
        // string.
        itemGroup.setKeys(StringUtils.join(keyMap.values(), ','));
        
        final String hasNoData = itemGroupDefElement.attributeValue("HasNoData");
        itemGroup.setHasNoData(hasNoData);
        
        final String nonStandard = itemGroupDefElement.attributeValue("IsNonStandard");
        itemGroup.setNonStandard(nonStandard);
        
        final String standard = itemGroupDefElement.attributeValue("StandardOID");
        itemGroup.setStandardOid(Strings.CS.removeStart(standard, this.metadata.getPrefixes().standard()));
        
        final Element classElement = itemGroupDefElement.element("Class");
        if(classElement != null)
        {
            itemGroup.setCategory(classElement.attributeValue("Name"));
            
            final List<Element> subClassElements = classElement.elements("SubClass");
            // Sub-class names are appended to the list the item group already holds rather than
            // replacing it, so parsing the same group twice would repeat them.
            final List<String> subCategories = itemGroup.getSubcategories();
            for(final Element subClassElement : subClassElements)
            {
                subCategories.add(subClassElement.attributeValue("Name"));
            }
        }
    }
    
    @Override
    void populateItemAttributes(Item item, Element itemDef, boolean isValueLevel)
    {
        // The parent fills the common attributes first, and Source is set afterwards from the 2.1
        // Origin element.
        super.populateItemAttributes(item, itemDef, isValueLevel);
        
        final Element origin = itemDef.element("Origin");        
        // Without an Origin child, Source is left as the parent set it.
        if(origin != null)
        {
            item.setSource(origin.attributeValue("Source"));
        }
    }
    
    @Override
    protected void addItemRefAttributesTo(
            Item item,
            Element itemRef,
            boolean isValueLevel)
    {
        // Parent attributes are filled first. HasNoData and IsNonStandard are then taken from the
        // item reference, not the definition, and stored as raw text, or null when absent.
        super.addItemRefAttributesTo(item, itemRef, isValueLevel);
        
        final String hasNoData = itemRef.attributeValue("HasNoData");
        item.setHasNoData(hasNoData);
        
        final String nonStandard = itemRef.attributeValue("IsNonStandard");
        item.setNonStandard(nonStandard);
    }
}
