/*
 * Describes one spreadsheet column for entities of type T: its header, a getter that extracts the
 * cell value, the version it first appears in, an optional width, and wrap and adam flags. Every
 * shorter constructor delegates to the six-argument one, filling in missing arguments with since
 * V2, width null and false flags.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.function.Function;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.drawsome.models.Version;

public final class Column<T>
{
    private final String header;

    /**
     * The getter's result type is not fixed, so getValue may return any object or null.
     */
    private final Function<T, ?> getter;

    private final Version since;

    private final Integer width;

    private final boolean wrap;

    private final boolean adam;

    /**
     * The only constructor that leaves width null.
     */
    public Column(String header,
                  Function<T, ?> getter,
                  Version since)
    {
        this(header, getter, since, null, false, false);
    }

    public Column(String header,
                  Function<T, ?> getter,
                  Integer width)
    {
        this(header, getter, DefineMetadata.V2.asVersion(), width, false, false);
    }

    public Column(String header,
                  Function<T, ?> getter,
                  Integer width,
                  boolean wrap)
    {
        this(header, getter, DefineMetadata.V2.asVersion(), width, wrap, false);
    }

    public Column(String header,
                  Function<T, ?> getter,
                  Integer width,
                  boolean wrap,
                  boolean adam)
    {
        this(header, getter, DefineMetadata.V2.asVersion(), width, wrap, adam);
    }

    public Column(String header,
                  Function<T, ?> getter,
                  Version since,
                  Integer width)
    {
        this(header, getter, since, width, false, false);
    }

    public Column(String header,
                  Function<T, ?> getter,
                  Version since,
                  Integer width,
                  boolean wrap,
                  boolean adam)
    {
        this.header = header;
        this.getter = getter;
        this.since = since;
        this.width = width;
        this.wrap = wrap;
        this.adam = adam;
    }

    public String getHeader()
    {
        return header;
    }

    public Object getValue(T entity)
    {
        return getter.apply(entity);
    }

    public Version getSince()
    {
        return since;
    }

    /**
     * Returns true only when since compares greater than the given version, so a column whose
     * since equals that version gives false. A null since, which the six-argument constructor
     * allows, makes this throw NullPointerException.
     */
    public boolean isNewerThan(Version version)
    {
        return since.compareTo(version) > 0;
    }

    public Integer getWidth()
    {
        return width;
    }

    public boolean isWrapped()
    {
        return wrap;
    }

    public boolean isAdam()
    {
        return adam;
    }

}
