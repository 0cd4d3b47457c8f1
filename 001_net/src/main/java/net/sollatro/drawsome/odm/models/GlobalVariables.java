/*
 * Groups three optional child elements (study name, study description and protocol name), each
 * held in its own nullable field. Jackson reads the fields directly and leaves out any that are
 * null, while the getters are excluded from mapping. getRecognizedElements and deepCopy both walk
 * the three fields in the same fixed order and skip the null ones.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class GlobalVariables extends AbstractElement {

    public static final String ELEMENT = "GlobalVariables";

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private StudyName studyName;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private StudyDescription studyDescription;

    @JsonProperty
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    private ProtocolName protocolName;

    @Nonnull
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Ignored by Jackson, so the annotated field, not this getter, defines the property.
     */
    @JsonIgnore
    @Nullable
    public StudyName getStudyName() {
        return studyName;
    }

    public void setStudyName(@Nullable final StudyName studyName) {
        this.studyName = studyName;
    }

    @JsonIgnore
    @Nullable
    public StudyDescription getStudyDescription() {
        return studyDescription;
    }

    public void setStudyDescription(@Nullable final StudyDescription studyDescription) {
        this.studyDescription = studyDescription;
    }

    @JsonIgnore
    @Nullable
    public ProtocolName getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(@Nullable final ProtocolName protocolName) {
        this.protocolName = protocolName;
    }

    @Nonnull
    @Override
    public String toString() {
        return "Global Variables";
    }

    @Nonnull
    @Override
    public Collection<AbstractElement> getRecognizedElements() {
        // Builds a new list on each call, in the fixed order study name, study description,
        // protocol name. Unset children are skipped, so the list holds zero to three entries.
        final List<AbstractElement> children = new ArrayList<>();
        if (studyName != null) {
            children.add(studyName);
        }
        if (studyDescription != null) {
            children.add(studyDescription);
        }
        if (protocolName != null) {
            children.add(protocolName);
        }
        return children;
    }

    @Nonnull
    @Override
    public GlobalVariables deepCopy() {
        final GlobalVariables copiedElement = new GlobalVariables();
        deepCopyCommon(copiedElement);

        // Each present child is copied with its own deepCopy; absent ones stay null on the copy.
        if (studyName != null) {
            copiedElement.setStudyName(studyName.deepCopy());
        }
        if (studyDescription != null) {
            copiedElement.setStudyDescription(studyDescription.deepCopy());
        }
        if (protocolName != null) {
            copiedElement.setProtocolName(protocolName.deepCopy());
        }

        return copiedElement;
    }
}
