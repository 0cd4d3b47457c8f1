/*
 * Gives content rule classes a shared content validator and the message transformer taken from its
 * define validator.
 */
package org.ixrovo.define.validator.content.rules;

import org.ixrovo.define.validator.content.ContentValidator;
import org.ixrovo.define.validator.reporting.MessageTransformer;

abstract class AbstractRules {
    ContentValidator contentValidator;
    MessageTransformer transformer;

    /**
     * A null validator, or one with no define validator, throws NullPointerException here.
     */
    AbstractRules(final ContentValidator contentValidator) {
        this.contentValidator = contentValidator;
        this.transformer = contentValidator.getDefineValidator().getMessageTransformer();
    }
}
