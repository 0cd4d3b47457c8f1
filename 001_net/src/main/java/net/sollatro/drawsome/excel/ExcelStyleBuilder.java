package net.sollatro.drawsome.excel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the style of an Excel cell that may be shared between multiple cells.
 */
public abstract class ExcelStyleBuilder {
    /**
     * Any callback methods to be invoked upon the construction of the new style.
     */
    @Nonnull
    protected final List<Consumer<Object>> postProcessors = new ArrayList<>();

    /**
     * The style of font used for text in the cell.
     */
    @Nullable
    protected ExcelFontBuilder fontBuilder;

    /**
     * The color of the cell's background.
     */
    @Nullable
    protected ExcelColor backgroundColor;

    /**
     * The border on the top side of the cell.
     */
    @Nullable
    protected ExcelBorder topBorder;

    /**
     * The border on the right side of the cell.
     */
    @Nullable
    protected ExcelBorder rightBorder;

    /**
     * The border on the bottom side of the cell.
     */
    @Nullable
    protected ExcelBorder bottomBorder;

    /**
     * The border on the left side of the cell.
     */
    @Nullable
    protected ExcelBorder leftBorder;

    /**
     * Whether to wrap text within the cell in order to display long strings that would
     * otherwise exceed the boundary of the cell, growing the cell in height.
     */
    protected boolean wrapText;

    /**
     * The horizontal style of content aligment within the cell.
     */
    @Nullable
    protected ExcelHorizontalAlignment horizontalAlignment;

    /**
     * The vertical style of content alignment within the cell.
     */
    @Nullable
    protected ExcelVerticalAlignment verticalAlignment;

    /**
     * The format to use when rendering dates, numbers, and other automatically formatted
     * text.
     */
    @Nullable
    protected String dataFormat;

    /**
     * Constructs a new instance of {@link ExcelStyleBuilder}.
     */
    protected ExcelStyleBuilder() {
    }

    /**
     * Adds a post-processing method that will be invoked upon the construction of the style,
     * hopefully in order to modify it in a manner not supported by this API.
     *
     * @param processor A method to be invoked when constructing the style. The underlying
     *                  implementation will pass in one or more objects that it uses to
     *                  build the final version of the Excel-based report. The exact type
     *                  of these objects and their usage varies by implementation.
     * @return The same instance, for chaining.
     */
    @Nonnull
    public ExcelStyleBuilder addPostProcessor(@Nonnull Consumer<Object> processor) {
        // Null is rejected immediately, so the list never holds a null entry. Processors
        // accumulate in the order they were added.
        Objects.requireNonNull(processor);

        this.postProcessors.add(processor);

        return this;
    }

    /**
     * Sets the font used for text in the cell.
     *
     * @param font The font used for text in the cell.
     * @return The same cell, for chaining.
     */
    @Nonnull
    public ExcelStyleBuilder setFont(@Nullable ExcelFontBuilder font) {
        // Null is allowed and removes any font set earlier.
        this.fontBuilder = font;

        return this;
    }

    /**
     * Adds a background color to the cell.
     *
     * @param color The background color to the cell, or {@code null} to not have one.
     * @return The same table model, for chaining.
     */
    @Nonnull
    public ExcelStyleBuilder setBackgroundColor(
        @Nullable ExcelColor color
    ) {
        // Null clears any background color set earlier.
        this.backgroundColor = color;

        return this;
    }

    /**
     * Sets a border for an edge of the cell.
     *
     * @param location The side of the cell on which to set the border.
     * @param type     The style of border.
     * @return The same table model, for chaining.
     */
    @Nonnull
    public ExcelStyleBuilder setBorder(
        @Nonnull BorderLocation location,
        @Nonnull BorderType type
    ) {
        // This delegates with a null color. The border type alone decides the line, and no
        // specific color is set.
        return setBorder(location, type, null);
    }

    /**
     * Sets a border for an edge of the cell.
     *
     * @param location The side of the cell on which to set the border.
     * @param type     The style of border.
     * @param color    The color of the border lines, or {@code null} for no specific color.
     * @return The same table model, for chaining.
     */
    @Nonnull
    public ExcelStyleBuilder setBorder(
        @Nonnull BorderLocation location,
        @Nonnull BorderType type,
        @Nullable ExcelColor color
    ) {
        // Each call replaces the border on the chosen side with a new object. A null color is
        // stored as is, meaning no specific color.
        ExcelBorder border = new ExcelBorder(type, color);

        // Switching on a null location throws a NullPointerException. Any enum value without a
        // case leaves all four sides unchanged, but the builder is still returned.
        switch (location) {
            case TOP:
                this.topBorder = border;
                break;
            case RIGHT:
                this.rightBorder = border;
                break;
            case BOTTOM:
                this.bottomBorder = border;
                break;
            case LEFT:
                this.leftBorder = border;
                break;
            default:
                break;
        }

        return this;
    }

    /**
     * Tells the underlying library to wrap text to multiple lines, which will change the
     * height of the cell in order to display all of it.
     *
     * @param enabled {@code true} if text should be wrapped, or {@code false} to display
     *                as a single line.
     * @return The same table model, for chaining.
     */
    @Nonnull
    public ExcelStyleBuilder wrapText(boolean enabled) {
        // This only records the flag. The change in cell height when wrapping happens in the
        // rendering library, not here.
        this.wrapText = enabled;

        return this;
    }

    /**
     * Sets the horizontal alignment of the text in the cell, relative to the bounding box.
     *
     * @param alignment The alignment of the text within the bounds of the cell.
     * @return The same table model, for chaining.
     */
    @Nonnull
    public ExcelStyleBuilder setHorizontalAlignment(
        @Nullable ExcelHorizontalAlignment alignment
    ) {
        // Null is allowed and clears the alignment, even though ExcelStyle always reports a
        // non-null alignment.
        this.horizontalAlignment = alignment;

        return this;
    }

    /**
     * Sets the vertical alignment of the text in the cell, relative to the bounding box.
     *
     * @param alignment The alignment of the text within the bounds of the cell.
     * @return The same table model, for chaining.
     */
    @Nonnull
    public ExcelStyleBuilder setVerticalAlignment(
        @Nullable ExcelVerticalAlignment alignment
    ) {
        this.verticalAlignment = alignment;

        return this;
    }

    /**
     * Sets the format to use when rendering dates, numbers, and other automatically formatted
     * text.
     *
     * @param format The format to use when rendering dates, numbers, and other automatically
     *               formatted text.
     * @return The same table model, for chaining.
     */
    @Nonnull
    public ExcelStyleBuilder setDataFormat(@Nullable String format) {
        // The format string is stored unchanged, and null clears it.
        this.dataFormat = format;

        return this;
    }
}
