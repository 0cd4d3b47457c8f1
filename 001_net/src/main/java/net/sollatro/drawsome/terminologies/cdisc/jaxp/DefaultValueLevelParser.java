/*
 * Parses an ODM XML stream into an OdmDocument and keeps only the elements that value level
 * metadata needs. Each parseXml call builds a new DefaultOdmModelParser, installs
 * isValueLevelElement as its element filter, and returns the document taken from the parse result,
 * which may be null.
 */
package net.sollatro.drawsome.terminologies.cdisc.jaxp;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.valuelevel.ValueLevelParser;
import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.OdmModelParser;
import net.sollatro.drawsome.odm.OdmParseResult;
import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelParser;
import net.sollatro.drawsome.odm.models.OdmDocument;

public final class DefaultValueLevelParser implements ValueLevelParser {

    /**
     * The private constructor means instances come only from newInstance.
     */
    private DefaultValueLevelParser() {}

    /**
     * Creates a XML parser for ODM value level metadata.
     *
     * @return an XML parser
     */
    @Nonnull
    public static ValueLevelParser newInstance() {
        return new DefaultValueLevelParser();
    }

    /** {@inheritDoc} */
    @Nullable
    @Override
    public OdmDocument parseXml(@Nonnull final InputStream inputStream) throws OdmException {
        // A null stream fails with NullPointerException before any parser is created.
        Objects.requireNonNull(inputStream);

        // A new model parser is made on each call, so calls share no filter or parse state.
        final OdmModelParser parser = DefaultOdmModelParser.newInstance();
        // The filter must be set before parseXml runs.
        parser.setElementFilter(DefaultValueLevelParser::isValueLevelElement);

        final OdmParseResult result = parser.parseXml(inputStream);

        return result.getOdmDocument();
    }

    private static boolean isValueLevelElement(@Nonnull final ElementData elementData) {
        // Names are matched as exact strings with the prefix included, so "def:ValueListDef"
        // matches but an unprefixed "ValueListDef" does not.
        switch (elementData.getQualifiedName()) {
            case "ODM":
            case "Study":
            case "GlobalVariables":
            case "StudyName":
            case "StudyDescription":
            case "ProtocolName":
            case "MetaDataVersion":
            case "def:ValueListDef":
            case "ItemRef":
            case "def:WhereClauseRef":
            case "def:WhereClauseDef":
            case "RangeCheck":
            case "CheckValue":
            case "ItemDef":
            case "CodeListRef":
                return true;

            default:
                return false;
        }
    }
}
