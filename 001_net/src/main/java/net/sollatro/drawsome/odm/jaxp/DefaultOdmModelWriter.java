/*
 * Writes an OdmDocument model to a byte stream as UTF-8 XML using StAX. writeXml fills in default
 * options when none are given and opens an XMLStreamWriter from the XmlFactory. It then lets
 * OdmXmlWritingVisitor emit the start, the document tree and the end in that order, and closes the
 * writer.
 */
package net.sollatro.drawsome.odm.jaxp;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.OdmModelWriter;
import net.sollatro.drawsome.odm.OdmWriteOptions;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.xml.XmlFactory;

public final class DefaultOdmModelWriter implements OdmModelWriter {
    @Nonnull private final XmlFactory xmlFactory;

    private DefaultOdmModelWriter(@Nonnull XmlFactory xmlFactory) {
        this.xmlFactory = xmlFactory;
    }

    @Nonnull
    public static OdmModelWriter newInstance() {
        return newInstance(null);
    }

    @Nonnull
    public static OdmModelWriter newInstance(@Nullable XmlFactory factory) {
        return new DefaultOdmModelWriter(factory != null ? factory : XmlFactory.getDefault());
    }

    @Override
    public void writeXml(@Nonnull OutputStream stream, @Nonnull OdmDocument document, @Nullable OdmWriteOptions options) {
        Objects.requireNonNull(stream);
        Objects.requireNonNull(document);

        if (options == null) {
            // Null options are replaced by defaults from an empty builder, so the option getters
            // below never run on null.
            options = OdmWriteOptions.builder().build();
        }

        try {
            XMLOutputFactory factory = this.xmlFactory.newXMLOutputFactory();
            // The encoding name passed here must match the bytes produced, and displayName of
            // UTF_8 gives the name UTF-8.
            XMLStreamWriter writer = factory.createXMLStreamWriter(stream, StandardCharsets.UTF_8.displayName());

            OdmXmlWritingVisitor visitor = new OdmXmlWritingVisitor(writer, options.getIndentation(), options.getLineSeparator());
            visitor.writeStartDocument(options.getStylesheetUri(), options.getLicenseComment());
            visitor.visit(document);
            writer.writeEndDocument();

            // Under the StAX contract, closing this writer leaves the caller's OutputStream open.
            writer.close();
        } catch (XMLStreamException exception) {
            throw new OdmException("Failed to write the ODM document.", exception);
        }
    }
}
