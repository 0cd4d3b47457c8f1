package net.sollatro.drawsome.excel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Used to define and create {@link ExcelFont}s.
 *
 * To maximize compatibility with the most Excel formats, each property
 * of a font must be assigned as follows:
 *
 * - {@link #setFontName(String)}: May not be {@code null} or blank. Any string of
 * text will be truncated to 31 characters, as that is the limit imposed by
 * Excel.
 * - {@link #setFontColor(ExcelColor)}: May not be {@code null}.
 * - {@link #setHeightInPoints(int)}: Must be at least 1.
 * - {@link #setUnderline(ExcelUnderlineType)}: May be any one of the constants provided by
 * {@link ExcelUnderlineType}.
 */
public abstract class ExcelFontBuilder {
    /**
     * Kept in the order added. The same consumer may be added more than once.
     */
    @Nonnull
    protected final List<Consumer<Object>> postProcessors = new ArrayList<>();

    @Nullable
    protected String fontName;

    /**
     * Starts as a fresh ExcelColor, so the color is never null even if setFontColor is never
     * called.
     */
    @Nonnull
    protected ExcelColor fontColor = new ExcelColor();

    /**
     * Stays 0 until setHeightInPoints is called, because the at-least-1 rule is only enforced by
     * that setter.
     */
    protected int heightInPoints;

    protected boolean bold;

    protected boolean italic;

    @Nonnull
    protected ExcelUnderlineType underline = ExcelUnderlineType.NONE;

    protected ExcelFontBuilder() {
    }

    @Nonnull
    public ExcelFontBuilder addPostProcessor(@Nonnull Consumer<Object> postProcessor) {
        Objects.requireNonNull(postProcessor);
        this.postProcessors.add(postProcessor);
        return this;
    }

    @Nonnull
    public ExcelFontBuilder setFontName(@Nullable String fontName) {
        // Passed through StringSupport.stripToNull, so a null or whitespace-only name is stored as
        // null.
        this.fontName = StringSupport.stripToNull(fontName);
        return this;
    }

    @Nonnull
    public ExcelFontBuilder setFontColor(@Nonnull ExcelColor fontColor) {
        Objects.requireNonNull(fontColor);
        this.fontColor = fontColor;
        return this;
    }

    @Nonnull
    public ExcelFontBuilder setHeightInPoints(int heightInPoints) {
        // Zero and negative heights are rejected, and the height from before the call is kept.
        if (heightInPoints <= 0) {
            throw new IllegalArgumentException("The font height must be greater than 0.");
        }

        this.heightInPoints = heightInPoints;
        return this;
    }

    @Nonnull
    public ExcelFontBuilder setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    @Nonnull
    public ExcelFontBuilder setItalic(boolean italic) {
        this.italic = italic;
        return this;
    }

    @Nonnull
    public ExcelFontBuilder setUnderline(@Nullable ExcelUnderlineType underline) {
        // Null resets to NONE, so the underline field is never null.
        this.underline = underline == null ? ExcelUnderlineType.NONE : underline;
        return this;
    }
}
