package net.sollatro.oce.model;

import java.io.File;

/**
 * Engine version and folder that every CLI model exposes.
 */
public interface CliModel {

	/**
	 * Gets the engine version.
	 *
	 * @return The engine version.
	 */
	String getEngineVersion();

	/**
	 * Gets the engine folder.
	 *
	 * @return The engine folder.
	 */
	File getEngineFolder();
}
