/*
 * Plain holder for one schedule row linking an event to a form. Order and mandatory stay as raw
 * cell text, every field is null until set, and reading them is left to callers.
 */
package net.sollatro.define.parsers.excel.models;

/** An entry of the schedule of activities linking an event to a form. */
public class ParsedScheduleOfActivities extends ParsedObject {

  private String order;
  private String event;
  private String form;
  private String mandatory;

  public String getOrder() {
    return order;
  }

  public void setOrder(String order) {
    this.order = order;
  }

  public String getEvent() {
    return event;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public String getForm() {
    return form;
  }

  public void setForm(String form) {
    this.form = form;
  }

  public String getMandatory() {
    return mandatory;
  }

  public void setMandatory(String mandatory) {
    this.mandatory = mandatory;
  }

}
