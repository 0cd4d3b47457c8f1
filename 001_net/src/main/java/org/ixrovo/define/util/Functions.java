/*
 * Declares F2, a two-argument function returning a Standard.
 */
package org.ixrovo.define.util;

import org.ixrovo.define.models.validator.Standard;

/**
 * Functional interfaces.
 */
public interface Functions {
	public static interface F2<U,V> {
		Standard apply(U first,V second);
	}
}
