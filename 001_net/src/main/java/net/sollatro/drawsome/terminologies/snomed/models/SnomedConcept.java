/*
 * Holds one row of the SNOMED concept file as a mutable bean; getEffectiveDate implements
 * SnomedRecordWithEffectiveDate, which SnomedDescription also implements, so rows of both files
 * can be handled alike by code that needs only their date.
 */
package net.sollatro.drawsome.terminologies.snomed.models;

import java.time.LocalDate;

import javax.annotation.Nullable;

/**
 * A record of the SNOMED concept file.
 */
public final class SnomedConcept implements SnomedRecordWithEffectiveDate {
    @Nullable
    private String id;
    @Nullable
    private LocalDate effectiveDate;
    /**
     * A primitive, so a concept whose flag is never set reads as inactive (false) rather than
     * null.
     */
    private boolean active;
    @Nullable
    private String moduleId;
    @Nullable
    private String definitionStatusId;

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Override
    @Nullable
    public LocalDate getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(@Nullable LocalDate effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setModuleId(@Nullable String moduleId) {
        this.moduleId = moduleId;
    }

    public void setDefinitionStatusId(@Nullable String definitionStatusId) {
        this.definitionStatusId = definitionStatusId;
    }
}
