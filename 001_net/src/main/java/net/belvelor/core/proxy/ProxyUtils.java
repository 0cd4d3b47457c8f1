/*
 * Wraps values as ProxyCallerInterface through Caller and holds the matching and unwrapping rules
 * used when objects are built and called. A wrapped argument counts as its declared type for
 * matching and is passed as its inner object. Also makes VersionInfo values and their bucket
 * paths.
 */
package net.belvelor.core.proxy;

import java.io.File;
import java.lang.reflect.Method;

import org.apache.commons.lang3.ClassUtils;

/**
 * Helpers for calling objects through {@link ProxyCallerInterface}.
 */
public final class ProxyUtils {

    private ProxyUtils() {
    }

    public static boolean isMethod(Method method, String name) {
        // A null method never matches, and names compare case-sensitively.
        return method != null && method.getName().equals(name);
    }

    /**
     * Wraps a value with the type it is to be passed as.
     */
    public static ProxyCallerInterface newProxy(Object value, Class<?> type) {
        return new Caller(value, type);
    }

    /**
     * @return the value itself for a wrapped value, each element unwrapped for an array
     */
    public static Object unwrapObjects(Object value) {
        // Only a ProxyCallerInterface is unwrapped. Any other value, null included, comes back
        // unchanged, and an array typed as Object is not walked.
        if (value instanceof ProxyCallerInterface) {
            return ((ProxyCallerInterface) value).getObject();
        }
        return value;
    }

    static Object[] unwrapObjects(Object[] values) {
        // A new array is returned, so the caller's params stay wrapped for later matching.
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = unwrapObjects(values[i]);
        }
        return result;
    }

    /**
     * @return the declared type of each argument: a wrapped value's type, else the value's class
     */
    static Class<?>[] typesOf(Object[] values) {
        Class<?>[] types = new Class<?>[values.length];
        for (int i = 0; i < values.length; i++) {
            // Using myClass makes a proxy match its declared type rather than its runtime class. A
            // null value yields a null type, which accepts lets fill any reference parameter.
            types[i] = values[i] instanceof ProxyCallerInterface ? ((ProxyCallerInterface) values[i]).myClass()
                    : values[i] == null ? null : values[i].getClass();
        }
        return types;
    }

    static boolean accepts(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        Class<?>[] types = typesOf(args);
        for (int i = 0; i < parameters.length; i++) {
            // Example: args (5, null) fit parameters (int, String), since Integer unboxes to int
            // with autoboxing on and null fits a reference. They do not fit (int, long), because
            // null cannot fill a primitive.
            if (types[i] == null ? parameters[i].isPrimitive() : !ClassUtils.isAssignable(types[i], parameters[i], true)) {
                return false;
            }
        }
        return true;
    }

    static RuntimeException propagate(Throwable e) {
        // The cause is handed back for the caller to throw, not thrown here.
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        if (e instanceof Error) {
            // Errors are thrown at once, so the caller's throw statement is reached only for
            // exceptions.
            throw (Error) e;
        }
        // Checked exceptions, and a null cause, come back wrapped.
        return new IllegalStateException(e);
    }

    /**
     * Where a versioned folder of a root lies in the bucket and on disk.
     */
    public static VersionInfo newVersionInfo(String root, String version, File engineFolder) {
        return new VersionInfo(root, version, engineFolder);
    }

    /**
     * @return bucket path of the version's folder, "root/version/"
     */
    public static String getS3Path(VersionInfo info) {
        // Example: root "engines" and version "2204.0" give "engines/2204.0/"; the result always
        // ends in a slash.
        return info.root + "/" + info.version + "/";
    }

    public static final class VersionInfo {
        private final String root;
        private final String version;
        private final File engineFolder;

        private VersionInfo(String root, String version, File engineFolder) {
            this.root = root;
            this.version = version;
            this.engineFolder = engineFolder;
        }
    }

    static final class Caller implements ProxyCallerInterface {
        private final Object object;
        private final Class<?> type;

        Caller(Object object, Class<?> type) {
            this.object = object;
            this.type = type;
        }

        @Override
        public MethodDesriptor.Result call(String name, Object... args) {
            // The descriptor carries the args, and calling the other overload with none makes it
            // use them.
            return call(MethodDesriptor.builder().setName(name).setParams(args).build());
        }

        @Override
        public MethodDesriptor.Result call(MethodDesriptor method, Object... args) {
            // An empty args array falls back to the descriptor's params, so an explicit call with
            // no arguments cannot override a descriptor that has some.
            Object[] params = args.length == 0 ? method.getParams() : args;
            // The method is resolved against the declared type with the chosen params. For a
            // static object the instance passed is null.
            return MethodDesriptor.Result.invoke(object, method.resolve(type, params), method.isPushClassLoader(), params);
        }

        @Override
        public Class<?> myClass() {
            return type;
        }

        @Override
        public Object getObject() {
            return object;
        }
    }
}
