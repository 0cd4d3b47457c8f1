/*
 * Runs XPath queries over one dom4j document, using a fixed namespace map and caller-supplied
 * variable bindings, and narrows results to elements or booleans when asked. Every overload
 * funnels into selectNodes or selectSingleNode, with the document as the default context node.
 * Queries whose context is the document itself are memoized in two maps keyed by the expression
 * text with variables substituted, so repeating a query returns the stored result. Queries against
 * any other node are evaluated fresh each time. The prefix set through setPrefix is used only by
 * buildXPath.
 */
package net.sollatro.define.parsers.xml;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.models.DefineMetadata;

import org.apache.commons.lang3.Strings;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.jaxen.UnresolvableException;

/**
 * Wrapper for {@link DocumentHelper} with convenience methods. Also caches the results of
 * selections made against the document itself (both multi-node selections and single-node
 * selections).
 */
public class XPathEvaluator
{
    private final Document document;
    private final Map<String, String> namespaces;
    
    /**
     * Caches single-node results for queries run against the document; the keys come from
     * xpathAsString, and the list cache below uses the same keys.
     */
    private final Map<String, Node> xpathCache = new HashMap<>();
    private final Map<String, List<Node>> xpathListCache = new HashMap<>();
    
    /**
     * Namespace prefix that buildXPath puts in front of unqualified path components; it ends in a
     * colon once set and stays empty until setPrefix is called.
     */
    private String prefix = "";
    
    public static XPathEvaluator newInstance(Document document)
    {
        return newInstance(document, (Map<String, String>)null);
    }
    
    public static XPathEvaluator newInstance(Document document, DefineMetadata metadata)
    {
        // The metadata supplies both the namespace URIs used to resolve prefixes in expressions
        // and the prefix used by buildXPath.
        final XPathEvaluator xpath = newInstance(document, metadata.getNamespaces().xpathNamespaces());
        xpath.setPrefix(metadata.getNamespaces().odmPrefix());
        return xpath;
    }
    
    public static XPathEvaluator newInstance(Document document, Map<String, String> namespaces)
    {
        // A null namespace map becomes an empty one, so createXPath always has a map to pass to
        // setNamespaceURIs.
        return new XPathEvaluator(document, namespaces != null ? namespaces : Collections.emptyMap());
    }
    
    private XPathEvaluator(Document document, Map<String, String> namespaces)
    {
        this.document = document;
        this.namespaces = namespaces;
    }
    
    public Element getRootElement() { return this.document.getRootElement(); }
    public List<Element> selectElements(String xpression)
    {
        return selectElements(xpression, null);
    }
    
    public List<Element> selectElements(String xpression, Map<String, String> variables)
    {
        return selectElements(this.document, xpression, variables);
    }
    
    public List<Element> selectElements(Node node, String xpression)
    {
        return selectElements(node, xpression, null);
    }
    
    public List<Element> selectElements(Node node, String xpression, Map<String, String> variables)
    {
        // Text, attribute and other non-element nodes are dropped from the result, so the list can
        // be shorter than the raw selection.
        return selectNodes(node, xpression, variables)
                .stream()
                .filter(n -> n instanceof Element)
                .map(n -> (Element)n)
                .collect(Collectors.toList());
    }
    
    public Element selectSingleElement(String xpression)
    {
        return selectSingleElement(xpression, null);
    }
    
    public Element selectSingleElement(String xpression, Map<String, String> variables)
    {
        return selectSingleElement(this.document, xpression, variables);
    }
    
    public Element selectSingleElement(Node node, String xpression)
    {
        return selectSingleElement(node, xpression, null);
    }
    
    public Element selectSingleElement(Node node, String xpression, Map<String, String> variables)
    {
        final Node result = selectSingleNode(node, xpression, variables);
        
        // A match that is not an element, such as an attribute, yields null just as no match does.
        if(result instanceof Element) return (Element)result;
        
        return null;
    }
    
    public boolean hasNodes(String xpression)
    {
        return hasNodes(xpression, null);
    }
    
    public boolean hasNodes(String xpression, Map<String, String> variables)
    {
        return hasNodes(this.document, xpression, variables);
    }
    
    public boolean hasNodes(Node node, String xpression)
    {
        return hasNodes(node, xpression, null);
    }
    
    public boolean hasNodes(Node node, String xpression, Map<String, String> variables)
    {
        return !selectNodes(node, xpression, variables).isEmpty();
    }

    public List<Node> selectNodes(String xpression)
    {
        return selectNodes(xpression, null);
    }

