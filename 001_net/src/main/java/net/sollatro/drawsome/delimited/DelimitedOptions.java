package net.sollatro.drawsome.delimited;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A base class for various delimited options.
 */
public abstract class DelimitedOptions {

  /**
   * Immutable once built; later builder changes do not affect an existing instance.
   */
  private final char delimiter;
  private final char quote;

  @Nonnull
  private final Charset charset;

  protected DelimitedOptions(@Nonnull Builder<?> builder) {
    this.delimiter = builder.delimiter;
    this.quote = builder.quote;
    // A null charset from the builder falls back to UTF-8, so getCharset never returns null.
    this.charset = builder.charset == null ? StandardCharsets.UTF_8 : builder.charset;
  }

  /**
   * Gets the field delimiter.
   */
  public char getDelimiter() {
    return delimiter;
  }

  /**
   * Gets the quote character.
   */
  public char getQuote() {
    return quote;
  }

  /**
   * Get the encoding to use when reading or writing the file.
   */
  @Nonnull
  public Charset getCharset() {
    return charset;
  }

  /**
   * A builder for delimited options.
   *
   * @param <T> The concrete type of the builder.
   */
  @SuppressWarnings("unchecked")
  public abstract static class Builder<T extends Builder<T>> {

    /**
     * Defaults: comma delimiter and double-quote quote character, used when the setters are not
     * called.
     */
    private char delimiter = ',';
    private char quote = '"';
    private Charset charset;

    protected Builder() {
    }

    /**
     * Lets the shared setters return the concrete builder type, so subclass setters stay chainable
     * after them.
     */
    @Nonnull
    protected abstract T getSelf();

    /**
     * Sets the field delimiter.
     *
     * @param delimiter Field delimiter.
     * @return The next builder step.
     */
    @Nonnull
    public T setDelimiter(char delimiter) {
      this.delimiter = delimiter;
      return getSelf();
    }

    /**
     * Sets the quote.
     *
     * @param quote Field quote.
     * @return The next builder step.
     */
    @Nonnull
    public T setQuote(char quote) {
      this.quote = quote;
      return getSelf();
    }

    /**
     * Sets the encoding to use when reading or writing the file.
     *
     * @param value The encoding to use.
     * @return The next builder step.
     */
    @Nonnull
    public T setCharset(@Nullable Charset value) {
      this.charset = value;
      return getSelf();
    }

    /**
     * Creates an options instance.
     *
     * @return The options.
     */
    @Nonnull
    public abstract DelimitedOptions build();

  }

}
