/*
 * Picks a converter for one terminology source and runs it. Each File constructor first asks the
 * XML parser factory for a parser. Only if that yields null for a regular file does it fall back
 * to a delimited parser chosen from the file's first line. The stream constructor goes straight to
 * the delimited path. convert() runs whichever parser was set, and the converted file and Study
 * object are only available after the XML path.
 */
package net.sollatro.ctconverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import net.sollatro.ctconverter.delimited.DelimitedCTParser;
import net.sollatro.ctconverter.delimited.DelimitedCTParserFactory;
import net.sollatro.ctconverter.xml.AbstractXMLCTParser;
import net.sollatro.ctconverter.xml.XMLCTParserFactory;
import net.sollatro.define.models.Study;

public class CTConverter {
    /**
     * Set only when the XML factory returned a parser; convert and both getters check it first.
     */
    private AbstractXMLCTParser xmlParser;
    private DelimitedCTParser delimParser;

    public CTConverter(File source, File destination, boolean removeNciCodes) throws FileNotFoundException {
        if (source.isFile()) {
            xmlParser = XMLCTParserFactory.newInstance().newCTParser(source, destination, removeNciCodes);
        }

        if (xmlParser == null && source.isFile()) {
            // Passing the file name lets formats that carry a date in the input name place their
            // output in a dated subfolder.
            delimParser = DelimitedCTParserFactory.newInstance().newDelimitedCTParser(source.toPath(), destination, source.getName());
        }
    }

    public CTConverter(File source, File destination, File supplementalFile) throws FileNotFoundException {
        if( source.isFile()){
            xmlParser = XMLCTParserFactory.newInstance().newCTParser(source, destination, true);
        }

        if (xmlParser == null && source.isFile()) {
            delimParser = DelimitedCTParserFactory.newInstance().newDelimitedCTParser(source.toPath(), destination, source.getName());
            // With an input path set, parse reads lines from the file itself instead of the
            // header-probed stream.
            delimParser.setInputPath(source.toPath());
            delimParser.setSupplementalFile(supplementalFile);
        }
    }

    public CTConverter(File source, File destination) throws FileNotFoundException {
        this(source, destination, true);
    }

    /**
     * No name is given, so a format that derives a dated folder from the input name finds none and
     * writes into the destination's parent instead.
     */
    public CTConverter(InputStream source, File destination) {
        delimParser = DelimitedCTParserFactory.newInstance().newDelimitedCTParser(source, destination, null);
    }

    public static void main(String[] args) throws FileNotFoundException {
        File input = new File(args[0]);
        File output = new File(args[1]);
        File additional = args.length > 2 ? new File(args[2]) : null;

        // Directory mode converts every entry with NCI codes removed and no supplemental file;
        // otherwise one file is converted, with the optional third argument as supplemental file.
        if (input.isDirectory() && output.isDirectory()) {
            for (File file : input.listFiles()) {
                new CTConverter(file, output).convert();
            }
        } else {
            if (!input.exists()) {
                throw new FileNotFoundException(args[0]);
            }
            if(( additional != null) && !additional.exists()){
                throw new FileNotFoundException(args[2]);
            }
            new CTConverter(input, output,additional).convert();
        }
    }

    public void convert() {
        if (xmlParser != null) {
            xmlParser.enhance();
            xmlParser.writeFile();
        } else if (delimParser != null) {
            delimParser.parse();
        }
    }

    public File getConvertedFile() {
        return xmlParser != null ? new File(xmlParser.getFilePath()) : null;
    }

    public Study getStudyObject() {
        return xmlParser != null ? xmlParser.getUpdatedCTFile() : null;
    }

}
