/*
 * Fills a ConfigurationManager from one config source.
 */
package org.ixrovo.validator.settings;

public interface ConfigurationParser {
    /**
     * Reads the config and hands each message definition it holds to the manager.
     */
    void parse(ConfigurationManager manager) throws Exception;
}
