/*
 * Validates the define document held by a DefineValidator against an XML Schema chosen by the
 * document's version. The constructor unpacks the validation resources. validate() stops at once
 * if that unpacking failed; otherwise it builds a schema-aware parser and a Xerces validator that
 * report through one shared XercesResultTransformer, parses and normalizes the define, and
 * validates the resulting DOM. getDefineSchema supplies the schema file from under the resource
 * root. The result is false when the handler recorded a fatal problem or when any caught exception
 * ends the run.
 */
package org.ixrovo.define.validator.schema;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.lang3.StringUtils;
import org.ixrovo.define.util.DefineMetadata;
import org.ixrovo.define.validator.DefineValidator;
import org.ixrovo.define.validator.resources.ResourceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SchemaValidator
{

    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaValidator.class);

    private DefineValidator defineValidator;

    /**
     * Instantiated as an anonymous subclass whose getVersion returns null; getDefineSchema only
     * calls getDefineVersion on it.
     */
    private DefineMetadata defineMetadata = new DefineMetadata()
    {
        @Override
        public String getVersion()
        {
            return null;
        }
    };

    /**
     * Schema paths relative to the unpacked resource root; getDefineSchema joins them with that
     * root.
     */
    static class Schema
    {
        static String define2 = "schema/Define2/cdisc-arm-1.0/arm1-0-0.xsd";
        static String define1 = "schema/Define1/define1-0-0.xsd";
    }

    public SchemaValidator(DefineValidator defineValidator)
    {
        this.defineValidator = defineValidator;
        // Unpacking runs at construction, so validate can check isFailed before touching any
        // schema file.
        defineValidator.getResourceManager().unpack(ResourceType.VALIDATION);
    }

    public boolean validate()
    {
        if (defineValidator.getResourceManager().isFailed())
        {
            LOGGER.error("Resource unpacking failed, cannot run schema validation!");
            return false;
        }
        try
        {
            String schemaFactoryProperty = "javax.xml.validation.SchemaFactory:http://www.w3.org/2001/XMLSchema";
            // A JVM-wide system property, read by SchemaFactory.newInstance below, so it must be
            // set before that call.
            System.setProperty(schemaFactoryProperty, "org.apache.xerces.jaxp.validation.XMLSchemaFactory");

            DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setIgnoringElementContentWhitespace(true);
            parserFactory.setIgnoringComments(true);
            // Do not resolve external entities from the parsed define.xml
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setExpandEntityReferences(false);

            SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Source defineSchema = getDefineSchema();
            if (defineSchema == null)
            {
                return false;
            }
            javax.xml.validation.Schema schema = factory.newSchema(defineSchema);
            // Attaching the schema to the parser factory makes parsing validate as well, so both
            // passes report into the same handler.
            parserFactory.setSchema(schema);

            DocumentBuilder parser = parserFactory.newDocumentBuilder();
            Validator schemaValidator = schema.newValidator();
            // One handler instance serves the parser and the validator, so its isFatal flag covers
            // problems from both passes.
            XercesResultTransformer errorHandler = new XercesResultTransformer(
                    this.defineValidator.getMessageTransformer());
            schemaValidator.setErrorHandler(errorHandler);
            parser.setErrorHandler(errorHandler);
            schemaValidator.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
            schemaValidator.setFeature("http://apache.org/xml/features/honour-all-schemaLocations", true);

            Document document = parser.parse(this.defineValidator.getDefine().asInputSource());
            document.normalizeDocument();

            schemaValidator.validate(new DOMSource(document));
            // Non-fatal errors are reported but do not fail the run; only the handler's fatal flag
            // turns the result false.
            return !errorHandler.isFatal();
        }
        catch (SAXParseException fatal)
        {
            // Caught before its superclass SAXException; the plain SAXException the handler throws
            // to abort is handled by the next catch instead.
            LOGGER.info("The define.xml '{}' contains at least one fatal error, ending validation.",
                    getDefineIdentifier(), fatal);
        }
        catch (SAXException | IOException e)
        {
            LOGGER.info("Unexpected Exception while validating '{}' against the Schema.", getDefineIdentifier(), e);
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    Source getDefineSchema()
    {
        // The version is read from a separate input stream of the define; a null version is
        // treated as "2.0.0" below.
        String version = defineMetadata.getDefineVersion(defineValidator.getDefine().asInputStream());
        try
        {
            String path;
            // For example "1.0.0" selects the Define1 schema, while "2.0.0", null or any other
            // string selects the Define2 schema.
            switch (StringUtils.defaultString(version, "2.0.0"))
            {
            case "1.0.0":
                path = Paths.get(this.defineValidator.getResourceManager().getResourceRoot(), Schema.define1)
                        .toString();
                break;
            case "2.0.0":
                path = Paths.get(this.defineValidator.getResourceManager().getResourceRoot(), Schema.define2)
                        .toString();
                break;
            default:
                path = Paths.get(this.defineValidator.getResourceManager().getResourceRoot(), Schema.define2)
                        .toString();
                break;
            }
            Source schemaSource = new StreamSource(new FileInputStream(path));
            // The system ID gives the schema a base location, so relative includes or imports
            // inside it resolve next to the file.
            schemaSource.setSystemId(path);
            return schemaSource;
        }
        catch (IOException ex)
        {
            LOGGER.error("Unable to read define '{}' due to unexpected IOException", getDefineIdentifier());
            // A null result makes validate return false without validating.
            return null;
        }
    }

    private String getDefineIdentifier()
    {
        // Only used to name the define in log messages.
        return this.defineValidator.getDefine().asInputSource().getSystemId();
    }
}
