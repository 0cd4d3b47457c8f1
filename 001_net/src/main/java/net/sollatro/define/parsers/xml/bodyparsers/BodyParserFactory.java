/*
 * Chooses the body parser for a Define document from the namespace URI that the root ODM element
 * binds to the "def" prefix. V1 and V2.1 URIs get their own parsers, and a missing /ODM root or
 * any other URI gets the V2 parser. The forValidation flag is passed through unchanged.
 */
package net.sollatro.define.parsers.xml.bodyparsers;

import net.sollatro.define.models.DefineMetadata;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;

public class BodyParserFactory {

  public static BodyParser newBodyParser(Document document, boolean forValidation) {
    Element odm = (Element) document.selectSingleNode("/ODM");
    if (odm==null) return new DefineV2BodyParser(document, forValidation);
    // Used only for the default "def" prefix, which is the same in every version.
    DefineMetadata metadata = DefineMetadata.V2;
    Namespace def = odm.getNamespaceForPrefix(metadata.getNamespaces().defPrefix());
    // An unbound prefix becomes "", so the equals calls below need no null check.
    String defNamespace = (def != null) ? def.getStringValue() : "";
    if(defNamespace.equals(DefineMetadata.V1.getNamespaces().defURI())) return new DefineV1BodyParser(document, forValidation);
    else if(defNamespace.equals(DefineMetadata.V2.getNamespaces().defURI())) return new DefineV2BodyParser(document, forValidation);
    else if(defNamespace.equals(DefineMetadata.V2_1.getNamespaces().defURI())) return new DefineV2_1BodyParser(document, forValidation);
    else{
     return new DefineV2BodyParser(document, forValidation);
    }
  }
}
