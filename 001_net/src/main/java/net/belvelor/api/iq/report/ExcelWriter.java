/*
 * Assembles the multi-sheet validation report in one workbook by using one sub-writer per sheet.
 * The builder creates the sheets through the shared ExcelStyles workbook in this order: Validation
 * Summary, datasets (skipped for define metrics), issues, details, rules. The sheet tabs follow
 * that creation order. The issue and details builders are finished only after the rules writer
 * exists, because each one is given it. write() then calls the sub-writers in a fixed order:
 * summary, rules, issues, details, then datasets if present.
 */
package net.belvelor.api.iq.report;

import java.util.Map;

import net.belvelor.api.iq.data.IQData;
import net.belvelor.api.iq.data.IQStatus;
import net.belvelor.utils.Text;

public class ExcelWriter extends AbstractWriter {
    
    /**
     * excelStyles, metrics and agency come from AbstractWriter.Builder; excelStyles and metrics
     * must be set before build, because build dereferences them.
     */
    public static class Builder extends AbstractWriter.Builder<ExcelWriter.Builder, ExcelWriter> {

        private IQData iqData;
        private Map<String,IQStatus> engineIntegrity;
        private Writer iqWriter;
        private Writer ruleWriter;
        private Writer issueWriter;
        private Writer detailsWriter;
        private Writer datasetWriter;
        
        /**
         * Returns getThis(), which is the same object that withEngineIntegrity returns as this.
         */
        public Builder withIqData(final IQData iqData) {

            this.iqData = iqData;
            
            return this.getThis();
        }
        
        public Builder withEngineIntegrity(final Map<String,IQStatus> engineIntegrity) {

            this.engineIntegrity = engineIntegrity;
            
            return this;
        }

        @Override
        public ExcelWriter build() {
            
            // Sheets are created during build, so calling build twice on the same workbook repeats
            // the sheet names; POI rejects a duplicate sheet name with an
            // IllegalArgumentException.
            this.iqWriter = new IQWriter.Builder()
                .withExcelStyles(this.excelStyles)
                .withMetrics(this.metrics)
                .withEngineIntegrity(this.engineIntegrity)
                .withIqData(this.iqData)
                .withSheet(this.excelStyles.getWorkbook().createSheet("Validation Summary"))
                .build();

            // With define metrics no dataset sheet is created and the field stays null, which
            // write() checks before use.
            this.datasetWriter = ( this.metrics.isDefine() ) 
                ? null
                : new DatasetWriter.Builder()
                    .withAgency(this.agency)
                    .withExcelStyles(this.excelStyles)
                    .withMetrics(this.metrics)
                    .withSheet(this.excelStyles.getWorkbook().createSheet(Text.get("ExcelReport.DatasetTab")))
                    .build();

            // The issue and details sheets are created here, before the rules sheet, so their tabs
            // come first; their writers are built later, once the rules writer exists.
            final IssueSummaryWriter.Builder issueWriterBuilder = new IssueSummaryWriter.Builder()
                .withAgency(this.agency)
                .withExcelStyles(this.excelStyles)
                .withMetrics(this.metrics)
                .withSheet(this.excelStyles.getWorkbook().createSheet(Text.get("ExcelReport.IssueTab")));

            final DetailsWriter.Builder detailsWriterBuilder = new DetailsWriter.Builder()
                .withAgency(this.agency)
                .withExcelStyles(this.excelStyles)
                .withMetrics(this.metrics)
                .withSheet(this.excelStyles.getWorkbook().createSheet(Text.get("ExcelReport.DetailsTab")));

            this.ruleWriter = new RulesWriter.Builder()
                .withAgency(this.agency)
                .withExcelStyles(this.excelStyles)
                .withMetrics(this.metrics)
                .withSheet(this.excelStyles.getWorkbook().createSheet(Text.get("ExcelReport.RulesTab")))
                .build();

            // The cast holds because ruleWriter was just built by RulesWriter.Builder; both
            // writers get the same RulesWriter instance.
            this.issueWriter = issueWriterBuilder.withRuleWriter((RulesWriter)this.ruleWriter).build();
            this.detailsWriter = detailsWriterBuilder.withRuleWriter((RulesWriter)this.ruleWriter).build();
            
            return new ExcelWriter(this);
        }

        @Override
        protected ExcelWriter.Builder getThis() {

            return this;
            
        } // getThis
        
    } // Builder
    
    private final Writer iqWriter;
    private final Writer datasetWriter;
    private final Writer ruleWriter;
    private final Writer issueWriter;
    private final Writer detailsWriter;
        
    /**
     * Takes over the writers that build created; only datasetWriter may be null.
     */
    private ExcelWriter(final ExcelWriter.Builder builder) {
        
        super(builder);
        
        this.iqWriter = builder.iqWriter;
        this.ruleWriter = builder.ruleWriter;
        this.issueWriter = builder.issueWriter;
        this.detailsWriter = builder.detailsWriter;
        this.datasetWriter = builder.datasetWriter;
        
    }

    /**
     * The summary sheet is written first and the rules writer runs before the issue and details
     * writers that hold a reference to it.
     */
    @Override
    public void write() {
        
        this.iqWriter.write();
        this.ruleWriter.write();
        this.issueWriter.write();
        this.detailsWriter.write();
        
        // Absent when the metrics are for a define, so that case writes no dataset content.
        if ( this.datasetWriter != null ) {
            this.datasetWriter.write();
        }
        
    }

}
