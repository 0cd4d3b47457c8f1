/*
 * Marks rule methods for reflective discovery. ContentValidator runs only those with a non-blank
 * id, and isPreCheck places XPath rules in the pre-check pass.
 */
package org.ixrovo.define.validator.content;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValidationRule {
    String id();

    boolean isPreCheck() default false;
}
