/*
 * Invokes a converter's static convert method through proxy objects whose classes are resolved by
 * name from Libs.LOADERS, passing a data source and a destination format.
 */
package net.belvelor.api.converter;

import net.belvelor.core.proxy.MethodDesriptor;
import net.belvelor.core.proxy.ObjectBuilder;
import net.belvelor.core.proxy.ProxyCallerInterface;
import net.belvelor.utils.Libs;

public class ConverterProxy {

    public static void convert(ProxyCallerInterface dataSource, ProxyCallerInterface destinationFormat) {
        ProxyCallerInterface converter =
            ObjectBuilder.from(destinationFormat)
                .setClassName("org.ixrovo.dataconverter.Converter")
                .build(Libs.LOADERS);
        // The signature pairs the data source class, loaded by name through the same loaders, with
        // the destination format's own class, so the call resolves against those exact parameter
        // types.
        converter.call(
            MethodDesriptor.builder()
                .setName("convert")
                .setStatic(true)
                .setParams(dataSource, destinationFormat)
                .setSignature(
                    ObjectBuilder.from(dataSource)
                        .setClassName("org.ixrovo.validator.data.DataSource")
                        .loadClass(Libs.LOADERS),
                    destinationFormat.myClass())
                .build());
    }
}
