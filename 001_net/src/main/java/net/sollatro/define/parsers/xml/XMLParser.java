/*
 * Checks that the dom4j document has a root element, then hands it, with the validation flag, to
 * whichever body parser the factory returns, and gives back that parser's Study.
 */
package net.sollatro.define.parsers.xml;

import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.xml.bodyparsers.BodyParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;

/**
 * Reads a define.xml into a Study with the body parser of the document's define version.
 */
public class XMLParser
{
    private final Document document;
    private final boolean forValidation;

    public XMLParser(Document document, boolean forValidation)
    {
        this.document = document;
        this.forValidation = forValidation;
    }

    public Study parse() throws DocumentException
    {
        // A document without a root fails with a checked DocumentException before any body parser
        // is built.
        if (this.document.getRootElement() == null)
        {
            throw new DocumentException("The document has no root element");
        }
        return BodyParserFactory.newBodyParser(this.document, this.forValidation).parse();
    }
}
