/*
 * Mutable request model whose two fields stay null until set; its getters override BaseModel's,
 * and the type argument names this class itself.
 */
package net.sollatro.oce.model.community;

import java.io.File;

import net.sollatro.oce.model.BaseModel;

/**
 * A community request: the engine version and the engine folder it runs with.
 */
public class CommunityGenerator extends BaseModel<CommunityGenerator> {
	private String engineVersion;
	private File engineFolder;

	@Override
	public String getEngineVersion() {
		return engineVersion;
	}

	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	@Override
	public File getEngineFolder() {
		return engineFolder;
	}

	public void setEngineFolder(File engineFolder) {
		this.engineFolder = engineFolder;
	}
}
