/*
 * Derives starting MedDRA and SNOMED statuses from the selected standard's name; buildBody later
 * raises either to PASSED when its dictionary checks out.
 */
package net.belvelor.api.iq.data;

class DictionaryUsage {
    IQStatus configuredMedDRA, configuredSNOMED;
    final IQData.Builder builder;

    DictionaryUsage(IQData.Builder builder) {
        this.builder = builder;
        String usage = this.builder.options.getStandard().getStandard();
        // Both start FAILED, so a name containing none of the substrings below, which are matched
        // case-sensitively, needs both dictionaries found to pass.
        this.configuredMedDRA = IQStatus.FAILED;
        this.configuredSNOMED = IQStatus.FAILED;

        // SEND and Define leave both dictionaries undetermined, ADaM only SNOMED
        if (usage.contains("SEND") || usage.contains("Define")) {
            this.configuredMedDRA = IQStatus.UNDETERMINED;
            this.configuredSNOMED = IQStatus.UNDETERMINED;
        } else if (usage.contains("ADaM")) {
            this.configuredSNOMED = IQStatus.UNDETERMINED;
        }
    }
}
