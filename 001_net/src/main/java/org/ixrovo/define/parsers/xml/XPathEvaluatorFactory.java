/*
 * Creates XPathEvaluators set up for a Define version. The Define 2 and Define 1 methods bind that
 * version's XPath namespace map and use its odm prefix as the default prefix. defaultEvaluator
 * works on a new empty document with the Define 2 namespaces and no default prefix, so unprefixed
 * steps are joined without a prefix.
 */
package org.ixrovo.define.parsers.xml;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.ixrovo.define.util.DefineMetadata;
import org.ixrovo.define.util.DefineV1Metadata;
import org.ixrovo.define.util.DefineV2Metadata;

public class XPathEvaluatorFactory {

	public static XPathEvaluatorFactory newInstance() {
		return new XPathEvaluatorFactory();
	}

	public XPathEvaluator define2XPathEvaluator(Document document) {
		DefineMetadata metadata = new DefineV2Metadata();
		return new XPathEvaluator().setDocument(document)
				.setNamespaces(metadata.getNamespaces().xpathNamespaces())
				.setPrefix(metadata.getNamespaces().odmPrefix());
	}
	
	public XPathEvaluator define1XPathEvaluator(Document document) {
		DefineMetadata metadata = new DefineV1Metadata();
		return new XPathEvaluator().setDocument(document)
				.setNamespaces(metadata.getNamespaces().xpathNamespaces())
				.setPrefix(metadata.getNamespaces().odmPrefix());
	}
	
	public XPathEvaluator defaultEvaluator(){
		// No setPrefix call is made here, so the prefix stays "" and buildXPath appends nothing
		// between fragments.
		return new XPathEvaluator().setDocument(DocumentFactory.getInstance().createDocument()).setNamespaces(new DefineV2Metadata().getNamespaces().xpathNamespaces());
	}
}
