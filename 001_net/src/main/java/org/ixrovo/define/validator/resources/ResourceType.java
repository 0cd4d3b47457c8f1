/*
 * Lists, for each resource set, its classpath folder and the relative paths of its files;
 * ResourceManager copies these files keeping that relative layout.
 */
package org.ixrovo.define.validator.resources;

/**
 * A set of classpath resources the validator unpacks: the files under a folder, by path.
 */
public enum ResourceType {
    /**
     * The schemas and the define/ODM metadata.
     */
    VALIDATION("validation/",
            "schema/xml.xsd",
            "schema/xlink.xsd",
            "schema/Define1/define1-0-0.xsd",
            "schema/Define1/odm1-2-1.xsd",
            "schema/Define2/cdisc-arm-1.0/arm1-0-0.xsd",
            "schema/Define2/define2-0-0.xsd",
            "schema/Define2/odm1-3-2.xsd",
            "metadata/define-1.0.0.xml",
            "metadata/odm-1.0.0.xml",
            "metadata/define-2.0.0.xml",
            "metadata/odm-2.0.0.xml");

    private final String folder;
    /**
     * getFiles hands out this array itself, so all callers share it and must not change it.
     */
    private final String[] files;

    /**
     * The folder ends in "/" because it is joined to each file by plain string concatenation.
     */
    ResourceType(String folder, String... files) {
        this.folder = folder;
        this.files = files;
    }

    public String getFolder() {
        return folder;
    }

    public String[] getFiles() {
        return files;
    }
}
