/*
 * Supplies DefineService to Dagger by taking an ExcelService from its provider and passing it to
 * ServicesModule.providesDefineService. The provider is kept for the factory's lifetime and read
 * on every get.
 */
package net.sollatro.oce.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.sollatro.oce.services.DefineService;
import net.sollatro.oce.services.ExcelService;

@SuppressWarnings({
		"unchecked",
		"rawtypes"
})
public final class ServicesModule_ProvidesDefineServiceFactory implements Factory<DefineService> {
	// Source of the ExcelService handed to the module method on each get.
	private final Provider<ExcelService> excelServiceProvider;

	public ServicesModule_ProvidesDefineServiceFactory(Provider<ExcelService> excelServiceProvider) {
		// Runs only under enabled assertions. A null provider otherwise surfaces as
		// NullPointerException at get.
		assert excelServiceProvider != null;
		this.excelServiceProvider = excelServiceProvider;
	}

	@Override
	public DefineService get() {
		// Obtains an ExcelService, then builds the DefineService. A null result throws
		// NullPointerException.
		return Preconditions.checkNotNull(
				ServicesModule.providesDefineService(excelServiceProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method"
		);
	}

	public static Factory<DefineService> create(Provider<ExcelService> excelServiceProvider) {
		// Each call wraps the given provider in a fresh factory.
		return new ServicesModule_ProvidesDefineServiceFactory(excelServiceProvider);
	}

	/**
	 * Proxies {@link ServicesModule#providesDefineService(ExcelService)}.
	 */
	public static DefineService proxyProvidesDefineService(ExcelService excelService) {
		// Takes the ExcelService directly and skips the null check.
		return ServicesModule.providesDefineService(excelService);
	}
}
