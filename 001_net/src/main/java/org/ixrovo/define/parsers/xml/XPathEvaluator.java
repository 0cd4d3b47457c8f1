/*
 * Evaluates dom4j XPath expressions against one document, using a shared prefix-to-URI map and a
 * default element prefix. The variadic select methods join path fragments, put the default prefix
 * before each later fragment that has none of its own, and evaluate against the document or a
 * given node. The single-string selectSingleNode and selectNodes keep each result in a map keyed
 * by the expression text. Cached entries stay after setDocument or a namespace change.
 */
package org.ixrovo.define.parsers.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.ixrovo.define.validator.reporting.MessageTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XPathEvaluator {
	private Document document;
	/**
	 * Collections.emptyMap rejects put, so addNamespace swaps in a HashMap before its first write.
	 */
	private Map<String, String> namespaces = Collections.emptyMap();
	private String prefix = "";
	private Map<String, Node> nodeCache = new HashMap<String, Node>();
	private Map<String, List> listCache = new HashMap<String, List>();

	private static final Logger LOGGER = LoggerFactory
			.getLogger(MessageTransformer.class);

	public XPathEvaluator() {
	}

	public XPathEvaluator(Document document) {
		setDocument(document);
	}

	public XPathEvaluator setDocument(Document document) {
		this.document = document;
		return this;
	}

	public XPathEvaluator setNamespaces(Map<String, String> namespaces) {
		this.namespaces = namespaces;
		return this;
	}

	public XPathEvaluator addNamespace(String prefix, String uri) {
		if (namespaces.isEmpty())
			namespaces = new HashMap<String, String>();
		namespaces.put(prefix, uri);
		return this;
	}

	public XPathEvaluator setPrefix(String prefix) {
		// "odm" becomes "odm:", and "odm:" is kept as it is.
		this.prefix = prefix.endsWith(":") ? prefix : prefix + ":";
		return this;
	}

	public Node selectSingleNodeF(String format, Object... replacements) {
		return selectSingleNode(String.format(format, replacements));
	}

	/**
	 * A cached null result is also returned from the cache, because containsKey is checked instead
	 * of the value.
	 */
	public Node selectSingleNode(String xpathExpr) {
		if (nodeCache.containsKey(xpathExpr))
			return nodeCache.get(xpathExpr);
		Node result = selectSingleNode(document, xpathExpr);
		nodeCache.put(xpathExpr, result);
		return result;
	}

	public Node selectSingleNode(String... xpathExpr) {
		return selectSingleNode(document, xpathExpr);
	}

	public Node selectSingleNode(Node node, String... xpathExpr) {
		XPath xpath = DocumentHelper.createXPath(buildXPath(xpathExpr));
		xpath.setNamespaceURIs(namespaces);
		return xpath.selectSingleNode(node);
	}

	public List selectNodesF(String format, String... replacements) {
		return selectNodes(String.format(format, replacements));
	}

	public List selectNodes(String xpathExpr) { 
		if (listCache.containsKey(xpathExpr))
			return listCache.get(xpathExpr);
		List result = selectNodes(document, xpathExpr); 
		listCache.put(xpathExpr, result); 
		return result;
	}
	
	private String[] splitXPath(String xpathExpr){
		// "/ODM/Study" splits to ["", "ODM", "Study"] and becomes ["/", "ODM/", "Study"]. The loop
		// stops one short, so the last piece gets no trailing slash.
		String[] toReturn=xpathExpr.split("/");
		for(int i=0; 1+i<toReturn.length;i++){
			toReturn[i]=toReturn[i] + "/";
		}
		return toReturn;
	}

	public List selectNodes(String... xpathExpr) {
		return selectNodes(document, xpathExpr);
	}

	public List selectNodes(Node node, String... xpathExpr) {
		XPath xpath = DocumentHelper.createXPath(buildXPath(xpathExpr));
		xpath.setNamespaceURIs(namespaces);
		return xpath.selectNodes(node);
	}

	private String buildXPath(String... components) {
		StringBuilder xpath = new StringBuilder();
		boolean first = true;
		for (String comp : components) {
			// The first fragment never gets the prefix. With prefix "odm:", ("/ODM/", "Study/",
			// "def:leaf") builds "/ODM/odm:Study/def:leaf", because "def:leaf" already has a
			// prefix.
			if (first || hasNamespace(comp))
				first = false;
			else
				xpath.append(prefix);
			xpath.append(comp);
		}
		return xpath.toString();
	}

	private boolean hasNamespace(String comp) {
		// Counts a fragment as prefixed when it starts with word characters followed by a colon,
		// as in "def:leaf".
		return comp.matches("^\\w*:.*");
	}

	public Document getDocument() {
		return document;
	}
}
