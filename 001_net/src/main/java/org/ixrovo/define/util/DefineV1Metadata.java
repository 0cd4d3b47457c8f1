/*
 * Adapts the Define-XML 1.0.0 constants of net.sollatro.define.models.DefineMetadata.V1 to this
 * package's DefineMetadata. The constructor installs Namespaces, Standards and Prefixes objects
 * whose every method forwards to V1 at call time, so no value is copied here. getVersion reports
 * Versions.ONE.
 */
package org.ixrovo.define.util;

/**
 * Define-XML 1.0.0: namespaces, standard names and prefixes as {@link net.sollatro.define.models.DefineMetadata#V1}
 * has them.
 */
public class DefineV1Metadata extends DefineMetadata {
	/**
	 * Shared by all instances; the forwarding methods read it on every call.
	 */
	private static final net.sollatro.define.models.DefineMetadata V1 = net.sollatro.define.models.DefineMetadata.V1;

	public DefineV1Metadata() {
		setNamespaces(new Namespaces() {
			@Override
			public String odmVersion() {return V1.getNamespaces().odmVersion();}
			@Override
			public String odmURI() {return V1.getNamespaces().odmURI();}
			@Override
			public String defURI() {return V1.getNamespaces().defURI();}
			@Override
			public String xmlnsURI() {return V1.getNamespaces().xmlnsURI();}
		});
		setStandards(new Standards() {
			@Override
			public String sdtm() {return V1.getStandards().sdtm();}
			@Override
			public String send() {return V1.getStandards().send();}
			@Override
			public String adam() {return V1.getStandards().adam();}
		});
		setPrefixes(new Prefixes() {
			@Override
			public String valuelist() {return V1.getPrefixes().valuelist();}
		});
	}

	@Override
	public String getVersion() {
		return Versions.ONE;
	}
}
