/*
 * Report settings: the path, fixed at construction; whether an existing file there may be
 * replaced, which is false until setOverwrite(true); and the type, Excel by default. The setters
 * return this for chaining.
 */
package org.ixrovo.validator;

public class ReportOptions {
    public enum Type { Excel }

    private final String path;
    private boolean overwrite;
    private Type type = Type.Excel;

    public ReportOptions(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public ReportOptions setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
        return this;
    }

    public Type getType() {
        return type;
    }

    public ReportOptions setType(Type type) {
        this.type = type;
        return this;
    }
}
