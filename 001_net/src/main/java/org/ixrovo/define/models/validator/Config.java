/*
 * Gives a validator its rules by id and, for each Define-XML version, the metadata documents of
 * allowed Define-XML and ODM elements it checks against.
 */
package org.ixrovo.define.models.validator;

import org.dom4j.Document;

public interface Config {
    /**
     * The rule with this id, or null when the config does not hold it (the rule is then off).
     */
    Rule getRule(String id);

    /**
     * The elements of Define-XML of this version ({@code /metadata//element[@name]}).
     */
    Document getDefineMetadata(String version);

    /**
     * The elements of the ODM version that Define-XML of this version extends.
     */
    Document getODMMetadata(String version);
}
