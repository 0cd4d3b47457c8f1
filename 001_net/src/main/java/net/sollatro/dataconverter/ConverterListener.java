/*
 * Callbacks a conversion uses to report start, progress and stop.
 */
package net.sollatro.dataconverter;

public interface ConverterListener {
	void converterProgressUpdated(ConverterEvent event);
	void converterStarted(ConverterEvent event);
	void converterStopped(ConverterEvent event);
}
