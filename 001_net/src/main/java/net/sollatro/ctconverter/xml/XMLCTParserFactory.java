package net.sollatro.ctconverter.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import net.sollatro.ctconverter.utils.OutputStreamProvider;

import org.apache.commons.lang3.StringUtils;

public class XMLCTParserFactory {
	private static final String NAME_PREFIX = "Name=\"";

	public static XMLCTParserFactory newInstance() {
		return new XMLCTParserFactory();
	}

	public AbstractXMLCTParser newParser(String name, String dateSource, InputStream input, OutputStreamProvider outputProvider) throws IOException {
		return newParser(name, dateSource, input, outputProvider, true);
	}

	public AbstractXMLCTParser newParser(String name, String dateSource, InputStream input, OutputStreamProvider outputProvider, boolean removeNciCodes) throws IOException {
		// The first matching test wins, so a name containing both "SDTM" and "QS" gets the SDTM
		// parser. Only the SDTM parser receives the date source.
		if (name.contains("SDTM")) {
			return new SDTMCTParser(input, outputProvider, dateSource, removeNciCodes);
		} else if (name.contains("QS") || name.contains("QRS") || name.contains("COA") || name.contains("QS-FT")) {
			return new QSCTParser(input, outputProvider, removeNciCodes);
		} else if (name.contains("SEND")) {
			return new SENDCTParser(input, outputProvider, removeNciCodes);
		} else if (name.contains("ADaM")) {
			return new ADaMCTParser(input, outputProvider, removeNciCodes);
		} else if (StringUtils.containsIgnoreCase(name, "Def-XML") || StringUtils.containsIgnoreCase(name, "DEFINE-XML")) {
			return new DefineCTParser(input, outputProvider, removeNciCodes);
		}

		// Returns null when the name contains none of the known standards, so callers must check
		// for null.
		return null;
	}

	public AbstractXMLCTParser newCTParser(File input, File output) {
		return newCTParser(input, output, true);
	}

	public AbstractXMLCTParser newCTParser(File input, File output, boolean removeNciCodes) {
		// Grab the name of the CT from the provided CDISC file
		try (BufferedReader reader = new BufferedReader(new FileReader(input.getAbsolutePath()))) {
			String line;
			int index;
			String name;

			while ((line = reader.readLine()) != null) {
				index = line.indexOf(NAME_PREFIX);
				if (index != -1) {
					// The name keeps everything after the opening quote, including the closing
					// quote and the rest of the line. That is acceptable only because newParser
					// uses substring tests alone.
					name = line.substring(index + NAME_PREFIX.length());
					// The first line holding Name=" decides the parser. The file is opened again
					// as a new stream so parsing starts from the top. The output file is created
					// only when the provider is called; an output folder gets a file of the input's name.
					File target = output.isDirectory() ? new File(output, input.getName()) : output;
					AbstractXMLCTParser parser = newParser(name, input.getName(), new FileInputStream(input), () -> new FileOutputStream(target), removeNciCodes);
					if (parser != null) {
						parser.filePath = target.getPath();
					}
					return parser;
				}
			}
		} catch (IOException ex) {
			// A read failure returns null, the same result as a file with no Name attribute.
			System.err.printf("There was an error parsing the original controlled terminology file '%s'.", input.getName());
			ex.printStackTrace();
		}

		return null;
	}
}
