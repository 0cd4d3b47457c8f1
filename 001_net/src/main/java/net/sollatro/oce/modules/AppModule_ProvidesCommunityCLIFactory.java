/*
 * Builds a BootstrapCli for Dagger by pulling one instance from each of four service providers and
 * passing them to AppModule.providesCommunityCLI. The providers are stored at construction and
 * read again on every get, so whether services are shared depends on how those providers are
 * scoped. The static create returns a new factory, and the proxy method calls the module method
 * directly.
 */
package net.sollatro.oce.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.sollatro.oce.clients.BootstrapCli;
import net.sollatro.oce.services.ConverterService;
import net.sollatro.oce.services.DefineService;
import net.sollatro.oce.services.JsonService;
import net.sollatro.oce.services.ValidationService;

@SuppressWarnings({
		"unchecked",
		"rawtypes"
})
public final class AppModule_ProvidesCommunityCLIFactory implements Factory<BootstrapCli> {
	// Each provider field is set once in the constructor and read on every get.
	private final Provider<DefineService> defineServiceProvider;

	private final Provider<ConverterService> converterServiceProvider;

	private final Provider<ValidationService> validationServiceProvider;

	private final Provider<JsonService> jsonServiceProvider;

	public AppModule_ProvidesCommunityCLIFactory(
			Provider<DefineService> defineServiceProvider,
			Provider<ConverterService> converterServiceProvider,
			Provider<ValidationService> validationServiceProvider,
			Provider<JsonService> jsonServiceProvider) {
		// The asserts only run when the JVM has assertions enabled. Without them a null provider
		// is stored and fails with NullPointerException at the first get.
		assert defineServiceProvider != null;
		this.defineServiceProvider = defineServiceProvider;
		assert converterServiceProvider != null;
		this.converterServiceProvider = converterServiceProvider;
		assert validationServiceProvider != null;
		this.validationServiceProvider = validationServiceProvider;
		assert jsonServiceProvider != null;
		this.jsonServiceProvider = jsonServiceProvider;
	}

	@Override
	public BootstrapCli get() {
		// Providers are read in the order define, converter, validation, json. A null result from
		// the module method throws NullPointerException carrying the message below.
		return Preconditions.checkNotNull(
				AppModule.providesCommunityCLI(
						defineServiceProvider.get(),
						converterServiceProvider.get(),
						validationServiceProvider.get(),
						jsonServiceProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method"
		);
	}

	// Each call builds a new factory instance, unlike the factories without dependencies, which
	// share one instance.
	public static Factory<BootstrapCli> create(
			Provider<DefineService> defineServiceProvider,
			Provider<ConverterService> converterServiceProvider,
			Provider<ValidationService> validationServiceProvider,
			Provider<JsonService> jsonServiceProvider) {
		return new AppModule_ProvidesCommunityCLIFactory(
				defineServiceProvider,
				converterServiceProvider,
				validationServiceProvider,
				jsonServiceProvider
		);
	}

	/**
	 * Proxies {@link AppModule#providesCommunityCLI(DefineService, ConverterService,
	 * ValidationService, JsonService)}.
	 */
	public static BootstrapCli proxyProvidesCommunityCLI(
			DefineService defineService,
			ConverterService converterService,
			ValidationService validationService,
			JsonService jsonService) {
		// Calls the module method directly, with no null check on the result.
		return AppModule.providesCommunityCLI(defineService, converterService, validationService, jsonService);
	}
}
