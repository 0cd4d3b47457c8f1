/*
 * Supplies JsonService to Dagger from ServicesModule.provideJsonService, which needs no
 * dependencies.
 */
package net.sollatro.oce.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.sollatro.oce.services.JsonService;

public final class ServicesModule_ProvideJsonServiceFactory implements Factory<JsonService> {
	/**
	 * The factory has no fields, so one shared instance serves every create call.
	 */
	private static final ServicesModule_ProvideJsonServiceFactory INSTANCE =
			new ServicesModule_ProvideJsonServiceFactory();

	@Override
	public JsonService get() {
		// Runs the module method on each get and rejects a null result with NullPointerException.
		return Preconditions.checkNotNull(
				ServicesModule.provideJsonService(),
				"Cannot return null from a non-@Nullable @Provides method"
		);
	}

	public static Factory<JsonService> create() {
		return INSTANCE;
	}

	/**
	 * Proxies {@link ServicesModule#provideJsonService()}.
	 */
	public static JsonService proxyProvideJsonService() {
		// Skips the null check that get applies.
		return ServicesModule.provideJsonService();
	}
}
