package de.galrivio.sopas.framework.frontend.devicepage.util;

import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

/**
 * EditElementResizer unites resize-operations for EditElements.  
 *
 */

public class EditElementResizer
{
  /**
   * The single shared instance, created on first call to getResizer; every caller shares one width
   * map.
   */
  private static EditElementResizer ms_editElementResizer;

  /**
   * Maps a group key (parent container plus grid column, or element class when there are no
   * constraints) to the widest label width seen so far in that group.
   */
  private Map<HashCodeObject, Integer> m_compareMap = new HashMap<HashCodeObject, Integer>();

  /**
   * private constructor
   */
  private EditElementResizer()
  {}

  /**
   * return a reference of resizer
   * 
   * @return the shared resizer instance
   */
  public static EditElementResizer getResizer()
  {
    if (ms_editElementResizer == null)
    { // new object if it doesn't exist
      ms_editElementResizer = new EditElementResizer();
    }
    return ms_editElementResizer;
  }

  /**
   * resize the component of the EditElement.
   * 
   * 
   * @param editElement
   */
  public void resize(ETEditElement editElement)
  {
    // Only elements whose first child is a JLabel take part. For example, if the group holds 80
    // and this label wants 120, matching siblings become 120 wide and 120 is stored. If this label
    // wants 60, it is widened to 80 and 80 stays.
    Container l_parent = editElement.getParent();
    HashCodeObject l_hashObject = new HashCodeObject(l_parent, editElement);
    Component l_firstComponent = editElement.getComponent(0);
    if (l_firstComponent instanceof JLabel)
    {
      // get the have to resize menuentries with hashcode
      Integer l_maxWidth = m_compareMap.get(l_hashObject);
      if (l_maxWidth != null)
      {
        if (l_maxWidth.intValue() < l_firstComponent.getPreferredSize().width)
        {
          l_maxWidth = new Integer(l_firstComponent.getPreferredSize().width);
          // resize loop
          Component[] l_components = l_parent.getComponents();

          for (int i = 0; i < l_components.length; i++)
          {
            Component l_component = l_components[i];
            if (l_component instanceof ETEditElement)
            {
              ETEditElement l_editElement = (ETEditElement) l_component;
              HashCodeObject l_hashCodetmp = new HashCodeObject(l_parent, l_editElement);
              // Siblings are matched by hash code alone, not by equals.
              if (l_hashObject.hashCode() == l_hashCodetmp.hashCode())
              {
                // resize
                Component l_compTmp = l_editElement.getComponent(0);
                // Every matching label gets the triggering label's height together with the new
                // width.
                l_compTmp.setPreferredSize(new Dimension(l_maxWidth.intValue(),
                      l_firstComponent.getPreferredSize().height));
              }
            }
          }

        }
        else
        { // resize without the highest floor
          l_firstComponent.setPreferredSize(new Dimension(l_maxWidth.intValue(),
                l_firstComponent.getPreferredSize().height));
        }
      }
      else
      { // create new Integer for comparing
        // The first element of a group only records its width; nothing is resized yet.
        l_maxWidth = new Integer(l_firstComponent.getPreferredSize().width);
      }
      // put the new Integer returning the highest floor
      m_compareMap.put(l_hashObject, l_maxWidth);
    }
  }

  /**
   * remove the component from the resizer.
   * 
   * 
   * @param editElement
   *          of the component
   * @return true if the remove was successful.
   */
  public boolean remove(ETEditElement editElement)
  {
    // The element must still have a parent, because the key's hash code uses the parent's hash
    // code. Removing drops the stored width for the whole group, not just for this element.
    Container l_parent = editElement.getParent();
    HashCodeObject l_hashObject = new HashCodeObject(l_parent, editElement);
    // remove if it exist
    if (m_compareMap.remove(l_hashObject) == null)
    {
      return false;
    }
    return true;
  }

  /**
   * Inner class for hash key in the map are unique for every EditElement.
   * 
   */
  public static class HashCodeObject
  {
    /**
     * Read from the element's arguments under "KEY_GRIDBAGCONSTRAINTS"; it may be null, and equals
     * and hashCode branch on that.
     */
    private GridBagConstraints m_constraints;

    private final Container m_deviceGroup;

    private final ETEditElement m_editElement;

    /**
     * Standard constructor, create a HashCodeObject from the Container and the EditElement.
     * 
     * 
     * @param deviceGroup
     * @param editElement
     */
    HashCodeObject(Container deviceGroup, ETEditElement editElement)
    {
      m_deviceGroup = deviceGroup;
      m_editElement = editElement;
      INamedValues l_args = m_editElement.getArguments();
      m_constraints = (GridBagConstraints) l_args.getValue("KEY_GRIDBAGCONSTRAINTS");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object)
    {
      if (object == this)
      {
        return true;
      }
      if (object instanceof HashCodeObject)
      {
        HashCodeObject l_hashObject = (HashCodeObject) object;
        // Keys are equal when only one side has constraints never; when neither does, if the
        // parents' hash codes and element classes match; when both do, if the parents' hash codes
        // and gridx match.
        if ((this.m_constraints == null && l_hashObject.m_constraints != null)
              || (this.m_constraints != null && l_hashObject.m_constraints == null))
        {
          return false;
        }
        else if (this.m_constraints == null)
        {
          if (l_hashObject.m_deviceGroup.hashCode() == this.m_deviceGroup.hashCode()
                && l_hashObject.m_editElement.getClass() == this.m_editElement.getClass())
          {
            return true;
          }
          return false;
        }
        if (l_hashObject.m_deviceGroup.hashCode() == this.m_deviceGroup.hashCode()
              && this.m_constraints.gridx == l_hashObject.m_constraints.gridx)
        {
          return true;
        }
      }
      return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
      // Mixes the parent's hash with each character of the element's class name when there are no
      // constraints, or with gridx when constraints exist.
      int l_iResult = 31;
      l_iResult = 19 * l_iResult + m_deviceGroup.hashCode();
      if (m_constraints == null)
      {
        char[] l_editElementName = m_editElement.getClass().getName().toCharArray();
        for (int i = 0; i < l_editElementName.length; i++)
        {
          l_iResult = 19 * l_iResult + l_editElementName[i];
        }
      }
      else
      {
        l_iResult = 19 * l_iResult + m_constraints.gridx;
      }
      return l_iResult;
    }
  }
}
