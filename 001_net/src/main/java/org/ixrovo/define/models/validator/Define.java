/*
 * Buffers a whole define.xml into a byte array when constructed, then serves it as a stream, an
 * InputSource or a parsed dom4j Document. Each of these is built fresh over the same bytes, so the
 * content can be read any number of times. The InputSource constructor takes bytes first, else
 * characters re-encoded as UTF-8, else the content fetched from the system id as a URL. setid
 * supplies the system id and the name used in parse errors, and getVersion detects the version
 * once and caches it.
 */
package org.ixrovo.define.models.validator;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.ixrovo.define.util.DefaultDefineMetadata;
import org.xml.sax.InputSource;

/**
 * A define.xml, read whole when it is made, so that it can be handed out again and again: each
 * stream starts at the beginning and supports reset() back to it. The id (its path) is the system
 * id of the sources it hands out.
 */
public class Define {
    private final byte[] content;
    private String id;
    private String version;

    public Define(InputStream source) {
        // The given stream is closed once read, and read failures surface as UncheckedIOException.
        try (InputStream in = source) {
            this.content = IOUtils.toByteArray(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Define(InputSource source) {
        try {
            if (source.getByteStream() != null) {
                this.content = IOUtils.toByteArray(source.getByteStream());
            } else if (source.getCharacterStream() != null) {
                CharArrayWriter chars = new CharArrayWriter();
                IOUtils.copy(source.getCharacterStream(), chars);
                this.content = chars.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                // The system id must be a URL such as file:/data/define.xml. A bare path fails
                // with MalformedURLException, which is wrapped like any other IOException.
                this.content = IOUtils.toByteArray(new URL(source.getSystemId()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setid(String id) {
        this.id = id;
    }

    /**
     * "1.0.0" or "2.0.0", or "-1" when neither the DefineVersion attribute nor the def namespace
     * tells.
     */
    public String getVersion() {
        if (version == null) {
            version = new DefaultDefineMetadata().getDefineVersion(asInputStream());
        }
        return version;
    }

    public Document asDocument() {
        try {
            return new SAXReader().read(asInputSource());
        } catch (DocumentException e) {
            throw new IllegalStateException("The define.xml '" + id + "' could not be read.", e);
        }
    }

    public InputSource asInputSource() {
        InputSource source = new InputSource(asInputStream());
        source.setSystemId(id);
        return source;
    }

    public InputStream asInputStream() {
        return new ByteArrayInputStream(content);
    }
}
