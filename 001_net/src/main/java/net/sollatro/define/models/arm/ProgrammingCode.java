/*
 * Holds the programming code of an analysis result in either or both of two forms: inline code
 * with its context string, and a reference to a document holding the code. The three fields are
 * independent and start null, so a reader should check each one.
 */
package net.sollatro.define.models.arm;

import net.sollatro.define.models.DocumentReference;

/** arm:ProgrammingCode of an analysis result. */
public class ProgrammingCode {
    private String context;
    private String code;
    private DocumentReference documentReference;

    public String getContext() {
        return context;
    }

    public ProgrammingCode setContext(String context) {
        this.context = context;
        return this;
    }

    public String getCode() {
        return code;
    }

    public ProgrammingCode setCode(String code) {
        this.code = code;
        return this;
    }

    public DocumentReference getDocumentReference() {
        return documentReference;
    }

    public ProgrammingCode setDocumentReference(DocumentReference documentReference) {
        this.documentReference = documentReference;
        return this;
    }
}
