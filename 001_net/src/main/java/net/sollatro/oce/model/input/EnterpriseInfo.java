/*
 * Groups the enterprise-server inputs: where results would go and whether sources are removed.
 * Each field is an Input, so an option given as null still counts as given.
 */
package net.sollatro.oce.model.input;

/**
 * Where results would go on an enterprise server: project, study, data package and group, and whether
 * the sources are removed afterwards.
 */
public class EnterpriseInfo {
	private final Input<String> project;
	private final Input<String> study;
	private final Input<String> dataPackage;
	private final Input<String> group;
	private final Input<Boolean> sourceCleanup;

	public EnterpriseInfo(Input<String> project, Input<String> study, Input<String> dataPackage, Input<String> group,
						  Input<Boolean> sourceCleanup) {
		this.project = project;
		this.study = study;
		this.dataPackage = dataPackage;
		this.group = group;
		this.sourceCleanup = sourceCleanup;
	}

	/**
	 * @return whether any enterprise option was given
	 */
	public boolean isGiven() {
		// True once any one option was passed, even with a null value, because it checks presence
		// and not value; with all five empty it is false.
		return project.isPresent() || study.isPresent() || dataPackage.isPresent() || group.isPresent()
				|| sourceCleanup.isPresent();
	}
}
