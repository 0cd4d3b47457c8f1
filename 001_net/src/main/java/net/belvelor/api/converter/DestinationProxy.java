/*
 * Builds a destination object for one dataset and wraps it in an invocation handler. Calls on a
 * proxy interface are forwarded to that object by method name. The nested Builder picks a
 * destination class under the org.ixrovo.dataconverter package by FileType, loads it through
 * Libs.LOADERS, calls its setName, and pairs it with the file path the output will be written to.
 * For DATASET_XML it first asks a static ArgumentParser for item-group and item definition maps
 * from the define document, which supply the constructor arguments. Record writes resolve the
 * target method once and replay that resolved call for later records.
 */
package net.belvelor.api.converter;

import com.google.common.base.Preconditions;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import net.belvelor.api.model.DefineDocument;
import net.belvelor.core.model.FileType;
import net.belvelor.core.proxy.MethodDesriptor;
import net.belvelor.core.proxy.ObjectBuilder;
import net.belvelor.core.proxy.ProxyCallerInterface;
import net.belvelor.core.proxy.ProxyUtils;
import net.belvelor.utils.Libs;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Handles calls on a dynamic proxy by matching the invoked method's name and forwarding the call
 * to the wrapped destination object.
 */
public class DestinationProxy implements InvocationHandler {

    private final ProxyCallerInterface destination;
    private final File destinationFile;
    /**
     * Prepared once per instance so every record write targets the writeRecord overload whose
     * parameter is the DataRecord class from Libs.LOADERS, called with that class loader pushed.
     */
    private final MethodDesriptor writeRecord;
    /**
     * Empty until the first writeRecord call, then holds that call's Result so later writes can
     * rerun it instead of resolving the method again.
     */
    private AtomicReference<MethodDesriptor.Result> cacheResult = new AtomicReference<>();

    public DestinationProxy(ProxyCallerInterface destination, File destinationFile) {
        this.destination = destination;
        this.destinationFile = destinationFile;
        this.writeRecord = MethodDesriptor.builder()
                .setName("writeRecord")
                .setPushClassLoader(true)
                .setSignature(ObjectBuilder.from(destination)
                        .setClassName("org.ixrovo.validator.data.DataRecord")
                        .loadClass(Libs.LOADERS))
                .build();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Each setter forwards only its first argument and returns null, as for a void method.
        if (ProxyUtils.isMethod(method, "setName")) {
            destination.call("setName", args[0]);
            return null;
        }
        if (ProxyUtils.isMethod(method, "setLabel")) {
            destination.call("setLabel", args[0]);
            return null;
        }
        if (ProxyUtils.isMethod(method, "setVariable")) {
            destination.call("setVariable", args[0]);
            return null;
        }
        if (ProxyUtils.isMethod(method, "setPath")) {
            destination.call("setPath", args[0]);
            return null;
        }
        if (ProxyUtils.isMethod(method, "writeRecord")) {
            // The first write performs the full descriptor call and stores its Result through
            // compareAndSet, so only one Result is ever kept; the value returned is that first
            // write's boolean outcome.
            if (cacheResult.get() == null && cacheResult.compareAndSet(null, destination.call(writeRecord, args[0]))){
                return cacheResult.get().asBool();
            }
            // Later writes, and a first write whose compareAndSet lost, rerun the stored Result
            // with the record unwrapped from any proxy.
            return cacheResult.get().rerun(ProxyUtils.unwrapObjects(args[0])).asBool();
        }
        if (ProxyUtils.isMethod(method, "isTruncated")) {
            return destination.call("isTruncated").asBool();
        }
        if (ProxyUtils.isMethod(method, "close")) {
            destination.call("close");
            return null;
        }
        // Any method name not matched above is not forwarded and returns null.
        return null;
    }

    public File getDestinationFile() {
        return destinationFile;
    }

    public static class Builder {

        private FileType type;
        private File output;
        private String name;
        private DefineDocument defineDocument;

        private Builder() {
        }

