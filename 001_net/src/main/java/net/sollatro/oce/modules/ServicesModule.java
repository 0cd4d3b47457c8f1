/*
 * Dagger module that wires the services as component singletons. One ExcelService is built and
 * handed to both DefineService and ValidationService, and ConverterService reuses the
 * DefineService. JsonService and S3DownloadService take no dependencies.
 */
package net.sollatro.oce.modules;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import net.sollatro.oce.services.ConverterService;
import net.sollatro.oce.services.DefineService;
import net.sollatro.oce.services.ExcelService;
import net.sollatro.oce.services.JsonService;
import net.sollatro.oce.services.S3DownloadService;
import net.sollatro.oce.services.ValidationService;

/**
 * The services of the CLI.
 */
@Module
public class ServicesModule {

	@Provides
	@Singleton
	static ExcelService provideExcelService() {
		return new ExcelService();
	}

	@Provides
	@Singleton
	static DefineService providesDefineService(ExcelService excelService) {
		return new DefineService(excelService);
	}

	@Provides
	@Singleton
	static ConverterService providesConverterService(DefineService defineService) {
		return new ConverterService(defineService);
	}

	@Provides
	@Singleton
	static ValidationService providesValidationService(ExcelService excelService) {
		return new ValidationService(excelService);
	}

	@Provides
	@Singleton
	static JsonService provideJsonService() {
		return new JsonService();
	}

	@Provides
	@Singleton
	static S3DownloadService provideS3DownloadService() {
		return new S3DownloadService();
	}
}
