package net.sollatro.define.parsers.excel.models;

/** A parsed spec row for a question of a form; only listed by ParsedSpec. */
public class ParsedQuestion extends ParsedObject {
}
