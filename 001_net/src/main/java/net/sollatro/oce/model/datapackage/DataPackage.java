/*
 * Has no state; its private constructor leaves Builder.build as the only way to obtain one.
 */
package net.sollatro.oce.model.datapackage;

/**
 * An enterprise data package, which a {@link DataPackageSetter} fills from one input at a time.
 */
public class DataPackage {

	private DataPackage() {
	}

	public static class Builder {
		public DataPackage build() {
			return new DataPackage();
		}
	}
}
