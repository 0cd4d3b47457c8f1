/*
 * Marks a method with a supplemental rule id, kept at runtime so it can be read through
 * reflection.
 */
package org.ixrovo.define.validator.content;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SupplementalValidationRule {
    String id();
}
