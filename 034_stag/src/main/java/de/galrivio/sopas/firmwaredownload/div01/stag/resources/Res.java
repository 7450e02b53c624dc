package de.galrivio.sopas.firmwaredownload.div01.stag.resources;

import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Image;

/**
 * Simple piggy-back resource handler. Mainly used to return resources for the current plugin,
 * regardless of where they're actually fetched from.
 */
public class Res
{
  /** The owner used to look up resources. */
  private static Object ms_owner = null;

  /**
   * Set the owner used by all methods of this class.
   * @param owner the resource loaders owner.
   */
  public static void setOwner(final Object owner)
  {
    // Each plug-in instance sets it in initialize and clears it with null in terminate. Every
    // getter forwards ms_owner unchanged, so calls made before setOwner pass a null owner.
    ms_owner = owner;
  }

  /**
   * Return a string from the resourcepack.
   * @param key The resource id of the string.
   * @return The requested string.
   */
  public static String getText(final String key)
  {
    // All lookups of this plugin share the one static owner, so callers need not know where texts
    // and images are fetched from.
    return Resources.getText(ms_owner, key);
  }
  /**
   * Retrieve a text from a resourcepack and substitute placeholders with parameters.
   * @param key the resource id.
   * @param param1 value to insert at index 1.
   * @return the updated text.
   */
  public static String getMessage(final String key, final Object param1)
  {
    // Keys ending in _1 take one parameter and are read through this overload, as the dialog does
    // for its error texts.
    return Resources.getMessage(ms_owner, key, param1);
  }

  /**
   * Retrieve a text from a resourcepack and substitute placeholders with parameters.
   * @param key the resource id.
   * @param param1 value to insert at index 1.
   * @param param2 value to insert at index 2.
   * @return the updated text.
   */
  public static String getMessage(final String key, final Object param1, final Object param2)
  {
    return Resources.getMessage(ms_owner, key, param1, param2);
  }

  /**
   * Retrieve a text from a resourcepack and substitute placeholders with parameters.
   * @param key the resource id.
   * @param param1 value to insert at index 1.
   * @param param2 value to insert at index 2.
   * @param param3 value to insert at index 3.
   * @return the updated text.
   */
  public static String getMessage(final String key, final Object param1, final Object param2, final Object param3)
  {
    return Resources.getMessage(ms_owner, key, param1, param2, param3);
  }

  /**
   * Retrieve a text from a resourcepack and substitute placeholders with parameters.
   * @param key resource id.
   * @param params the parameter array.
   * @return the updated text.
   */
  public static String getMessage(final String key, final Object[] params)
  {
    // The array is forwarded as given. Use it when the fixed overloads do not match the key's
    // parameter count.
    return Resources.getMessage(ms_owner, key, params);
  }

  /**
   * Return a picture from the resourcepack.
   * @param key The resource id of the picture.
   * @return the requested picture.
   */
  public static Image getImage(final String key)
  {
    return FrontendResources.getImage(ms_owner, key);
  }

  /**
   * Return a bean.
   * @param key The key of the bean.
   * @return The bean.
   */
  public static Object getBean(final String key)
  {
    return Resources.getBean(ms_owner, key);
  }
}
