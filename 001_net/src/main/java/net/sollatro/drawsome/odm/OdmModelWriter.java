package net.sollatro.drawsome.odm;

import java.io.OutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.OdmDocument;

/**
 * A writer used to generate ODM XML from an in-memory model.
 *
 */
public interface OdmModelWriter {

    /**
     * Writes the specified ODM document to the supplied output stream as XML.  This method
     * passes {@code null} write options.
     *
     * @param outputStream output stream to which the XML will be written
     * @param document the document to render as XML
     */
    default void writeXml(@Nonnull OutputStream outputStream, @Nonnull OdmDocument document) {
        // Null is passed rather than a default OdmWriteOptions instance, so every implementation
        // of the three-argument method must accept null options.
        writeXml(outputStream, document, null);
    }

    /**
     * Writes the specified ODM document to the supplied output stream as XML.
     *
     * @param outputStream output stream to which the XML will be written
     * @param document the document to render as XML
     * @param options additional options for controlling XML output
     */
    void writeXml(
        @Nonnull OutputStream outputStream,
        @Nonnull OdmDocument document,
        @Nullable OdmWriteOptions options
    );
}
