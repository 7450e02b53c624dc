/*
 * Immutable pair of strings, value and attribute, set once in the constructor; null inputs are
 * kept as given.
 */
package org.talrevia.genapi;

/**
 * One property of a node as returned by INode.getProperty: its value and its attribute.
 */
public class NodeProperty {

  private final String value;

  private final String attribute;

  public NodeProperty(String value, String attribute) {
    this.value = value;
    this.attribute = attribute;
  }

  public String getValue() {
    return value;
  }

  public String getAttribute() {
    return attribute;
  }

}
