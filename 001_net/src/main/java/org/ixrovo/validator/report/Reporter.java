/*
 * Callers may declare entities and write message batches any number of times, then close once to
 * produce the output.
 */
package org.ixrovo.validator.report;

import java.io.IOException;
import java.util.List;

import org.ixrovo.validator.model.EntityDetails;
import org.ixrovo.validator.model.Message;

public interface Reporter {
    /**
     * Names an entity the report covers.
     */
    void declare(EntityDetails entity);

    void write(List<Message> messages);

    /**
     * Writes the report out.
     */
    void close() throws IOException;
}
