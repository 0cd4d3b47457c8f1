/*
 * Static factories for the available code list strategies. The class cannot be instantiated, and
 * each call constructs a new strategy object, so no instance is shared between callers.
 */
package net.sollatro.drawsome.cdisc.mapping;

import javax.annotation.Nonnull;

public final class CodeListMappingStrategies {
    private CodeListMappingStrategies() {
    }

    @Nonnull
    public static CodeListMappingStrategy byReferencingVariables() {
        return new ReferencingVariableCodeListMappingStrategy();
    }

    @Nonnull
    public static CodeListMappingStrategy byOid() {
        return new OidCodeListMappingStrategy();
    }

    @Nonnull
    public static CodeListMappingStrategy byName() {
        return new NameCodeListMappingStrategy();
    }

    @Nonnull
    public static CodeListMappingStrategy byOidAndName() {
        return new OidAndNameCodeListMappingStrategy();
    }

    @Nonnull
    public static CodeListMappingStrategy byNamingConvention() {
        return new NamingConventionCodeListMappingStrategy();
    }

    @Nonnull
    public static CodeListMappingStrategy byNciCode() {
        return new NciCodeCodeListMappingStrategy();
    }
}
