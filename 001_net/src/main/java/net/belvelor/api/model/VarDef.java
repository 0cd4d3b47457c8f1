/*
 * One variable from a Define document: a required name, and an OID that defaults to that name when
 * none is given.
 */
package net.belvelor.api.model;

import com.google.common.base.Preconditions;

public class VarDef {
    private final String name;
    private final String oid;

    VarDef(String name) {
        this(name, null);
    }

    VarDef(String name, String oid) {
        this.name = Preconditions.checkNotNull(name, "Variable name cannot be null");
        this.oid = oid == null ? name : oid;
    }

    public String getName() {
        return name;
    }

    public String getOid() {
        return oid;
    }
}
