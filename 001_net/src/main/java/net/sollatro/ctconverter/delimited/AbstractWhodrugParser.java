package net.sollatro.ctconverter.delimited;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

/**
 * Base for parsers that copy a reader to a writer as lines of a coded value, a tab and a decoded
 * value, apart from the DelimitedCTParser machinery. Both streams are wrapped using the platform
 * default charset. close closes the writer and then the reader, which flushes any buffered output.
 */
public abstract class AbstractWhodrugParser implements AutoCloseable {
    protected final BufferedReader in;
    protected final BufferedWriter out;

    public AbstractWhodrugParser(InputStream in, OutputStream out) {
        Objects.requireNonNull(in);
        Objects.requireNonNull(out);

        this.in = IOUtils.buffer(new InputStreamReader(in));
        this.out = IOUtils.buffer(new OutputStreamWriter(out));
    }

    public abstract void parse() throws IOException;

    @Override
    public void close() throws IOException {
        try (BufferedReader in = this.in; BufferedWriter out = this.out) {

        }
    }

    protected void write(String codedValue, String decodedValue) throws IOException {
        out.write(codedValue);
        out.write('\t');
        out.write(decodedValue);
        out.write('\n');
    }
}
