package de.galrivio.sopas.framework.frontend.devicepage.html;

import java.awt.Image;

/**
 * An object used to resolve image resource strings with
 * actual {@link java.awt.Image} objects.
 * 
 */
public interface IImageResolver {
  /**
   * The key is the raw SRC attribute of an img tag and may be null. The default resolver of
   * ResourceHTMLEditorKit returns null for every key.
   */
  public Image getImage(String key);
}
