/*
 * Renders an HTML IMG element with the image returned by an IImageResolver for the element's SRC
 * string, and loads it synchronously.
 */
package de.galrivio.sopas.framework.frontend.devicepage.html;

import de.galrivio.sopas.framework.frontend.devicepage.html.swing.CustomizableImageView;

import java.awt.Image;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

@SuppressWarnings("serial")
public class ResourceImageView extends CustomizableImageView {

  private final IImageResolver m_imageResolver;

  public ResourceImageView(Element elem, IImageResolver imageResolver) {
    super(elem);
    m_imageResolver = imageResolver;
    setLoadsSynchronously(true);
  }

  @Override
  protected Image loadImage_hook() {
    // SRC is passed on unchanged: src="logo" gives key "logo".
    String l_src = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
    return m_imageResolver.getImage(l_src);
  }
}
