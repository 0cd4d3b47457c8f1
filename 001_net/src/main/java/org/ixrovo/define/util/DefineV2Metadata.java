/*
 * Adapts the Define-XML 2.0.0 constants of net.sollatro.define.models.DefineMetadata.V2 to this
 * package's DefineMetadata. The constructor installs Namespaces, Standards and Prefixes objects
 * whose every method forwards to V2 at call time, so no value is copied here. getVersion reports
 * Versions.TWO.
 */
package org.ixrovo.define.util;

/**
 * Define-XML 2.0.0: namespaces, standard names and prefixes as {@link net.sollatro.define.models.DefineMetadata#V2}
 * has them.
 */
public class DefineV2Metadata extends DefineMetadata {
	/**
	 * Shared by all instances; the forwarding methods read it on every call.
	 */
	private static final net.sollatro.define.models.DefineMetadata V2 = net.sollatro.define.models.DefineMetadata.V2;

	public DefineV2Metadata() {
		setNamespaces(new Namespaces() {
			@Override
			public String odmVersion() {return V2.getNamespaces().odmVersion();}
			@Override
			public String odmURI() {return V2.getNamespaces().odmURI();}
			@Override
			public String defURI() {return V2.getNamespaces().defURI();}
			@Override
			public String xmlnsURI() {return V2.getNamespaces().xmlnsURI();}
		});
		setStandards(new Standards() {
			@Override
			public String sdtm() {return V2.getStandards().sdtm();}
			@Override
			public String send() {return V2.getStandards().send();}
			@Override
			public String adam() {return V2.getStandards().adam();}
		});
		setPrefixes(new Prefixes() {
			@Override
			public String valuelist() {return V2.getPrefixes().valuelist();}
		});
	}

	@Override
	public String getVersion() {
		return Versions.TWO;
	}
}
