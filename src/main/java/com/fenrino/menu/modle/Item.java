/*
 * Immutable holder for a row type, a JSON string and a view flag, each set once by the constructor
 * and read by getters.
 */
package com.fenrino.menu.modle;

public class Item {
  private int type;
  private String jobj;
  private boolean view;

  public Item(final int type, final String jobj, final boolean view) {

    this.type = type;
    this.jobj = jobj;
    this.view = view;
  }

  public int getType() {
    return this.type;
  }

  public String getJsonObject() {
    return this.jobj;
  }

  public Boolean getView() {
    return this.view;
  }

}
