/*
 * Holds the four inputs for one mining run, set through a fluent Builder and read back through
 * getters. Options cannot change after build, because the only constructor is private and copies
 * the builder's fields. Each setter returns the same builder, so calls can be chained.
 */
package net.belvelor.api.miner;

import java.io.File;

public class MinerOptions {
    private final File csvFile;
    private final String query;
    private final String reportType;
    private final String filePath;

    private MinerOptions(Builder builder) {
        this.csvFile = builder.csvFile;
        this.query = builder.query;
        this.reportType = builder.reportType;
        this.filePath = builder.filePath;
    }

    public File getCsvFile() {
        return csvFile;
    }

    public String getQuery() {
        return query;
    }

    public String getReportType() {
        return reportType;
    }

    public String getFilePath() {
        return filePath;
    }

    public static class Builder {
        private File csvFile;
        private String query;
        private String reportType;
        private String filePath;

        public Builder setCsvFile(File csvFile) {
            this.csvFile = csvFile;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setReportType(String reportType) {
            this.reportType = reportType;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public MinerOptions build() {
            // A missing CSV file is replaced by a File named "empty.file", so getCsvFile never
            // returns null for options made here; query, report type and file path stay null if
            // they are never set.
            if (this.csvFile == null) {
                this.csvFile = new File("empty.file");
            }
            return new MinerOptions(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
