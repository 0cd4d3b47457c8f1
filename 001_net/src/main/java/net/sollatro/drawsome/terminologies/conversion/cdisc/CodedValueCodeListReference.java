/*
 * Holds an immutable pair of code list OIDs for a coded value. The test OID is required and the
 * test code OID is optional.
 */
package net.sollatro.drawsome.terminologies.conversion.cdisc;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class CodedValueCodeListReference {

    @Nonnull
    private final String testCodeListOid;

    @Nullable
    private final String testCodeCodeListOid;

    /**
     * The constructor is private, so instances are built only through the create methods.
     */
    private CodedValueCodeListReference(@Nonnull final String testCodeListOid,
                                        @Nullable final String testCodeCodeListOid) {
        this.testCodeListOid = testCodeListOid;
        this.testCodeCodeListOid = testCodeCodeListOid;
    }

    @Nonnull
    public static CodedValueCodeListReference create(@Nonnull final String codeListOid) {
        // The one-argument form uses the same OID for both fields, so the test code OID is
        // non-null for these instances.
        return new CodedValueCodeListReference(codeListOid, codeListOid);
    }

    @Nonnull
    public static CodedValueCodeListReference create(@Nonnull final String testCodeListOid,
                                                     @Nullable final String testCodeCodeListOid) {
        // The second OID may be null. For example, FCNTRY in SdtmXmlCtConverter has no test code
        // list.
        return new CodedValueCodeListReference(testCodeListOid, testCodeCodeListOid);
    }

    @Nonnull
    public String getTestCodeListOid() {
        return this.testCodeListOid;
    }

    @Nullable
    public String getTestCodeCodeListOid() {
        return this.testCodeCodeListOid;
    }
}