        public Builder setType(FileType type) {
            this.type = type;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDefineDocument(DefineDocument defineDocument) {
            this.defineDocument = defineDocument;
            return this;
        }

        public Builder setOutput(File output) {
            this.output = output;
            return this;
        }

        /**
         * Type, output and name are required for every type, while defineDocument is checked only
         * in the DATASET_XML branch; a null argument makes Preconditions throw
         * NullPointerException with the given message.
         */
        public DestinationProxy build(ObjectBuilder from) {
            Preconditions.checkNotNull(type, "Failed to build destination. Type cannot be null");
            Preconditions.checkNotNull(output, "Failed to build destination. Output file cannot be null");
            Preconditions.checkNotNull(name, "Failed to build destination. Source name cannot be null");
            File destinationFile;
            ProxyCallerInterface target;
            // Class names given below are relative to this package, e.g.
            // destinations.CSVDestinationFormat.
            ObjectBuilder builder = ObjectBuilder.from(from).setPackageName("org.ixrovo.dataconverter");
            switch (type) {
                case DATASET_XML:
                    Preconditions.checkNotNull(defineDocument, "Failed to build DATASET_XML destination. Define XML document cannot be null");
                    try {
                        // Marked static so the ArgumentParser calls that follow are made on the
                        // class rather than on an instance.
                        ProxyCallerInterface argParser = ObjectBuilder.from(builder).setClassName("ArgumentParser").setStaticObject(true).build(Libs.LOADERS);
                        ProxyCallerInterface itemGroupDefs = argParser.call(MethodDesriptor.builder()
                                .setName("getItemGroupDefs")
                                .setParams(defineDocument.getXmlDocument())
                                .setSignature(Document.class)
                                .build()).asProxy();

                        ProxyCallerInterface itemGroupDefMap = argParser.call(MethodDesriptor.builder()
                                .setName("getItemGroupDefMap")
                                .setParams(itemGroupDefs)
                                .setSignature(NodeList.class)
                                .build()).asProxy();

                        ProxyCallerInterface itemDefMap = argParser.call(MethodDesriptor.builder()
                                .setName("getItemDefMap")
                                .setParams(defineDocument.getXmlDocument(), itemGroupDefs)
                                .setSignature(Document.class, NodeList.class)
                                .build()).asProxy();

                        // The dataset name is upper-cased for both map lookups, so a name of "dm"
                        // is looked up as "DM"; a blank or missing id ends the build with
                        // DatasetXMLException.
                        String itemGroupId = callGet(itemGroupDefMap, name.toUpperCase()).asString();
                        if (StringUtils.isBlank(itemGroupId))
                            throw new DatasetXMLException(String.format("\"%s\" was not present in your define.xml. Try validating your define.xml against your datasets using the Validator.", name.toUpperCase()));
                        target = builder.setClassName("destinations.XMLDestinationFormat")
                                .setPushClassloader(true)
                                .setParams(
                                        Preconditions.checkNotNull(ProxyUtils.newProxy(defineDocument.getXmlDocument(), Document.class), "Define XML document must be provided"),
                                        output.getAbsolutePath(),
                                        ProxyUtils.newProxy(defineDocument.getVersion().contains("2"), boolean.class),
                                        itemGroupId, callGet(itemDefMap, name.toUpperCase())
                                )
                                .build(Libs.LOADERS);

                    } catch (DatasetXMLException xmlEx) {
                        // Rethrown unchanged so the user-facing message survives, while any other
                        // failure in this branch is wrapped in a RuntimeException.
                        throw xmlEx;
                    } catch (Exception e) {
                        throw new RuntimeException("Failed to create dataset XML destination.", e);
                    }
                    // The file sits inside the output directory and keeps the name's original
                    // case, e.g. output "/out" and name "dm" give "/out/dm.xml".
                    destinationFile = new File(output, name + ".xml");
                    break;

                case EXCEL:
                    target = builder.setClassName("destinations.ExcelDestinationFormat")
                            .setParams(output.getAbsolutePath())
                            .build(Libs.LOADERS);
                    destinationFile = new File(output, name + ".xlsx");
                    break;

                case CSV:
                    target = builder.setClassName("destinations.CSVDestinationFormat")
                            .setParams(output.getAbsolutePath())
                            .build(Libs.LOADERS);
                    destinationFile = new File(output, name + ".csv");
                    break;

                default:
                    // Reached for any FileType without a branch above.
                    throw new RuntimeException(new StringBuilder().append("Failed to create destination format. Type ").append(type).append(" is unknown").toString());
            }

            // The name is set on the destination before wrapping, so callers get an already-named
            // destination.
            target.call("setName", name);
            return new DestinationProxy(target, destinationFile);
        }
    }

    /**
     * Invokes get(Object) on a reflected map proxy and returns the raw Result, which the caller
     * reads as a string or passes on as a constructor argument.
     */
    private static MethodDesriptor.Result callGet(ProxyCallerInterface map, String key) {
        return map.call(MethodDesriptor.builder()
                .setName("get")
                .setParams(key)
                .setSignature(Object.class)
                .build());
    }

    /**
     * Package-private, so only code in this package can start a Builder.
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * Unchecked, so it passes through build without being declared, and is kept apart from the
     * generic RuntimeException wrapping in the DATASET_XML branch.
     */
    public static class DatasetXMLException extends RuntimeException {
        DatasetXMLException(String msg) {
            super(msg);
        }
    }

}
