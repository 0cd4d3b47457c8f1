package net.sollatro.oce.model.datapackage;

import net.sollatro.oce.model.input.Input;

/**
 * Applies one string input to a DataPackage builder and returns the builder.
 */
public interface DataPackageSetter {
	/**
	 * Sets the data packages.
	 *
	 * @param in      The input value
	 * @param builder The data package builder
	 * @return The data package builder.
	 */
	DataPackage.Builder set(Input<String> in, DataPackage.Builder builder);
}
