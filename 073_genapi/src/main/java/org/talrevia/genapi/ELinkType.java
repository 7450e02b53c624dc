/*
 * Two-way mapping between native link-kind codes 0 to 6 and constants; swigValue gives the int a
 * native call takes.
 */
package org.talrevia.genapi;

/**
 * Kind of node link followed by INode.getChildren.
 * The values are those of the native GenApi enum; swigToEnum maps a value the native
 * library returns to its constant.
 */
public enum ELinkType {
  ParentNodes(0),
  ReadingChildren(1),
  WritingChildren(2),
  InvalidatingChildren(3),
  DependingNodes(4),
  TerminalNodes(5),
  ValueChangingChildren(6);

  public final int swigValue() {
    return swigValue;
  }

  public static ELinkType swigToEnum(int swigValue) {
    ELinkType[] swigValues = ELinkType.class.getEnumConstants();
    // Codes match ordinals, so 3 returns InvalidatingChildren directly; only codes outside 0 to 6
    // reach the loop, which then fails and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ELinkType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ELinkType.class + " with value " + swigValue);
  }

  private ELinkType(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}
