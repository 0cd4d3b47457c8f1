/*
 * Holds one term row as raw strings: order, the codelist it belongs to, a display term and a
 * recommended term, all null until set. Order is not parsed here; ParsedObject.ORDER_COMPARATOR
 * can sort such strings numerically, with unparsable ones last.
 */
package net.sollatro.define.parsers.excel.models;

/**
 * A parsed term with its order, codelist, display term and recommended term.
 */
public class ParsedTerm extends ParsedObject {

  private String order;
  private String codelist;
  private String displayTerm;
  private String recommendedTerm;

  public String getOrder() {
    return order;
  }

  public void setOrder(String order) {
    this.order = order;
  }

  public String getCodelist() {
    return codelist;
  }

  public void setCodelist(String codelist) {
    this.codelist = codelist;
  }

  public String getDisplayTerm() {
    return displayTerm;
  }

  public void setDisplayTerm(String displayTerm) {
    this.displayTerm = displayTerm;
  }

  public String getRecommendedTerm() {
    return recommendedTerm;
  }

  public void setRecommendedTerm(String recommendedTerm) {
    this.recommendedTerm = recommendedTerm;
  }

}
