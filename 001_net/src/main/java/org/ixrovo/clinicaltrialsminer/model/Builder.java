/*
 * Collects the settings of one mining run in a mutable object whose setters return it, so a run
 * can be configured in one chain such as new Builder().setCsvFile(file).setQuery(query). Each
 * getter returns null until its setter has been called.
 */
package org.ixrovo.clinicaltrialsminer.model;

import java.io.File;

/**
 * Settings of one mining run: the categories file, the search query, the report type and the
 * output path (without extension).
 */
public class Builder
{

//--Fields----------------------------------------------------------------------

    private File csvFile;
    private String filePath;
    private String query;
    private String reportType;

//--Get/Set methods-------------------------------------------------------------

    public File getCsvFile()
    {
        return csvFile;
    }

    /**
     * No setter checks its value, and calling one again replaces the earlier value.
     */
    public Builder setCsvFile(File csvFile)
    {
        this.csvFile = csvFile;
        return this;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public Builder setFilePath(String filePath)
    {
        this.filePath = filePath;
        return this;
    }

    public String getQuery()
    {
        return query;
    }

    public Builder setQuery(String query)
    {
        this.query = query;
        return this;
    }

    public String getReportType()
    {
        return reportType;
    }

    public Builder setReportType(String reportType)
    {
        this.reportType = reportType;
        return this;
    }
}
