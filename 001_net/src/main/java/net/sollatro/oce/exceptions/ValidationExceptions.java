/*
 * Kinds carried by CLIException; BootstrapCli prints only the message, not the kind.
 */
package net.sollatro.oce.exceptions;

/**
 * The kinds of invalid input the CLI reports.
 */
public enum ValidationExceptions {
	INVALID_OPTION,
	INVALID_ENCODING,
	INVALID_DEFINE_VERSION,
	INVALID_SOURCE,
	MISSING_SOURCE
}
