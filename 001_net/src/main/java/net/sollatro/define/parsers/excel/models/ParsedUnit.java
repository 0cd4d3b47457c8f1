package net.sollatro.define.parsers.excel.models;

/** A parsed spec row for a unit of a form; only listed by ParsedSpec. */
public class ParsedUnit extends ParsedObject {
}
