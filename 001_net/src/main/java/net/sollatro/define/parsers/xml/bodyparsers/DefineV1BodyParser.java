/*
 * Reuses all version 2 parsing unchanged, overriding no hooks; only the metadata passed up,
 * DefineMetadata.V1, differs.
 */
package net.sollatro.define.parsers.xml.bodyparsers;

import net.sollatro.define.models.DefineMetadata;

import org.dom4j.Document;

/**
 * Reads a Define-XML 1.0 document with the version 2 parsing, under the version 1 namespaces.
 */
class DefineV1BodyParser extends DefineV2BodyParser
{
    DefineV1BodyParser(Document document, boolean forValidation)
    {
        super(DefineMetadata.V1, document, forValidation);
    }
}
