/*
 * Runs the spec and define jobs through the define library. generateDefine turns the first source,
 * an Excel spec, into a define.xml. createSpec builds a spec from all the source datasets, and
 * importSpec builds one from the first source read as a define.xml. Each job wraps the file it
 * produces in a response of its own type.
 */
package net.sollatro.oce.services;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import net.belvelor.api.define.DefineUtils;
import net.belvelor.core.callback.EngineCallback;
import net.sollatro.oce.model.DefineVersion;
import net.sollatro.oce.model.input.CliParameters;
import net.sollatro.oce.model.response.DefaultResponse;
import net.sollatro.oce.model.response.Response;
import net.sollatro.oce.model.response.ResponseType;
import net.sollatro.validator.data.InvalidDataException;

import org.dom4j.DocumentException;

/**
 * Generates define.xml from an Excel spec, and specs from datasets or from a define.xml.
 */
public class DefineService {
	private final ExcelService excelService;

	public DefineService(ExcelService excelService) {
		this.excelService = excelService;
	}

	public Response generateDefine(CliParameters parameters, EngineCallback callback) throws IOException {
		// Only the first source is used and any others are ignored; an empty source list makes
		// get(0) throw.
		File spec = new File(parameters.getSources().getValue().get(0));
		File define = DefineUtils.generateDefine(spec, callback, getVersionLabel(parameters), null, null);
		return new DefaultResponse(ResponseType.GENERATE_DEFINE, define);
	}

	/**
	 * The spec gets the define version asked for, 2.1 by default.
	 */
	public Response createSpec(CliParameters parameters, EngineCallback callback) throws IOException {
		List<File> files = parameters.getSources().getValue().stream().map(File::new).collect(Collectors.toList());
		try {
			File spec = DefineUtils.generateSpec(files, null, null, callback, parameters.getEncoding().getValue(),
					getVersionLabel(parameters));
			return new DefaultResponse(ResponseType.CREATE_SPEC, spec);
		} catch (InvalidDataException ex) {
			// Unreadable datasets surface as an IllegalArgumentException listing the files, while
			// an IOException still propagates unchanged.
			throw new IllegalArgumentException(String.format("Failed to read the datasets %s", files), ex);
		}
	}

	public Response importSpec(CliParameters parameters, EngineCallback callback) throws IOException {
		File define = new File(parameters.getSources().getValue().get(0));
		try {
			// Uses the define.xml overload of generateSpec; a parse failure is rethrown below as
			// an IllegalArgumentException.
			File spec = DefineUtils.generateSpec(define, callback, null);
			return new DefaultResponse(ResponseType.IMPORT_SPEC, spec);
		} catch (DocumentException ex) {
			throw new IllegalArgumentException(String.format("Failed to read the define.xml %s", define), ex);
		}
	}

	/**
	 * Gives null when no define version was given, leaving the choice to the library; otherwise it
	 * gives the version's label.
	 */
	private static String getVersionLabel(CliParameters parameters) {
		DefineVersion version = parameters.getDefineVersion().getValue();
		return version == null ? null : version.getVersionLabel();
	}
}
