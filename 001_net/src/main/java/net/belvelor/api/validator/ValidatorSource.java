/*
 * Wraps an AbstractSource and turns it into what the validator engine reads. Data files become one
 * SourceOptions each, with the format's type, no splitting and the source's encoding when one is
 * set. A define.xml yields no sources, and isDefine lets callers tell the two cases apart.
 */
package net.belvelor.api.validator;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.belvelor.api.model.AbstractSource;
import net.belvelor.core.model.FileType;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.data.DatasetJsonSourceType;

/**
 * What a validation reads: the datasets of a file or folder source (XPT, Dataset-XML or
 * Dataset-JSON), or a define.xml.
 */
public class ValidatorSource {
    private final AbstractSource source;

    public ValidatorSource(AbstractSource source) {
        this.source = source;
    }

    public boolean isDefine() {
        return source.getFileType() == FileType.DEFINE;
    }

    /**
     * The format as the validator names it, e.g. "SasTransport".
     */
    public String getSourceType() {
        return source.getFileType().getValidatorType();
    }

    /**
     * One source per dataset file, in file name order, named after the file ("dm.xpt" gives "DM")
     * and read with the source's encoding. None for a define.xml, which the define validation
     * reads from the options.
     */
    public List<SourceOptions> getSources(ValidatorOptions options) {
        if (isDefine()) {
            return ImmutableList.of();
        }
        // Dataset-JSON has its own type object. Every other format is looked up by its validator
        // name, and valueOf throws if that name is not a standard type.
        SourceOptions.Type type = source.getFileType() == FileType.DATASET_JSON
                ? new DatasetJsonSourceType()
                : SourceOptions.StandardTypes.valueOf(source.getFileType().getValidatorType());
        // Files for which fromFile gives an empty Optional are dropped. A null encoding leaves the
        // builder's own charset.
        return source.listFiles().stream()
                .sorted()
                .map(file -> SourceOptions.fromFile(file, type, SourceOptions.StandardStrategies.NoSplit))
                .filter(Optional::isPresent)
                .map(builder -> source.getEncoding() == null
                        ? builder.get().build()
                        : builder.get().withCharset(source.getEncoding()).build())
                .collect(Collectors.toList());
    }
}
