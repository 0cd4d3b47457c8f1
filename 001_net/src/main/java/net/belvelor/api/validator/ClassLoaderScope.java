/*
 * Swaps the calling thread's context class loader for the loader of ValidatorOptions until close
 * restores the saved one, so open and close a scope on the same thread.
 */
package net.belvelor.api.validator;

public interface ClassLoaderScope extends AutoCloseable {
	
	@Override
	public void close();
	
	public static ClassLoaderScope newInstance() {
		return new RealClassLoaderScope();
	}
	
	static final class RealClassLoaderScope implements ClassLoaderScope {
		
		private final ClassLoader originalLoader;
		
		public RealClassLoaderScope() {
			originalLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(ValidatorOptions.class.getClassLoader());
		}

		@Override
		public void close() {
			Thread.currentThread().setContextClassLoader(originalLoader);
		}
	}
}
