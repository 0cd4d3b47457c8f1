/*
 * Builds a ProxyCallerInterface around a class it loads by name. loadClass tries the class loader
 * taken from an existing proxy first, then each artifact loader in list order. build then picks
 * the first public constructor that takes the params and wraps the new instance through
 * ProxyUtils. For a static object it wraps the class alone. All settings are chained through the
 * setters before build is called.
 */
package net.belvelor.core.proxy;

import com.typesafe.config.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.belvelor.core.utils.jar.ArtifactLoader;

/**
 * Creates objects of classes that an engine library holds, looked up through the class loaders the
 * artifact loaders give (in their order), and hands them back as {@link ProxyCallerInterface}.
 */
public final class ObjectBuilder {
    private static final AtomicReference<Config> CONFIG = new AtomicReference<>();
    private static final AtomicBoolean HAS_SERVICE = new AtomicBoolean();

    /**
     * Tried before any artifact loader. It is null when the builder was not made from a proxy.
     */
    private ClassLoader classLoader;
    private String packageName;
    private String className;
    private boolean staticObject;
    private boolean pushClassloader;
    /**
     * A builder without setParams therefore matches a public no-argument constructor. accepts
     * reads the array's length, so it must not be set to null.
     */
    private Object[] params = new Object[0];

    private ObjectBuilder() {
    }

    public static void setConfig(Config config) {
        CONFIG.set(config);
    }

    public static void setHasService(boolean hasService) {
        HAS_SERVICE.set(hasService);
    }

    /**
     * A builder that looks classes up first where the given object's class came from.
     */
    public static ObjectBuilder from(ProxyCallerInterface object) {
        ObjectBuilder builder = new ObjectBuilder();
        // A null proxy, or one whose myClass is null, leaves no preferred loader, and loadClass
        // goes straight to the artifact loaders.
        builder.classLoader = object == null || object.myClass() == null ? null : object.myClass().getClassLoader();
        return builder;
    }

    /**
     * A copy of another builder.
     */
    public static ObjectBuilder from(ObjectBuilder other) {
        ObjectBuilder builder = new ObjectBuilder();
        if (other != null) {
            builder.classLoader = other.classLoader;
            builder.packageName = other.packageName;
            builder.className = other.className;
            builder.staticObject = other.staticObject;
            builder.pushClassloader = other.pushClassloader;
            // The array is shared, not copied: changing its elements affects both builders, while
            // setParams on either one replaces only its own reference.
            builder.params = other.params;
        }
        return builder;
    }

    public ObjectBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /**
     * @param className class name, relative to the package name when one is set
     */
    public ObjectBuilder setClassName(String className) {
        this.className = className;
        return this;
    }

    public ObjectBuilder setStaticObject(boolean staticObject) {
        this.staticObject = staticObject;
        return this;
    }

    public ObjectBuilder setPushClassloader(boolean pushClassloader) {
        this.pushClassloader = pushClassloader;
        return this;
    }

    public ObjectBuilder setParams(Object... params) {
        this.params = params;
        return this;
    }

    public Class<?> loadClass(List<ArtifactLoader> loaders) {
        // Example: package "a.b" and class "C" give "a.b.C"; without a package the class name is
        // used whole.
        String name = packageName == null ? className : packageName + "." + className;
        if (classLoader != null) {
            try {
                // Passing true runs the class's static initializers on first load. A
                // ClassNotFoundException here only moves the search on to the loaders.
                return Class.forName(name, true, classLoader);
            } catch (ClassNotFoundException e) {
                // try the loaders
            }
        }
        for (ArtifactLoader loader : loaders) {
            // No artifact is named here: loaders that fetch one give nothing, the application's own
            // loader gives its classes.
            ClassLoader candidate = loader.load(null);
            if (candidate != null) {
                try {
                    return Class.forName(name, true, candidate);
                } catch (ClassNotFoundException e) {
                    // try the next loader
                }
            }
        }
        // Also reached when the list is empty and no preferred loader found the class.
        throw new IllegalStateException("Class not found: " + name);
    }

    /**
     * Creates the object with the constructor whose parameters take the params (for a static object,
     * nothing is created and the class's static methods are called).
     */
    public ProxyCallerInterface build(List<ArtifactLoader> loaders) {
        Class<?> type = loadClass(loaders);
        // A static object skips constructor matching and the context loader swap. Its proxy holds
        // no instance, so calls can reach static methods only.
        if (staticObject) {
            return ProxyUtils.newProxy(null, type);
        }
        Thread thread = Thread.currentThread();
        // Saved even when pushClassloader is off, so the finally block restores the same loader
        // either way.
        ClassLoader previous = thread.getContextClassLoader();
        if (pushClassloader) {
            // Code run by the constructor that asks the thread's context loader then sees the
            // loader the class came from.
            thread.setContextClassLoader(type.getClassLoader());
        }
        try {
            // getConstructors lists only public constructors, in no guaranteed order, so when
            // several match, which one is chosen is not fixed.
            for (Constructor<?> constructor : type.getConstructors()) {
                if (ProxyUtils.accepts(constructor.getParameterTypes(), params)) {
                    // Wrapped arguments are matched by their declared type but passed as their
                    // inner objects.
                    return ProxyUtils.newProxy(constructor.newInstance(ProxyUtils.unwrapObjects(params)), type);
                }
            }
            throw new IllegalStateException("No constructor of " + type.getName() + " takes the parameters");
        } catch (InvocationTargetException e) {
            // This is the constructor's own exception. A RuntimeException is rethrown as is, an
            // Error is thrown from inside propagate, and a checked exception comes back wrapped in
            // IllegalStateException.
            throw ProxyUtils.propagate(e.getCause());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs on success and on every throw, including the no-constructor case, so the thread
            // never keeps the swapped loader.
            thread.setContextClassLoader(previous);
        }
    }
}
