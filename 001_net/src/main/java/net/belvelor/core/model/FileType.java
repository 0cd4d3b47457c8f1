/*
 * Lists the file kinds the program handles, pairing each with a file extension and a validator
 * type label. Several constants share an extension or a label, so neither value alone identifies a
 * constant.
 */
package net.belvelor.core.model;

public enum FileType {
    DATASET_XML("xml", "DatasetXml"),
    DATASET_JSON("json", "DatasetJson"),
    EXCEL("xlsx", "Database"),
    CSV("csv", "Delimited"),
    /**
     * DEFINE and XML carry identical values, so getExtension and getValidatorType cannot tell them
     * apart.
     */
    DEFINE("xml", "Xml"),
    XML("xml", "Xml"),
    DELIMITED("any", "Delimited"),
    XPORT("xpt", "SasTransport"),
    JSON("json", "Json"),
    CONSOLE("console", "console");

    private final String extension;
    private final String validatorType;

    FileType(String extension, String validatorType) {
        this.extension = extension;
        this.validatorType = validatorType;
    }

    public String getExtension() {
        return extension;
    }

    public String getValidatorType() {
        return validatorType;
    }
}
