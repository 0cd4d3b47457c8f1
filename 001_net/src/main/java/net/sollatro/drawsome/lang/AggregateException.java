package net.sollatro.drawsome.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Contains any amount of underlying causes for an error.
 */
public final class AggregateException extends RuntimeException {
    
    @Nonnull
    private final List<Throwable> causes;
    
    /**
     * Initializes a new instance of the {@link AggregateException} class with a specified error message.
     *
     * @param message The error message.
     */
    public AggregateException(@Nullable String message) {
        super(message);
        // With no causes, getCauses is empty and getCause is null.
        this.causes = Collections.emptyList();
    }
    
    /**
     * Initializes a new instance of the {@link AggregateException} class with a specified error message and a
     * collection of inner exceptions that are the cause of this exception.
     *
     * @param message The error message that explains the reason for the exception.
     * @param causes  The exceptions that are the cause of the current exception.
     */
    public AggregateException(@Nullable String message, @Nonnull Collection<Throwable> causes) {
        // Only the first cause becomes the standard cause shown in stack traces; the rest can be
        // reached only through getCauses. An empty collection leaves the cause null.
        super(message, causes.stream().findFirst().orElse(null));
        // Copied so that causes added to the builder after build do not change this exception.
        this.causes = Collections.unmodifiableList(new ArrayList<>(causes));
    }
    
    /**
     * Initializes a new instance of the {@link AggregateException} class with references to the inner exceptions that
     * are the cause of the exception.
     *
     * @param causes The exceptions that are the cause of the current exception.
     */
    public AggregateException(@Nonnull Collection<Throwable> causes) {
        // With no message given, the exception's message is taken from the first cause's toString.
        // It is null if there are no causes.
        super(causes.stream().findFirst().orElse(null));
        this.causes = Collections.unmodifiableList(new ArrayList<>(causes));
    }
    
    /**
     * Gets all causes for this exception.
     *
     * @return The underlying causes for this exception.
     */
    @Nonnull
    public Collection<Throwable> getCauses() {
        return this.causes;
    }
    
    /**
     * Creates a new instance of the {@linkplain Builder builder} class.
     *
     * @return The new instance.
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Creates a new instance of the {@linkplain Builder builder} class with a specified error message.
     *
     * @param message The error message.
     * @return The new instance.
     */
    @Nonnull
    public static Builder builder(@Nullable String message) {
        Builder builder = new Builder();
        builder.setMessage(message);
        
        return builder;
    }
    
    /**
     * Represents a builder that can be used to create instances of {@linkplain AggregateException aggregate
     * exception}s.
     */
    public static final class Builder {
        
        @Nullable
        private String message;
        @Nonnull
        private final List<Throwable> causes;
        
        /**
         * Initializes a new instance of the {@link Builder} class.
         */
        private Builder() {
            this.causes = new ArrayList<>();
        }
        
        /**
         * Sets the error message that explains the reason for the exception.
         *
         * @param message The error message.
         * @return This same instance for method chaining.
         */
        @Nonnull
        public Builder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }
        
        /**
         * Adds a new cause for the exception.
         *
         * @param cause The cause to add.
         * @return This same instance for method chaining.
         */
        @Nonnull
        public Builder addCause(@Nonnull Throwable cause) {
            // Nulls are rejected, so getCauses never holds null. In addCauses, a null element
            // throws after the earlier elements have already been added.
            Objects.requireNonNull(cause);
            this.causes.add(cause);
            
            return this;
        }
        
        /**
         * Adds a set of causes for the exception.
         *
         * @param causes The causes to add.
         * @return This same instance for method chaining.
         */
        @Nonnull
        public Builder addCauses(@Nonnull Collection<? extends Throwable> causes) {
            for (Throwable cause : causes) {
                addCause(cause);
            }
            
            return this;
        }
        
        /**
         * A message alone does not count as an error.
         */
        public boolean isErrorPresent() {
            return !this.causes.isEmpty();
        }
        
        /**
         * Only causes decide whether to throw; a message set without any cause never throws.
         */
        public void throwIfErrors() throws AggregateException {
            if (!this.causes.isEmpty()) {
                throw build();
            }
        }
        
        /**
         * Creates a new instance of the aggregate exception with the options defined for this {@linkplain Builder
         * builder}.
         *
         * @return The new instance with the options defined for this builder.
         */
        @Nonnull
        public AggregateException build() {
            // A message that strips to null counts as no message, and the first cause then
            // supplies the message.
            String cleanedMessage = StringSupport.stripToNull(this.message);
            
            if (cleanedMessage == null) {
                return new AggregateException(this.causes);
            }
            
            return new AggregateException(cleanedMessage, this.causes);
        }
        
    }
    
}
