/*
 * Supplies ExcelService to Dagger from ServicesModule.provideExcelService, which takes no
 * dependencies.
 */
package net.sollatro.oce.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.sollatro.oce.services.ExcelService;

public final class ServicesModule_ProvideExcelServiceFactory implements Factory<ExcelService> {
	/**
	 * The factory holds no state, so create hands out this one shared instance.
	 */
	private static final ServicesModule_ProvideExcelServiceFactory INSTANCE =
			new ServicesModule_ProvideExcelServiceFactory();

	@Override
	public ExcelService get() {
		// The module method runs on every get. A null result throws NullPointerException with the
		// message below.
		return Preconditions.checkNotNull(
				ServicesModule.provideExcelService(),
				"Cannot return null from a non-@Nullable @Provides method"
		);
	}

	public static Factory<ExcelService> create() {
		return INSTANCE;
	}

	/**
	 * Proxies {@link ServicesModule#provideExcelService()}.
	 */
	public static ExcelService proxyProvideExcelService() {
		// Calls the module method without the null check.
		return ServicesModule.provideExcelService();
	}
}
