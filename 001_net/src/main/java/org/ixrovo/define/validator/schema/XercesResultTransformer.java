/*
 * Acts as the SAX error handler for schema parsing and validation, turning each reported problem
 * into a rule-coded message for a MessageTransformer. Each callback passes the exception to map,
 * which drops messages without a line number, strips a leading "cvc...:" code, skips any text
 * matching the ignore list in test, classifies the rest to a rule ID in getID, and forwards ID,
 * text and line number. getID also sets the shared isFatal flag for some messages, and error and
 * fatalError read it after mapping to decide whether to throw and abort. SchemaValidator reads
 * isFatal once validation ends.
 */
package org.ixrovo.define.validator.schema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.ixrovo.define.validator.reporting.MessageTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XercesResultTransformer implements ErrorHandler
{

    public static final Logger LOGGER = LoggerFactory.getLogger(XercesResultTransformer.class);

    private MessageTransformer messageTransformer;
    /**
     * Set by a first fatalError or by getID for unbound-prefix and well-formedness messages; once
     * set, any later error or fatalError throws.
     */
    private boolean isFatal;

    public XercesResultTransformer(MessageTransformer transformer)
    {
        this.messageTransformer = transformer;
    }

    @Override
    public final void warning(SAXParseException e)
    {
        // Warnings are only mapped and never abort, even when the flag is already set.
        map(e);
    }

    @Override
    public void error(SAXParseException e) throws SAXException
    {
        map(e);
        // map may have just set the flag through getID, so an error whose own text is, for
        // example, an unbound prefix (DD0002) is reported and then aborts at once.
        if (this.isFatal)
        {
            throw new SAXException();
        }
    }

    @Override
    public final void fatalError(SAXParseException e) throws SAXException
    {
        // A fatal error without a line number is neither reported nor counted towards the flag.
        if (e.getLineNumber() != -1)
        {
            this.map(e);
            // A first fatal error only sets the flag, so validate returns false later; a second
            // one, or a first whose text getID itself marks fatal (OD0001 or DD0002), throws
            // immediately.
            if (isFatal)
            {
                throw new SAXException();
            }
            else
            {
                this.isFatal = true;
            }
        }
    }

    private void map(SAXParseException exception)
    {
        // Problems without a line number are dropped here, since the transformer is always given a
        // line.
        if (exception.getLineNumber() != -1)
        {
            String cleanedMessage = cleanMessage(exception.getMessage());
            // test is false for messages matching an ignore pattern, so those produce no message
            // and cannot set the flag.
            if (this.test(cleanedMessage))
            {
                String id = getID(cleanedMessage);
                this.messageTransformer.map(id, cleanedMessage, exception.getLineNumber());
            }
        }
    }

    private String getID(String message)
    {
        // Stays empty only for an empty message that reaches the inner block, since every other
        // path assigns an ID.
        String id = "";

        if (message.startsWith("The prefix") && message.endsWith("is not bound."))
        {
            id = "DD0002";
            isFatal = true;
        }
        else if (message.contains("is not allowed to appear in element"))
        {
            id = "DD0004";
        }
        else if (message.contains("The content of element") && message.contains("is not complete. One of")
                && message.contains("is expected.")
                || message.startsWith("Invalid content was found starting with element 'MetaDataVersion'"))
        {
            id = "DD0006";
        }
        else if (message.contains("Invalid content was found starting with element")
                && message.contains("is not complete. One of") && message.contains("is expected."))
        {
            id = "DD0007";
        }
        else if (!message.contains("must have no character or element information item [children]")
                && !message.contains("must have no element [children]")
                || !(message.contains("and the value must be valid.")
                        || message.contains("because the type's content type is empty.")))
        {
            if (message.startsWith("There are multiple occurrences of ID value"))
            {
                id = "DD0012";
            }
            else if (message.contains("There is no ID/IDREF binding for IDREF"))
            {
                id = "DD0015";
            }
            else if (message
                    .contains("is not facet-valid with respect to enumeration '[Snapshot, Transactional]'")
                    || message.contains(
                            "on element 'ODM' is not valid with respect to its type, 'FileType'"))
            {
                id = "DD0019";
            }
            else if (message.endsWith("Attribute 'def:DefineVersion' has a fixed value of '2.0.0'."))
            {
                id = "DD0020";
            }
            else if (message.startsWith("The value ''") && message.contains("'def:ExtendedValue'"))
            {
                id = "DD0029";
            }
            else if (message.contains("'def:ExtendedValue'"))
            {
                id = "DD0030";
            }
            else if (message.contains(
                    "is not facet-valid with respect to pattern '[A-Za-z_][A-Za-z0-9_]*' for type 'sasName'"))
            {
                id = "DD0048";
            }
            else if (message.contains("is not facet-valid with respect to enumeration '[Soft, Hard]'"))
            {
                id = "DD0044";
            }
            else if (message.contains("'Length' on element")
                    && message.contains("is not valid with respect to its type, 'positiveInteger'")
                    || message.endsWith("is not valid with respect to its type, 'integer'.")
                    || message.endsWith("not a valid value for 'decimal'."))
            {
                id = "OD0013";
            }
            else if (message.contains("datetime") && !message.contains(
                    "is not facet-valid with respect to enumeration '[integer, float, date, datetime, time, text, string]"))
            {
                id = "OD0017";
            }
            else if ((message
                    .contains("is not valid with respect to its type, 'sasFormat'")))
            {
                id = "OD0019";
            }
            else if (message.endsWith(
                    "'([a-zA-Z]{1,8})(-[a-zA-Z0-9]{1,8})*' for type 'language'."))
            {
                id = "OD0021";
            }
            else if (message.contains("'Repeating' on element")
                    && message.contains("is not valid with respect to its type, 'YesOrNo'"))
            {
                id = "OD0072";
            }
            else if (message.contains("is not valid with respect to its type, 'YesOrNo'")
                    && message.contains("'IsReferenceData' on element"))
            {
                id = "OD0073";
            }
            else if (message.contains("is not valid with respect to its type, 'YesOrNo'")
                    && message.contains("'Mandatory' on element"))
            {
                id = "OD0074";
            }
            else if (message.contains(
                    "is not valid with respect to its type, 'DataType'")
                    || message.contains(
                            "is not facet-valid with respect to enumeration '[integer, float, date, datetime, time, text, string]"))

            {
                id = "OD0075";
            }
            else if (message.contains(
                    "is not valid with respect to its type, 'CLDataType'")
                    || message.contains(
                            "is not facet-valid with respect to enumeration '[integer, float, text]'"))

            {
                id = "OD0076";
            }
            else if (message.contains("must appear on element") || message
                    .contains("is not a valid value for") || message
                            .contains("is not facet-valid with respect to minLength") || message
                                    .contains(
                            "is not valid with respect to its type"))
            {
                id = "DD0003";
            }
            else if (message.contains("Invalid content was found starting with element"))
            {
                id = "DD0007";
            }
            else if (message.contains("There are multiple occurrences of"))
            {
                id = "DD0012";
            }
            else if (message
                    .endsWith("must be followed by either attribute specifications, \">\" or \"/>\".")
                    || message.contains("must be terminated by the matching end-tag")
                    || message.equals(
                            "The content of elements must consist of well-formed character data or markup.")
                    || message.startsWith("XML version")
                            && message.endsWith("is not supported, only XML 1.0 is supported."))
            {
                id = "OD0001";
                isFatal = true;
            }
            else if (message.startsWith("Attribute \"lang\" bound to namespace"))
            {
                id = "DD0062";
            }
            else if (message.equals(
                    "The markup in the document following the root element must be well-formed."))
            {
                id = "OD0001";
            }
            else if (StringUtils.isNotEmpty(message))
            {
                // Any other non-empty message is reported under the catch-all rule DD0001.
                id = "DD0001";
            }
        }
        else
        {
            id = "DD0007";
        }
        if (!id.equals("DD0001"))
        {
            // %S prints the ID in upper case.
            LOGGER.debug(String.format("Mapping message %S: %s", id, message));
        }
        else
        {
            LOGGER.debug(String.format("Schema validation returned an unknown message '%s', assigning rule DD0001.",
                    message));
        }
        return id;
    }

    private static String cleanMessage(String errorMessage)
    {
        String cleanedMessage;
        // matches needs the whole text to fit, and "." does not cross line breaks. For example
        // "cvc-complex-type.2.4.a: Invalid content..." becomes "Invalid content...", cut after the
        // first colon in the text.
        if (errorMessage.matches(".*cvc.*:.*"))
        {
            cleanedMessage = errorMessage.substring(errorMessage.indexOf(":") + 1, errorMessage.length()).trim();
        }
        else
        {
            cleanedMessage = errorMessage;
        }
        return cleanedMessage;
    }

    // Returns true when the message matches none of the ignored patterns
    private boolean test(String message)
    {
        // The patterns are regular expressions searched with find, so a match anywhere in the
        // message is enough to ignore it.
        boolean found = false;
        String[] patterns =
        { "The value '.*' of attribute 'FileType' on element 'ODM' is not valid with respect to its type, 'FileType'.",
                "Value \\'\\' is not facet-valid with respect to pattern \\'.*\\' for type \\'integer\\'\\.",
                "Value \\'.*\\' with length = \\'.*\\' is not facet-valid with respect to .* '.*' for type '.*'",
                "Value \\'.*\\' is not facet-valid with respect to enumeration \\'\\[Yes\\]\\'. It must be a value from the enumeration.",
                "is not a valid value for \\'integer\\'",
                "is not a valid value for \\'dateTime\\'",
                "for type \\'sasFormat\\'",
                "Value \\'.*\\' is not facet-valid with respect to enumeration \\'\\[Yes, No\\]\\'. It must be a value from the enumeration.",
                "Value \\'.*\\' is not facet-valid with respect to enumeration \\'\\[integer, float, date, datetime, time, text, string, double, URI, boolean, hexBinary, base64Binary, hexFloat, base64Float, partialDate, partialTime, partialDatetime, durationDatetime, intervalDatetime, incompleteDatetime, incompleteDate, incompleteTime\\]\\'. It must be a value from the enumeration.",
                "Value \\'.*\\' is not facet-valid with respect to enumeration \\'\\[integer, float, text, string]\\'\\. It must be a value from the enumeration.",
                "value \\'\\' of attribute \\'xml:lang\\' on element \\'TranslatedText\\' is not valid with respect to its type, \\'language\\'.",
                "Duplicate unique value \\[.*\\] declared for identity constraint of element \".*\".",
                "The value \\'.*\\' of attribute 'Repeating' on element 'ItemGroupDef' is not valid with respect to its type, 'YesOrNo'.",
                "Attribute \\'Repeating\\' must appear on element \\'ItemGroupDef\\'.",
                "The value \\'.*\\' of attribute 'IsReferenceData' on element 'ItemGroupDef' is not valid with respect to its type, 'YesOrNo'.",
                "The value \\'.*\\' of attribute 'Mandatory' on element 'ItemRef' is not valid with respect to its type, 'YesOrNo'.",
                "The value \\'.*\\' of attribute 'DataType' on element 'ItemDef' is not valid with respect to its type, 'DataType'.",
                "The value \\'.*\\' of attribute 'DataType' on element 'CodeList' is not valid with respect to its type, 'CLDataType'.",
                "\\'\\' is not a valid value for \\'NCName\\'.",
                "Duplicate unique value \\[.*\\] declared for identity constraint \\\".*\\\" of element \\\".*\\\".",
                "Value \\'.*\\' is not facet-valid with respect to enumeration \\'\\[Computation, Imputation, Transpose, Other\\]\\'. It must be a value from the enumeration.",
                "The value \\'.*\\' of attribute 'Type' on element 'MethodDef' is not valid with respect to its type, 'MethodType'.",
                "Attribute 'Structure' must appear on element 'ItemGroupDef'.",
                "The value \\'.*\\' of attribute 'OrderNumber' on element 'ItemRef' is not valid with respect to its type, 'integer'.",
                "Attribute 'Name' must appear on element 'CodeList'.",
                "The value \\'.*\\' of attribute 'Name' on element 'CodeList' is not valid with respect to its type, 'name'.",
                "Attribute 'Name' must appear on element 'MethodDef'.",
                "The value \\'.*\\' of attribute 'Name' on element 'MethodDef' is not valid with respect to its type, 'name'.",
                "Attribute \\'DataType\\' must appear on element \\'.*\\'.",
                "Invalid content was found starting with element 'def:DocumentRef'. One of '\\{\"http://www.cdisc.org/ns/odm/v1.3\":Description\\}' is expected.",
                "Value '.*' is not facet-valid with respect to minInclusive '1' for type 'positiveInteger'",
                "The value '.*' of attribute 'Length' on element 'ItemDef' is not valid with respect to its type, 'positiveInteger'.",
                };
        for (String pattern : patterns)
        {
            // Every pattern is compiled again for each message tested.
            Pattern invalidLength = Pattern.compile(pattern);
            Matcher messageTester = invalidLength.matcher(message);
            {
                if (messageTester.find())
                {
                    found = true;
                }
            }
        }
        return !found;
    }

    public boolean isFatal()
    {
        // Read by SchemaValidator after validation; it reflects problems from both the parser and
        // the validator, since both share this handler.
        return this.isFatal;
    }
}
