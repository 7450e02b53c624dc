package de.galrivio.sopas.framework.frontend.interfaces;

import de.galrivio.sopas.framework.common.IDeviceObject;

import java.awt.Dimension;

/*
 * Every GUI component has got a name, a representation in xml and is placed within the instance tree under its viewParent.
 * The viewParent is either an null or a view.
 * Views and elementTypes can be added under a viewParent. The Elementarrangement is not specified here.
 *
 */
public interface IViewElement extends IArguments, IHelpProvider{

  /** tags for xml generation*/
  public static final String HEADER_OPEN_TAG = "<Header>";
  /**
   * Each close tag must repeat its open tag's element name exactly, or XML built from them will
   * not be well-formed.
   */
  public static final String HEADER_CLOSE_TAG = "</Header>";
  public static final String CAPTION_OPEN_TAG = "<Caption>";
  public static final String CAPTION_CLOSE_TAG = "</Caption>";
  public static final String DESCRIPTION_OPEN_TAG = "<Description>";
  public static final String DESCRIPTION_CLOSE_TAG = "</Description>";
  public static final String IMAGEHREF_OPEN_TAG = "<ImageHRef>";
  public static final String IMAGEHREF_CLOSE_TAG = "</ImageHRef>";
  public static final String PAGE_OPEN_TAG = "<Page>";
  public static final String PAGE_CLOSE_TAG = "</Page>";
  public static final String GROUP_OPEN_TAG = "<Group>";
  public static final String GROUP_CLOSE_TAG = "</Group>";
  /**
   * The element name is EditElementContrib, not the EDITELEM in the constant name; parsers match
   * on the string value.
   */
  public static final String EDITELEM_OPEN_TAG = "<EditElementContrib>";
  public static final String EDITELEM_CLOSE_TAG = "</EditElementContrib>";
  public static final String PRINTCELL_OPEN_TAG = "<PrintCell>";
  public static final String PRINTCELL_CLOSE_TAG = "</PrintCell>";
  public static final String LABEL_OPEN_TAG = "<Label>";
  public static final String LABEL_CLOSE_TAG = "</Label>";
  /**
   * The tags are plain strings and add no escaping, so text put between them must have '<' and '&'
   * escaped to keep the XML valid.
   */
  public static final String VALUE_OPEN_TAG = "<Value>";
  public static final String VALUE_CLOSE_TAG = "</Value>";
  public static final String PLAINTEXT_OPEN_TAG = "<PlainText>";
  public static final String PLAINTEXT_CLOSE_TAG = "</PlainText>";
  public static final String UNIT_OPEN_TAG = "<Unit>";
  public static final String UNIT_CLOSE_TAG = "</Unit>";
  public static final String TYPECODE_OPEN_TAG = "<TypeCode>";
  public static final String TYPECODE_CLOSE_TAG = "</TypeCode>";
  public static final String DEFAULTVALUE_OPEN_TAG = "<DefaultValue>";
  public static final String DEFAULTVALUE_CLOSE_TAG = "</DefaultValue>";

  /**
   * @param viewParent - the parent object
   */
  public void setParentView(IViewElement viewParent);

  /**
   * @return - the Parent or null if there is no parent
   */
  public IViewElement getParentView();

  /**
   * @param name - sets the name of this item within all names of the complete view
   */
  public void setName(String name);

  /**
   * @return - the name of this item within  the view
   */
  public String getName();

  /**
   * @param label - the label of this item
   */
  public void setLabel(String label);

  /**
   * @return - the label of this item
   */
  public String getLabel();

  /** inform the object that it is placed under a project root
   * and that it has got a device for communication
   * Hint: communication with device via the device itself or preferable through ETCore?
   *
   * @param device - a device may be null
   */
  public void setDevice(IDeviceObject device);

  /*
  * initialize all view elements in the retrieved etCore structure
   *
   */
  public void initialize();

  /*
  * teminate all view elements in the retrieved etCore structure
  */
  public void terminate();

  /*
  * Return status of element termination.
  */
  public boolean isInitialized();

  /** inform the object that it is placed in an environment under the root item
   */
  public void setEnvironment();


  /** Returns the dimension of the view object
  *
  * @return the dimension
  */
  public Dimension getDimension();

}
