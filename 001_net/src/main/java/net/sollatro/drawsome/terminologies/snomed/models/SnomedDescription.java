/*
 * Holds one row of the SNOMED description file as a mutable bean whose string fields and date
 * start null; like SnomedConcept it exposes its effective date through
 * SnomedRecordWithEffectiveDate, and its conceptId and term getters give the concept a row refers
 * to and the text it holds.
 */
package net.sollatro.drawsome.terminologies.snomed.models;

import java.time.LocalDate;

import javax.annotation.Nullable;

/**
 * A record of the SNOMED description file.
 */
public final class SnomedDescription implements SnomedRecordWithEffectiveDate {
    @Nullable
    private String id;
    @Nullable
    private LocalDate effectiveDate;
    /**
     * Primitive like the concept's flag: false until setActive is called, never null.
     */
    private boolean active;
    @Nullable
    private String moduleId;
    /**
     * Stored as given; nothing here checks that a concept with this id exists.
     */
    @Nullable
    private String conceptId;
    @Nullable
    private String type;
    @Nullable
    private String term;
    @Nullable
    private String caseSensitivity;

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

    @Nullable
    public String getConceptId() {
        return conceptId;
    }

    public void setConceptId(@Nullable String conceptId) {
        this.conceptId = conceptId;
    }

    public void setType(@Nullable String type) {
        this.type = type;
    }

    @Nullable
    public String getTerm() {
        return term;
    }

    public void setTerm(@Nullable String term) {
        this.term = term;
    }

    public void setCaseSensitivity(@Nullable String caseSensitivity) {
        this.caseSensitivity = caseSensitivity;
    }
}
