/*
 * Holds one shared instance, returned by aspectOf, whose single expiration filter decides whether
 * a conversion may begin.
 */
package net.belvelor.api.iq.advices;

import java.io.File;

import net.belvelor.api.iq.QualificationFilter;
import net.belvelor.api.iq.filters.ExpirationFilter;
import net.belvelor.api.model.Source;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.FileType;

/**
 * Runs before each dataset conversion: a conversion starts only while the expiration check passes.
 */
public class ConverterAdvice {
    private static final ConverterAdvice INSTANCE = new ConverterAdvice();
    private final QualificationFilter filter = new ExpirationFilter();

    public static ConverterAdvice aspectOf() {
        return INSTANCE;
    }

    public void iqConverter(Source source, File dest, FileType type, EngineCallback callback) {
        // The filter is asked with a null request; when it fails, an IllegalStateException naming
        // the filter is thrown, so the conversion never starts.
        if (!filter.qualify(null)) {
            throw new IllegalStateException(String.format("%s failed: conversion is not available.", filter.getName()));
        }
    }
}
