/*
 * Lists the jobs a request can ask the CLI to run.
 */
package net.sollatro.oce.model.request;

/**
 * The jobs the CLI runs.
 */
public enum RequestType {
	VALIDATE,
	CONVERT,
	GENERATE_DEFINE,
	CREATE_SPEC,
	IMPORT_SPEC,
	LIST_CONFIGURATION,
	DOWNLOAD_CONFIGURATION
}
