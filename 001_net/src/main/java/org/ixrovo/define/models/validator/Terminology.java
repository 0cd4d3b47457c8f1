/*
 * Supplies the terminology codelists that define codelists are checked against.
 */
package org.ixrovo.define.models.validator;

import java.util.Collection;

import net.sollatro.define.models.CodeList;

public interface Terminology {
    Collection<CodeList> getCodeLists();
}
