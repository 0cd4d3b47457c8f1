/*
 * Dagger module that builds the component's single BootstrapCli from the define, converter,
 * validation and JSON services that ServicesModule supplies.
 */
package net.sollatro.oce.modules;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import net.sollatro.oce.clients.BootstrapCli;
import net.sollatro.oce.services.ConverterService;
import net.sollatro.oce.services.DefineService;
import net.sollatro.oce.services.JsonService;
import net.sollatro.oce.services.ValidationService;

/**
 * The CLI client.
 */
@Module
public class AppModule {

	/**
	 * With singleton scope, every injection point in the component gets this same client.
	 */
	@Provides
	@Singleton
	static BootstrapCli providesCommunityCLI(DefineService defineService, ConverterService converterService,
											 ValidationService validationService, JsonService jsonService) {
		return new BootstrapCli(defineService, converterService, validationService, jsonService);
	}
}
