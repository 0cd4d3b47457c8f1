/*
 * Holds the engines and dictionaries read from JSON, and is built only through its Builder, which
 * Jackson fills via the set-prefixed methods. Builder.build folds entries that share a name into
 * one entry. Engines go through mergeEngine and dictionaries through mergeDictionaries, and each
 * merge takes the union of the string lists. The outer class just exposes the merged lists.
 */
package net.belvelor.api.model.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@JsonDeserialize(builder = CommunityConfigData.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityConfigData {
    private final List<EngineData> engines;
    private final List<DictionaryData> dictionaries;

    private CommunityConfigData(Builder builder) {
        this.engines = builder.engines;
        this.dictionaries = builder.dictionaries;

    }

    public List<EngineData> getEngines() {
        return engines;
    }

    public List<DictionaryData> getDictionaries() {
        return dictionaries;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder {
        private List<EngineData> engines;
        private List<DictionaryData> dictionaries;


        public Builder setEngines(List<EngineData> engines) {
            this.engines = engines;
            return this;
        }

        public Builder setDictionaries(List<DictionaryData> dictionaries) {
            this.dictionaries = dictionaries;
            return this;
        }

        /**
         * Both lists must be set before calling build, since looping over a null list throws
         * NullPointerException. For example, engines A(v1,[b]), B, A(v3,[a,b]) become A(v1,[a,b]),
         * B.
         */
        public CommunityConfigData build() {
            // A LinkedHashMap keeps the engines in the order their names first appear.
            Map<String, EngineData> mergeMap = new LinkedHashMap<String, EngineData>();

            for(EngineData e : engines) {
                if(mergeMap.containsKey(e.getName())) {
                    mergeMap.put(e.getName(),mergeEngine(mergeMap.get(e.getName()),e));

                } else {
                    mergeMap.put(e.getName(),e);
                }
            }

            // Replaces the builder's list so that the constructor picks up the merged one.
            this.engines = new ArrayList<EngineData>(mergeMap.values());

            // A plain HashMap, so merged dictionaries come out in no set order, unlike engines.
            Map<String, DictionaryData> mergeDic = new HashMap<String, DictionaryData>();

            for(DictionaryData dic : dictionaries) {
                if(mergeDic.containsKey(dic.getName())) {
                    mergeDic.put(dic.getName(),mergeDictionaries(mergeDic.get(dic.getName()),dic));
                } else {
                    mergeDic.put(dic.getName(),dic);
                }
            }

            this.dictionaries = new ArrayList<DictionaryData>(mergeDic.values());

            return new CommunityConfigData(this);
        }

        /**
         * The result keeps mergeTo's name and the union of both version lists. The path isn't
         * copied, so the merged entry's path is null. DictionaryData's constructor redoes the
         * case-insensitive sort here and orders the versions newest first.
         */
        private DictionaryData mergeDictionaries(DictionaryData mergeTo, DictionaryData mergeFrom) {
            Set<String> versions = new HashSet<String>();
            versions.addAll(mergeFrom.getVersions());
            versions.addAll(mergeTo.getVersions());

            return DictionaryData.builder()
                    .setName(mergeTo.getName())
                    .setVersions(versions.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList()))
                    .build();
        }

        /**
         * The earlier entry, mergeTo, supplies version, name and filter. The later one only adds
         * configs and customConfigs, each as a union with duplicates dropped, which EngineData
         * sorts again anyway.
         */
        private EngineData mergeEngine(EngineData mergeTo, EngineData mergeFrom) {
            Set<String> configs = new HashSet<String>();
            configs.addAll(mergeFrom.getConfigs());
            configs.addAll(mergeTo.getConfigs());

            Set<String> customConfigs = new HashSet<String>();
            customConfigs.addAll(mergeFrom.getCustomConfigs());
            customConfigs.addAll(mergeTo.getCustomConfigs());

            return EngineData.builder()
                    .setVersion(mergeTo.getVersion())
                    .setName(mergeTo.getName())
                    .setFilter(mergeTo.getFilter())
                    .setConfigs(configs.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList()))
                    .setCustomConfigs(customConfigs.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList()))
                    .build();
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
