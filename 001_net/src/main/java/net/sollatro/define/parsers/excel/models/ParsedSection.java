package net.sollatro.define.parsers.excel.models;

/** A parsed spec row for a section of a form; only listed by ParsedSpec. */
public class ParsedSection extends ParsedObject {
}
