/*
 * Supplies S3DownloadService to Dagger from ServicesModule.provideS3DownloadService, which needs
 * no dependencies.
 */
package net.sollatro.oce.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.sollatro.oce.services.S3DownloadService;

public final class ServicesModule_ProvideS3DownloadServiceFactory
		implements Factory<S3DownloadService> {
	/**
	 * One shared instance suffices because the factory keeps no state.
	 */
	private static final ServicesModule_ProvideS3DownloadServiceFactory INSTANCE =
			new ServicesModule_ProvideS3DownloadServiceFactory();

	@Override
	public S3DownloadService get() {
		// Invokes the module method on each get. A null result throws NullPointerException with
		// the message below.
		return Preconditions.checkNotNull(
				ServicesModule.provideS3DownloadService(),
				"Cannot return null from a non-@Nullable @Provides method"
		);
	}

	public static Factory<S3DownloadService> create() {
		return INSTANCE;
	}

	/**
	 * Proxies {@link ServicesModule#provideS3DownloadService()}.
	 */
	public static S3DownloadService proxyProvideS3DownloadService() {
		// Direct call to the module method, without the null check in get.
		return ServicesModule.provideS3DownloadService();
	}
}
