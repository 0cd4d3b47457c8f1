/*
 * Bean for one engine entry, filled through its setters with unknown JSON fields ignored. The
 * expiration date comes in as text and is stored as a LocalDateTime, and toString prints agency
 * and version separated by a space.
 */
package net.belvelor.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One engine of engines_v4.json: its id, agency (the standard filter), version, display name and the
 * date after which it may no longer be used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineDescriptor {
    private Integer id;
    private String agency;
    private String version;
    private String name;
    private LocalDateTime expirationDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocalDateTime getExpirationDate() {
        return expirationDate;
    }

    /**
     * @param expirationDate ISO date ("2027-01-31") or date-time ("2027-01-31T00:00:00")
     */
    public void setExpirationDate(String expirationDate) {
        // Null and empty text both mean no expiration date.
        if (expirationDate == null || expirationDate.isEmpty()) {
            this.expirationDate = null;
        } else if (expirationDate.contains("T")) {
            this.expirationDate = LocalDateTime.parse(expirationDate);
        } else {
            this.expirationDate = LocalDate.parse(expirationDate).atStartOfDay();
        }
    }

    @Override
    public String toString() {
        return agency + " " + version;
    }
}
