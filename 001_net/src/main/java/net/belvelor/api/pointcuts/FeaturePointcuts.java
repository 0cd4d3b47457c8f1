/*
 * Declares the AspectJ pointcuts that the aspects attach to; each is an empty method whose
 * annotation holds the match expression. A pointcut with args(...) binds the matched method's
 * arguments to its own parameters, so advice can receive them by name, as ValidatorSegment does
 * with validateExecution. The args list also narrows matching to methods with that number and
 * those types of arguments.
 */
package net.belvelor.api.pointcuts;

import com.google.common.base.Predicate;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;

import net.belvelor.api.model.Source;
import net.belvelor.api.validator.ValidatorMetrics;
import net.belvelor.api.validator.ValidatorOptions;
import net.belvelor.api.validator.ValidatorSource;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.ContextMessage;
import net.belvelor.core.model.FileType;
import net.belvelor.core.utils.jar.ArtifactInterface;
import net.sollatro.define.models.Study;
import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.ValidationResult;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class FeaturePointcuts {

    @Pointcut("execution(* net.belvelor.utils.Libs.loadLibMap())")
    public void loadLibMapPointcut() {}

    /**
     * Matches only single-argument send methods whose argument is a ContextMessage.
     */
    @Pointcut("execution(* net.belvelor.api.monitor.context.*.send(..)) && args(message)")
    public void contextMessage(
            ContextMessage message
    ) {}

    /**
     * Matches convert in any class of the converter package that takes four arguments of these
     * types.
     */
    @Pointcut("execution(* net.belvelor.api.converter.*.convert(..)) && args(source, dest, type, callback)")
    public void convertEvent(
            final Source source,
            final File dest,
            final FileType type,
            final EngineCallback callback
    ) {}

    /**
     * Shares its execution pattern with importSpec; the args list limits this one to the
     * six-argument form of generateSpec.
     */
    @Pointcut(value = "execution(* net.belvelor.api.define.*.generateSpec(..))" +
    " && args(files, config, study, resolvedCallback, encoding, defineXMLStandard)")
    public void generateSpec(
            Collection<File> files,
            File config,
            Study study,
            EngineCallback resolvedCallback,
            Charset encoding,
            String defineXMLStandard
    ) {}

    @Pointcut(value = "execution(* net.belvelor.api.define.*.generateDefine(..))" +
    " && args(spec, callback, version, sourceSystem, defineXMLStandard)")
    public void generateDefine(
            File spec,
            EngineCallback callback,
            String version,
            String sourceSystem,
            String defineXMLStandard
    ) {}

    /**
     * Matches generateSpec, but only overloads taking a file, a callback and a string.
     */
    @Pointcut("execution(* net.belvelor.api.define.*.generateSpec(..)) && args(spec, callback, defineXMLStandard)")
    public void importSpec(
            File spec,
            EngineCallback callback,
            String defineXMLStandard
    ) {}

    @Pointcut("execution(* net.belvelor.api.validator.*.validateDefine(..)) && args(source, options, callback)")
    public void defineValidator(ValidatorSource source, ValidatorOptions options, EngineCallback callback){}

    /**
     * Matches every generate-prefixed method in the define package plus validateDefine, with no
     * arguments bound, for advice that covers all define work.
     */
    @Pointcut("execution(* net.belvelor.api.define.*.generate* (..)) || execution(* net.belvelor.api.validator.*.validateDefine(..))")
    public void allDefineFeaturs() {}

    @Pointcut(value = "execution(* net.belvelor.api.validator.ValidatorUtils.generateReport(..)) && args(metrics, agency)")
    public void writeIqData(
            ValidatorMetrics metrics,
            String agency
    ) {}

    @Pointcut("execution(* net.belvelor.api.validator.ValidatorUtils.uploadMetrics(..)) && args(source)")
    public void uploadMetricsData(ValidatorSource source) {}

    @Pointcut("execution(* net.belvelor.utils.ClassLoaderUtils.loadLibs(..)) && args(lib, filter)")
    public void iqLibLoader(
            ArtifactInterface lib,
            Predicate<String> filter
    ) {}

    /**
     * Used by ValidatorSegment.postSegment; a validate method is advised only if it takes exactly
     * these three argument types.
     */
    @Pointcut("execution(* net.belvelor.api.validator.*.validate(..)) && args(source, options, callback)")
    public void validateExecution(
            ValidatorSource source,
            ValidatorOptions options,
            EngineCallback callback
    ) {}

    @Pointcut("execution(* net.belvelor.api.validator.*.toValidatorMetrics(..)) && args(source, validationResult, validatorOptions, options, metricsBuilder)")
    public void toValidatorMetricsPointcut(
        ValidatorSource source,
        ValidationResult validationResult,
        ValidatorOptions validatorOptions,
        ConfigOptions options,
        ValidatorMetrics.Builder metricsBuilder
    ){}

    /**
     * Matches build on the IQData builder, with no arguments bound.
     */
    @Pointcut("execution(* net.belvelor.api.iq.data.IQData.Builder.build())")
    public void iqDataBuildPointcut() {
    }
}
