package net.sollatro.drawsome.cdisc.models.keys;

/**
 * This interface is intended to be used to signify that an object is a key.
 */
public interface ModelKey {}
