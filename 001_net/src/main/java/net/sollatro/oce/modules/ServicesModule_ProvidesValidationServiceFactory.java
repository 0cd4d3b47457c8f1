/*
 * Supplies ValidationService to Dagger by taking an ExcelService from its provider and passing it
 * to ServicesModule.providesValidationService. The provider is kept for the factory's lifetime and
 * read on every get.
 */
package net.sollatro.oce.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.sollatro.oce.services.ExcelService;
import net.sollatro.oce.services.ValidationService;

@SuppressWarnings({
		"unchecked",
		"rawtypes"
})
public final class ServicesModule_ProvidesValidationServiceFactory
		implements Factory<ValidationService> {
	// Source of the ExcelService handed to the module method on each get.
	private final Provider<ExcelService> excelServiceProvider;

	public ServicesModule_ProvidesValidationServiceFactory(Provider<ExcelService> excelServiceProvider) {
		// Evaluated only when assertions are enabled. Without them a null provider fails at the
		// first get.
		assert excelServiceProvider != null;
		this.excelServiceProvider = excelServiceProvider;
	}

	@Override
	public ValidationService get() {
		// Fetches an ExcelService, then builds the ValidationService. A null result throws
		// NullPointerException.
		return Preconditions.checkNotNull(
				ServicesModule.providesValidationService(excelServiceProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method"
		);
	}

	public static Factory<ValidationService> create(Provider<ExcelService> excelServiceProvider) {
		// Returns a new factory per call, bound to the given provider.
		return new ServicesModule_ProvidesValidationServiceFactory(excelServiceProvider);
	}

	/**
	 * Proxies {@link ServicesModule#providesValidationService(ExcelService)}.
	 */
	public static ValidationService proxyProvidesValidationService(ExcelService excelService) {
		// Calls the module method with the given ExcelService and no null check.
		return ServicesModule.providesValidationService(excelService);
	}
}
