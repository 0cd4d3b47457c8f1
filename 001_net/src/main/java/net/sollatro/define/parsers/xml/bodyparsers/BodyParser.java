/*
 * Implemented per Define-XML version; callers just call parse to get a Study.
 */
package net.sollatro.define.parsers.xml.bodyparsers;

import net.sollatro.define.models.Study;

/**
 * Reads the body of a define.xml document into a Study.
 */
public interface BodyParser
{
    Study parse();
}
