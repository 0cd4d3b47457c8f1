package net.sollatro.oce.services;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import net.belvelor.api.define.DefineUtils;
import net.belvelor.core.callback.EngineCallback;
import net.sollatro.oce.model.DefineVersion;
import net.sollatro.oce.model.input.CliParameters;
import net.sollatro.oce.model.response.DefaultResponse;
import net.sollatro.oce.model.response.Response;
import net.sollatro.oce.model.response.ResponseType;

/**
 * Generates define.xml from an Excel spec, and specs from datasets or from a define.xml.
 */
public class DefineService {
	private final ExcelService excelService;

	public DefineService(ExcelService excelService) {
		this.excelService = excelService;
	}

	public Response generateDefine(CliParameters parameters, EngineCallback callback) {
		File spec = new File(parameters.getSources().getValue().get(0));
		DefineVersion version = parameters.getDefineVersion().getValue();
		File define = DefineUtils.generateDefine(spec, callback, version == null ? null : version.getVersionLabel(), null, null);
		return new DefaultResponse(ResponseType.GENERATE_DEFINE, define);
	}

	public Response createSpec(CliParameters parameters, EngineCallback callback) {
		List<File> files = parameters.getSources().getValue().stream().map(File::new).collect(Collectors.toList());
		File spec = DefineUtils.generateSpec(files, null, null, callback, parameters.getEncoding().getValue(), null);
		return new DefaultResponse(ResponseType.CREATE_SPEC, spec);
	}

	public Response importSpec(CliParameters parameters, EngineCallback callback) {
		File spec = DefineUtils.generateSpec(new File(parameters.getSources().getValue().get(0)), callback, null);
		return new DefaultResponse(ResponseType.IMPORT_SPEC, spec);
	}
}
