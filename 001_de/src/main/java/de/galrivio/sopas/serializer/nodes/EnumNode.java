/*
 * Holds one choice from the enumeration in its choice attributes, starting at the attributes'
 * default. setValue accepts only DAChoice objects and hands them to setChoice. setChoice stores
 * the enumeration's own choice for that number after checking the label, then fires valueChanged.
 * setChoiceValue selects by number alone.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.apiimpl.DAChoice;

final class EnumNode extends NodeAdapter {

  private final IDAChoiceAttributes m_attributes;
  private IDAChoice m_value;


  /**
   * Constructor for root.
   */
  EnumNode(IDAChoiceAttributes attributes) {
    m_attributes = attributes;
    m_value = m_attributes.getDefaultValue();
  }


  /**
   * Constructor for child.
   */
  EnumNode(IDAChoiceAttributes attributes, IInternalNode parent, String name) {
    super(parent, name);
    m_attributes = attributes;
    m_value = m_attributes.getDefaultValue();
  }


  /**
   * @overriden
   */
  public boolean isBasicType() {
    return true;
  }


  /**
   * @overriden
   */
  public boolean isChoice() {
    return true;
  }


  /**
   * @overriden
   */
  public IDAChoice getChoice() throws DAInvalidTypeException {
    return m_value;
  }


  /**
   * @overriden
   */
  public Object getValue() throws DAInvalidTypeException {
    return getChoice();
  }


  /**
   * @overriden
   */
  public void setChoice(IDAChoice value) throws DAInvalidTypeException, DAInvalidValueException {
    IDAChoice l_internalChoice = m_attributes.getEnum().getChoice(value.getValue());
    // A choice is accepted only when the enumeration has an entry for its number and that entry
    // carries the same label. For example, a choice 2 whose label differs from the enumeration's
    // entry 2 is rejected, and the old value stays.
    if ((l_internalChoice == null) || (l_internalChoice.getValue() != value.getValue()) || !l_internalChoice.getLabel().equals(value.getLabel())) {
      throw new DAInvalidValueException("Value not in range");
    }
    else {
        // The enumeration's own instance is kept, not the caller's object.
        m_value = l_internalChoice;
    }
    getListenerSupport().valueChanged(this);
  }


  /**
   * @overriden
   */
  public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException {
    checkType(DAChoice.class, value);
    setChoice((DAChoice)value);
  }


  /**
   * Choice value access.
   */
  int getChoiceValue() {
    return m_value.getValue();
  }

  void setChoiceValue(int value) throws DAInvalidValueException {
    // Looks up by number only, checks no label and, unlike setChoice, fires no valueChanged event.
    IDAChoice l_newValue = m_attributes.getEnum().getChoice(value);
    if(l_newValue == null) {
      throw new DAInvalidValueException("Value not in range");
    }
    m_value = l_newValue;
  }


  /**
   * @overriden
   */
  public IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException {
    return m_attributes;
  }

}
