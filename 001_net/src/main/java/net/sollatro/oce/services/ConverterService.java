/*
 * Converts dataset files to another format through the conversion library. convert turns the
 * source paths into files and, when asked, parses a define.xml so the output gets its OIDs and
 * metadata. It wraps everything in one multi-file source, blocks until every file is converted and
 * returns the list of results in a CONVERT response.
 */
package net.sollatro.oce.services;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import net.belvelor.api.converter.ConverterResult;
import net.belvelor.api.converter.ConverterUtils;
import net.belvelor.api.model.DefineDocument;
import net.belvelor.api.model.MultiFileSource;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.FileType;
import net.sollatro.dataconverter.destinations.DefineXmlHelpers;
import net.sollatro.oce.model.FormatType;
import net.sollatro.oce.model.input.CliParameters;
import net.sollatro.oce.model.input.DelimitedInfo;
import net.sollatro.oce.model.response.DefaultResponse;
import net.sollatro.oce.model.response.Response;
import net.sollatro.oce.model.response.ResponseType;

import org.xml.sax.SAXException;

/**
 * Converts datasets from one format into another.
 */
public class ConverterService {
	private final DefineService defineService;

	public ConverterService(DefineService defineService) {
		this.defineService = defineService;
	}

	public Response convert(CliParameters parameters, EngineCallback callback) {
		// Sources must be given, because getValue() is read without a presence check.
		List<File> files = parameters.getSources().getValue().stream().map(File::new).collect(Collectors.toList());
		DelimitedInfo delimited = parameters.getDelimitedInfo();
		// When no source format is given, the type stays null and is passed on as null.
		FileType sourceType = parameters.getSourceFormat().isPresent() ? parameters.getSourceFormat().getValue().getFileType() : null;
		// orElse gives null both when the define option is omitted and when it is given as null,
		// and then no define is read.
		File defineFile = parameters.getDefineFile().orElse(null);
		DefineDocument define = defineFile == null ? null : readDefine(defineFile);
		MultiFileSource source = new MultiFileSource(define, "sources", files, sourceType, delimited.getDelimiter().getValue(),
				delimited.getQualifier().getValue(), parameters.getEncoding().getValue());
		// Unless told otherwise, output is written as Dataset-XML into the current directory.
		FileType outputType = parameters.getOutputFormat().orElse(FormatType.DATASET_XML).getFileType();
		// toList().toBlocking().single() waits for the conversion stream to finish and collects
		// all of its results into one list.
		List<ConverterResult> results = ConverterUtils.convert(source, new File(parameters.getOutput().orElse(".")), outputType, callback)
				.toList().toBlocking().single();
		return new DefaultResponse(ResponseType.CONVERT, results);
	}

	/**
	 * The define.xml that gives Dataset-XML (and Dataset-JSON, when given) its OIDs and metadata.
	 */
	private static DefineDocument readDefine(File file) {
		try {
			return DefineDocument.Builder.builder()
					.setPath(file.getAbsolutePath())
					.setDocument(DefineXmlHelpers.parseFile(file))
					.build();
		} catch (ParserConfigurationException | IOException | SAXException ex) {
			// Parse failures become an IllegalArgumentException that names the file, so callers
			// deal with one unchecked type.
			throw new IllegalArgumentException(String.format("Failed to read the define.xml %s", file), ex);
		}
	}
}
