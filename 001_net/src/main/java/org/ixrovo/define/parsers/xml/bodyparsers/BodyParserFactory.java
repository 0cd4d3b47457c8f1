package org.ixrovo.define.parsers.xml.bodyparsers;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.ixrovo.define.util.DefineMetadata;
import org.ixrovo.define.util.DefineV1Metadata;
import org.ixrovo.define.util.DefineV2Metadata;

public class BodyParserFactory {

  public static BodyParser newBodyParser(Document document, boolean forValidation) {
    Element odm = (Element) document.selectSingleNode("/ODM");
    // A document without an ODM root falls back to the Define 2 parser.
    if (odm==null) return new DefineV2BodyParser(document, forValidation);
    // Used only for the default "def" prefix supplied by the fallback Namespaces.
    DefineMetadata metadata = new DefineMetadata() {
      @Override
      public String getVersion() { return null;}
    };
    Namespace def = odm.getNamespaceForPrefix(metadata.getNamespaces().defPrefix());
    // A missing or unrecognised def namespace ends in the Define 2 parser.
    String defNamespace = (def != null) ? def.getStringValue() : "";
    if(defNamespace.equals(new DefineV1Metadata().getNamespaces().defURI())) return new DefineV1BodyParser(document, forValidation);
    else if(defNamespace.equals(new DefineV2Metadata().getNamespaces().defURI())) return new DefineV2BodyParser(document, forValidation);
    else{
     return new DefineV2BodyParser(document, forValidation);
    }
  }
}
