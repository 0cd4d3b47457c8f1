/*
 * Mirrors the request types, one per job, and adds ERROR for a failed run.
 */
package net.sollatro.oce.model.response;

/**
 * What a response reports: the job that ran, or an error.
 */
public enum ResponseType {
	VALIDATE,
	CONVERT,
	GENERATE_DEFINE,
	CREATE_SPEC,
	IMPORT_SPEC,
	LIST_CONFIGURATION,
	DOWNLOAD_CONFIGURATION,
	ERROR
}
