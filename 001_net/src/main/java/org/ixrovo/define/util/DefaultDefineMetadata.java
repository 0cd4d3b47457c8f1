package org.ixrovo.define.util;

/**
 * Define metadata that is not tied to a specific Define version.
 */ 
public class DefaultDefineMetadata extends DefineMetadata{
	/**
	 * Not tied to any Define version, so no version string is given.
	 */
	@Override
	public String getVersion() {
		return null;
	}
}
