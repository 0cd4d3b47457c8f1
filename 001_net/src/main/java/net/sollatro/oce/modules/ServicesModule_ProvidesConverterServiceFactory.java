/*
 * Supplies ConverterService to Dagger by taking a DefineService from its provider and passing it
 * to ServicesModule.providesConverterService. The provider is kept for the factory's lifetime and
 * read on every get.
 */
package net.sollatro.oce.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.sollatro.oce.services.ConverterService;
import net.sollatro.oce.services.DefineService;

@SuppressWarnings({
		"unchecked",
		"rawtypes"
})
public final class ServicesModule_ProvidesConverterServiceFactory
		implements Factory<ConverterService> {
	// Source of the DefineService handed to the module method on each get.
	private final Provider<DefineService> defineServiceProvider;

	public ServicesModule_ProvidesConverterServiceFactory(Provider<DefineService> defineServiceProvider) {
		// Checked only when assertions are enabled. Otherwise a null provider fails later at get.
		assert defineServiceProvider != null;
		this.defineServiceProvider = defineServiceProvider;
	}

	@Override
	public ConverterService get() {
		// Reads a DefineService first, then calls the module method. A null ConverterService
		// throws NullPointerException.
		return Preconditions.checkNotNull(
				ServicesModule.providesConverterService(defineServiceProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method"
		);
	}

	public static Factory<ConverterService> create(Provider<DefineService> defineServiceProvider) {
		// Returns a new factory bound to the given provider on each call.
		return new ServicesModule_ProvidesConverterServiceFactory(defineServiceProvider);
	}

	/**
	 * Proxies {@link ServicesModule#providesConverterService(DefineService)}.
	 */
	public static ConverterService proxyProvidesConverterService(DefineService defineService) {
		// Uses the DefineService passed in, with no provider and no null check.
		return ServicesModule.providesConverterService(defineService);
	}
}
