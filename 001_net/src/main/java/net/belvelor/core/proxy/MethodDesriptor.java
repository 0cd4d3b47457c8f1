/*
 * Describes a reflective call; resolve turns it into a public Method of a given class and
 * Result.invoke performs the call, optionally under the method's class loader. The Result keeps
 * target, method and loader choice so rerun repeats the call with other arguments without a new
 * lookup, and reads the returned value as boolean, string or ProxyCallerInterface.
 */
package net.belvelor.core.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A method to call on a {@link ProxyCallerInterface}: its name, argument values and, where overloads
 * must be told apart, its parameter types.
 */
public final class MethodDesriptor {
    private final String name;
    private final Object[] params;
    private final Class<?>[] signature;
    private final boolean isStatic;
    private final boolean pushClassLoader;

    private MethodDesriptor(Builder builder) {
        this.name = builder.name;
        // The array from the builder is kept, not copied, and getParams hands out that same array.
        this.params = builder.params;
        this.signature = builder.signature;
        this.isStatic = builder.isStatic;
        this.pushClassLoader = builder.pushClassLoader;
    }

    public Object[] getParams() {
        return params;
    }

    public boolean isPushClassLoader() {
        return pushClassLoader;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Finds the method on the class: by signature when one is given, else the first of that name whose
     * parameters take the arguments.
     */
    Method resolve(Class<?> type, Object[] args) {
        try {
            // With a signature the lookup is exact and the static flag is not checked; getMethod
            // and getMethods see only public methods, inherited ones included.
            if (signature != null) {
                return type.getMethod(name, signature);
            }
            // getMethods has no fixed order, so when several overloads accept the arguments, which
            // one is returned is not fixed unless a signature is given.
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && ProxyUtils.accepts(method.getParameterTypes(), args)
                        && (!isStatic || Modifier.isStatic(method.getModifiers()))) {
                    return method;
                }
            }
            // Thrown only to be caught below, so every failed lookup ends as IllegalStateException
            // wrapping NoSuchMethodException.
            throw new NoSuchMethodException(type.getName() + "." + name);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private String name;
        private Object[] params = new Object[0];
        private Class<?>[] signature;
        private boolean isStatic;
        private boolean pushClassLoader;

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setParams(Object... params) {
            this.params = params;
            return this;
        }

        public Builder setSignature(Class<?>... signature) {
            this.signature = signature;
            return this;
        }

        public Builder setStatic(boolean isStatic) {
            this.isStatic = isStatic;
            return this;
        }

        /**
         * Runs the call with the target's class loader as the thread's context class loader.
         */
        public Builder setPushClassLoader(boolean pushClassLoader) {
            this.pushClassLoader = pushClassLoader;
            return this;
        }

        public MethodDesriptor build() {
            return new MethodDesriptor(this);
        }
    }

    /**
     * What a call returned, with the means to make the same call again with other arguments.
     */
    public static final class Result {
        private final Object target;
        private final Method method;
        private final boolean pushClassLoader;
        private final Object value;

        Result(Object target, Method method, boolean pushClassLoader, Object value) {
            this.target = target;
            this.method = method;
            this.pushClassLoader = pushClassLoader;
            this.value = value;
        }

        static Result invoke(Object target, Method method, boolean pushClassLoader, Object[] args) {
            Thread thread = Thread.currentThread();
            // Saved even when nothing is pushed and restored in finally, so the thread's loader is
            // the same after the call whether it returns or throws.
            ClassLoader previous = thread.getContextClassLoader();
            if (pushClassLoader) {
                thread.setContextClassLoader(method.getDeclaringClass().getClassLoader());
            }
            try {
                return new Result(target, method, pushClassLoader, method.invoke(target, ProxyUtils.unwrapObjects(args)));
            } catch (InvocationTargetException e) {
                // The failure thrown inside the called method is passed to ProxyUtils.propagate
                // and whatever that returns is thrown, instead of the reflection wrapper.
                throw ProxyUtils.propagate(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                thread.setContextClassLoader(previous);
            }
        }

        /**
         * Reuses the already resolved method and target, so new arguments must fit that method's
         * parameters.
         */
        public Result rerun(Object... args) {
            return invoke(target, method, pushClassLoader, args);
        }

        public boolean asBool() {
            // Only a Boolean true gives true; null, a String "true" or any other value gives
            // false.
            return Boolean.TRUE.equals(value);
        }

        public String asString() {
            return value == null ? null : value.toString();
        }

        public ProxyCallerInterface asProxy() {
            return value == null ? null : ProxyUtils.newProxy(value, value.getClass());
        }
    }
}
