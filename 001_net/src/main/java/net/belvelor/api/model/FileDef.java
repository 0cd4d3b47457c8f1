/*
 * Holds one dataset from a Define document: its name, its OID and its variables, keyed
 * case-insensitively by name. A null variable collection leaves the map empty, and among duplicate
 * names the last one is kept.
 */
package net.belvelor.api.model;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

public class FileDef {
    private final String name;
    private final Map<String, VarDef> variables = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
    private final String oid;

    FileDef(String name, Collection<VarDef> variables, String oid) {
        this.name = name;
        this.oid = oid;
        if (variables != null) {
            for (VarDef var : variables) {
                this.variables.put(var.getName(), var);
            }
        }
    }

    public String getName() {
        return name;
    }

    public boolean hasVariable(String name) {
        // The lookup ignores case, so hasVariable("usubjid") matches a variable named "USUBJID".
        return variables.keySet().contains(name);
    }

    public String getOid() {
        return oid;
    }

    public VarDef getVariable(String name) {
        return variables.get(name);
    }
}
