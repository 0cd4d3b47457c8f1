/*
 * DefaultCliParameters.getSources compares a standard's family against these.
 */
package net.sollatro.oce.model;

/**
 * The CDISC standard families.
 */
public enum StandardFamily {
	SDTM,
	SEND,
	ADAM
}