    public List<Node> selectNodes(String xpression, Map<String, String> variables)
    {
        return selectNodes(this.document, xpression, variables);
    }

    public List<Node> selectNodes(Node node, String xpression)
    {
        return selectNodes(node, xpression, null);
    }

    public List<Node> selectNodes(Node node, String xpression, Map<String, String> variables)
    {
        // Caching checks identity with the held document. Any other context node, even one from
        // the same document, bypasses the cache, because its results depend on where that node
        // sits.
        if(node == this.document)
        {
            final XPath xPath = createXPath(xpression, variables);
            // The expression is compiled before the lookup even on a cache hit. On a hit the
            // stored list object itself is returned, so every caller using the same key gets that
            // same list.
            return this.xpathListCache.computeIfAbsent(xpathAsString(xPath, variables), e -> {
                return xPath.selectNodes(node);
            });
        }
        else
        {
            return createXPath(xpression, variables).selectNodes(node);
        }
    }
    
    public Node selectSingleNode(String xpression)
    {
        return selectSingleNode(xpression, null);
    }
    
    public Node selectSingleNode(String xpression, Map<String, String> variables)
    {
        return selectSingleNode(this.document, xpression, variables);
    }
    
    public Node selectSingleNode(Node node, String xpression)
    {
        return selectSingleNode(node, xpression, null);
    }
    
    public Node selectSingleNode(Node node, String xpression, Map<String, String> variables)
    {
        final XPath xPath = createXPath(xpression, variables);
        
        if(node == this.document)
        {
            // HashMap.computeIfAbsent stores nothing when the function returns null, so a query
            // with no match is evaluated again on every call.
            return this.xpathCache.computeIfAbsent(xpathAsString(xPath, variables), e -> {
                return xPath.selectSingleNode(node);
            });
        }
        else
        {
            return xPath.selectSingleNode(node);
        }
    }
    
    public XPathEvaluator setPrefix(String prefix)
    {
        // For example, 'odm' becomes 'odm:' while 'odm:' is kept as is, so buildXPath can append
        // the prefix directly before a name.
        this.prefix = prefix.endsWith(":") ?
            prefix :
            prefix + ":";
        return this;
    }
    
    private XPath createXPath(String xpression, Map<String, String> variables)
    {
        // The variable resolver looks up each $name in the supplied map and throws
        // UnresolvableException for any name that is not bound. An expression that uses variables
        // must therefore be called with all of them set.
        final XPath xpath = DocumentHelper.createXPath(xpression, (ns, p, name) -> {
            if(variables != null && variables.containsKey(name))
            {
                return variables.get(name);
            }
            else
            {
                throw new UnresolvableException(String.format(
                        "xpath expression %s expects unset variable %s",
                        xpression,
                        name));
            }
        });
        xpath.setNamespaceURIs(this.namespaces);
        return xpath;
    }
    
    private String buildXPath(String... components)
    {
        final StringBuilder xpath = new StringBuilder();
        boolean first = true;
        
        for(final String comp : components)
        {
            // The first component is appended unchanged, and each later one gets the prefix unless
            // it already carries one. With prefix 'odm:', the components '/ODM/', 'Study/' and
            // 'def:Standards' join as '/ODM/odm:Study/def:Standards'.
            if(!first && !hasNamespace(comp))
            {
                xpath.append(this.prefix);
            }
            else
            {
                first = false;
            }
            
            xpath.append(comp);
        }
        
        return xpath.toString();
    } 
    
    private boolean hasNamespace(String comp)
    {
        // Counts a component as qualified only when a run of word characters followed by a colon
        // opens it, so 'def:Standards' matches but '/def:Standards' does not.
        return comp.matches("^\\w*:.*");
    }

    public Document getDocument()
    {
        return this.document;
    }
    
    private String xpathAsString(XPath xPath, Map<String, String> variables)
    {
        if(xPath == null) return null;
        // Without variables, the raw expression text is the cache key.
        if(variables == null) return xPath.getText();
        
        String xpath = xPath.getText();
        
        // Each variable's value replaces its $name reference in the expression text. Longer names
        // are replaced first so that a shorter name cannot overwrite part of a longer one: with
        // o=A and oid=X, '$oid' becomes 'X' rather than 'Aid'.
        for(final String key : variables.keySet().stream()
                .sorted(Comparator.comparingInt(String::length).reversed())
                .collect(Collectors.toList()))
        {
            final String value = variables.get(key);
            xpath = Strings.CS.replace(xpath, "$" + key, value);
        }
        
        return xpath;
    }
}
