/*
 * Collects reference data strings in insertion order and keeps duplicates. getData returns the
 * live list, so callers see later additions and can change it.
 */
package net.sollatro.define.parsers.excel.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Collection of reference data. */
public class ParsedReferenceData extends ParsedObject {

  private final List<String> data = new ArrayList<>();

  public void add(String data) {
    this.data.add(data);
  }

  public void addAll(Collection<String> data) {
    this.data.addAll(data);
  }

  public List<String> getData() {
    return data;
  }

}
