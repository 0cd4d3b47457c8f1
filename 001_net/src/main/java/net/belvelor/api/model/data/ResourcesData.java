/*
 * Jackson binds the JSON into this tree through the setters: each engine carries its config files,
 * and each dictionary carries versions that carry their files, all as FileResource. Every class
 * ignores unknown JSON properties, so extra fields in the document do not fail binding. Any
 * property missing from the document stays null, lists included.
 */
package net.belvelor.api.model.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Contents of resources_v4.json on the resources CDN: the engines with their config files and the
 * dictionaries with their versions and files. Each file is named by its URI under the CDN root.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourcesData {
    /**
     * The engines in document order; the list stays null, not empty, when the JSON has no engines
     * property.
     */
    private List<EngineResource> engines;
    /**
     * The dictionaries in document order; the list stays null, not empty, when the property is
     * absent.
     */
    private List<DictionaryResource> dictionaries;

    public List<EngineResource> getEngines() {
        return engines;
    }

    public void setEngines(List<EngineResource> engines) {
        this.engines = engines;
    }

    public List<DictionaryResource> getDictionaries() {
        return dictionaries;
    }

    public void setDictionaries(List<DictionaryResource> dictionaries) {
        this.dictionaries = dictionaries;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EngineResource {
        /**
         * A boxed Integer, so an engine without an id stays null instead of becoming 0.
         */
        private Integer id;
        private String name;
        /**
         * The engine's config files, described the same way as dictionary version files.
         */
        private List<FileResource> configs;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<FileResource> getConfigs() {
            return configs;
        }

        public void setConfigs(List<FileResource> configs) {
            this.configs = configs;
        }
    }

    /**
     * Shared by engine configs and dictionary version files, so a change to its fields affects
     * both.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FileResource {
        /**
         * The file's place under the CDN root.
         */
        private String uri;
        private String fileName;

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * A named dictionary whose files are grouped by version.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DictionaryResource {
        private String name;
        /**
         * Each version of the dictionary, in document order.
         */
        private List<VersionResource> versions;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<VersionResource> getVersions() {
            return versions;
        }

        public void setVersions(List<VersionResource> versions) {
            this.versions = versions;
        }
    }

    /**
     * One version of a dictionary, identified by its name, with the files that make it up.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VersionResource {
        private String name;
        /**
         * The version's files, each with its URI and file name.
         */
        private List<FileResource> files;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<FileResource> getFiles() {
            return files;
        }

        public void setFiles(List<FileResource> files) {
            this.files = files;
        }
    }
}
