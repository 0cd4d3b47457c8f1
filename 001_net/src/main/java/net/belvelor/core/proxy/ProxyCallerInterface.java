package net.belvelor.core.proxy;

/**
 * An object of a class loaded through an engine library's class loader, called by method name.
 */
public interface ProxyCallerInterface {

    /**
     * Calls the method of that name whose parameters take the arguments.
     */
    MethodDesriptor.Result call(String name, Object... args);

    /**
     * Calls the described method, with the given arguments or, when none are given, the descriptor's.
     */
    MethodDesriptor.Result call(MethodDesriptor method, Object... args);

    /**
     * @return class of the object (for a static object, the class itself)
     */
    Class<?> myClass();

    /**
     * @return the object, null for a static object
     */
    Object getObject();
}
