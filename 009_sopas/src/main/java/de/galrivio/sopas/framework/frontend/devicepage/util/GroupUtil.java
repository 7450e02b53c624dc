package de.galrivio.sopas.framework.frontend.devicepage.util;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;
import de.galrivio.sopas.framework.frontend.devicepage.ETSeparator;
import de.galrivio.sopas.framework.frontend.devicepage.ETTextBlock;
import de.galrivio.sopas.framework.frontend.interfaces.IEditElement;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a helper class to create EditElements
 * simply constructing an element, some TextBlocks and a Separator. 
 *
 */
public final class GroupUtil
{
  /**
   * Only static factory methods; no instances.
   */
  private GroupUtil()
  {}

  //----------------------------------------------------------------------------------

  /**
   * Decide, if a given string is empty.
   * 
   * @param string
   *          Any string object
   * @return true in case of an empty and null string, otherwise false.
   */
  private static boolean isEmptyString(String string)
  {
    // Both null and "" count as empty; whitespace-only text does not.
    if (string == null || string.length() == 0)
    {
      return true;
    }
    return false;
  }

  //----------------------------------------------------------------------------------

  /**
   * Creates a map holding some text piece information. The map key look like
   * this: (Text, minUserLevel, maxUserLevel [,Condition] [,ActionName])
   * 
   * @param device
   * @param text
   * @param minUserLevel
   * @param maxUserLevel
   * @param conditionName
   * @param actionName
   * @return Typed Map holding infos for a text piece
   */
  public static Map<String, Object> createTextPiece(IDeviceObject device, String text,
        UserLevel minUserLevel, UserLevel maxUserLevel, String conditionName, String actionName)
  {
    // The text is resolved through Resources for the device before storing. The Condition and
    // ActionName keys are left out entirely, not stored as null, when their values are empty.
    Map<String, Object> l_textPiece = new HashMap<String, Object>();
    String l_resolvedText = Resources.getText(device, text);
    l_textPiece.put("Text", l_resolvedText);
    l_textPiece.put("minUserLevel", minUserLevel);
    l_textPiece.put("maxUserLevel", maxUserLevel);
    if (!isEmptyString(conditionName))
    {
      l_textPiece.put("Condition", conditionName);
    }
    if (!isEmptyString(actionName))
    {
      l_textPiece.put("ActionName", actionName);
    }
    return l_textPiece;
  }

  //----------------------------------------------------------------------------------

  /**
   * Builds all needed named values for a specific EditElement.
   * 
   * @param editElement
   *          Any type of UI element used together with DevicePages
   * @param minUserLevel
   *          Visibility information
   * @param maxUserLevel
   *          Visibility information
   * @param conditionName
   * @return A INamedValues instance with all needed informations
   */
  private static INamedValues createVisibilityArguments(IEditElement editElement,
        UserLevel minUserLevel, UserLevel maxUserLevel, String conditionName)
  {
    // Unlike createTextPiece, the condition is stored even when it is null or empty.
    INamedValues l_args = new NamedValues();
    l_args.setValue("KEY_MIN_USERLEVEL", minUserLevel);
    l_args.setValue("KEY_MAX_USERLEVEL", maxUserLevel);
    l_args.setValue("KEY_CONDITION", conditionName);
    INamedValues l_oldArgs = editElement.getArguments();
    // The element's previous arguments become the parent of the new set, and the new set replaces
    // them on the element.
    l_args.setParent(l_oldArgs);
    editElement.setArguments(l_args);
    return l_args;
  }

  //----------------------------------------------------------------------------------

  /**
   * Create a UI container element for text blocks.
   * 
   * @param textPieces
   *          A list of text pieces to be put into the last element (see
   *          {@link #createTextPiece(IDeviceObject, String, UserLevel, UserLevel, String, String)})
   * @param minUserLevel
   *          Visibility information
   * @param maxUserLevel
   *          Visibility information
   * @param conditionName
   * @return UI element for the given text pieces
   */
  public static ETTextBlock createTextElement(List<?> textPieces, UserLevel minUserLevel,
        UserLevel maxUserLevel, String conditionName)
  {
    ETTextBlock l_textBlock = new ETTextBlock();
    INamedValues l_args = createVisibilityArguments(l_textBlock, minUserLevel, maxUserLevel,
          conditionName);
    // The returned set is already installed on the block, so the pieces end up in the element's
    // own arguments. The list is stored as passed.
    l_args.setValue("KEY_TEXTPIECES", textPieces);
    return l_textBlock;
  }

  //----------------------------------------------------------------------------------

  /**
   * Create a UI element for separators.
   * 
   * @param minUserLevel
   *          Visibility information
   * @param maxUserLevel
   *          Visibility information
   * @param conditionName
   * @return UI separator element
   */
  public static ETEditElement createSeparator(UserLevel minUserLevel, UserLevel maxUserLevel,
        String conditionName)
  {
    ETSeparator l_separator = new ETSeparator();
    // The return value is not needed because the arguments are already installed on the separator.
    createVisibilityArguments(l_separator, minUserLevel, maxUserLevel, conditionName);
    return l_separator;
  }
}
