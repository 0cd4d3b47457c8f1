package net.sollatro.define.parsers.excel.models;

/** A parsed spec row for an event of a form; only listed by ParsedSpec. */
public class ParsedEvent extends ParsedObject {
}
