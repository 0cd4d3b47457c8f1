/*
 * Column keys of the validation summary CSV, in the order MetricsObject.Type reads them through
 * values(). That order fixes the header and the column order, so reordering constants reorders the
 * CSV columns.
 */
package net.belvelor.api.monitor.metrics;

public enum ValidationMetric implements Metric {
    ID("id"),
    USER_ID("user_id"),
    ANONYMOUS_ID("anonymous_id"),
    APPLICATION_VERSION("application_version"),
    IP_ADDRESS("ip_address"),
    /**
     * MetricsObject.getMetricValue checks this key's value against a length limit and writes
     * CORRUPT when the value is longer.
     */
    STUDY_ID("study_id"),
    /**
     * Its row value, parsed with Boolean.parseBoolean, picks the study id limit: 1000 when "true"
     * in any case, otherwise 200, including when the value is absent.
     */
    IS_INTEGRATED("is_integrated"),
    ENGINE("engine"),
    AGENCY("agency"),
    SOURCE_FORMAT("source_format"),
    STANDARD("standard"),
    STANDARD_CUSTOM("standard_custom"),
    MEDDRA("meddra"),
    SNOMED("snomed"),
    UNII("unii"),
    NDF_RT("ndf_rt"),
    SDTM_CT("sdtm_ct"),
    SDTM_CT_CUSTOM("sdtm_ct_custom"),
    ADAM_CT("adam_ct"),
    ADAM_CT_CUSTOM("adam_ct_custom"),
    SEND_CT("send_ct"),
    SEND_CT_CUSTOM("send_ct_custom"),
    DATASETS("datasets"),
    DATASETS_CUSTOM("datasets_custom"),
    DATASETS_SUPPQUAL("datasets_suppqual"),
    SUBJECTS("subjects"),
    RECORDS("records"),
    IS_DEFINE_INCLUDED("is_define_included"),
    IS_TS_INCLUDED("is_ts_included"),
    RULES("rules"),
    CHECKS("checks"),
    ISSUES("issues"),
    IS_COMPLETE("is_complete"),
    VALIDATION_DATE("validation_date"),
    DURATION("duration"),
    JAVA("java"),
    OS("os"),
    IQ_MEDDRA("iq_meddra"),
    IQ_SNOMED("iq_snomed"),
    IQ_ENGINE("iq_engine"),
    IQ_OS("iq_os"),
    IQ_WEB_SERVICES("iq_web_services"),
    IQ_FILE_INTEGRITY("iq_file_integrity"),
    WHODD("whodd"),
    LOINC("loinc"),
    STANDARD_INSTALL("standard_install"),
    SOURCE_ENCODING("source_encoding"),
    IQ_COMPATIBLE_CLI("iq_compatible_cli"),
    IQ_EXPERIMENTAL_ENGINE("iq_experimental_engine");

    private final String name;

    ValidationMetric(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

}
