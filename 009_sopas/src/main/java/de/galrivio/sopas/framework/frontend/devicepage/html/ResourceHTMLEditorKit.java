/*
 * Supplies an HTML editor kit whose view factory renders each IMG element as a ResourceImageView,
 * which takes its image from an IImageResolver. All other elements use the standard HTML views.
 * Documents come from the synchronous-loading superclass. One factory is built per kit, and
 * getViewFactory returns that same instance every time.
 */
package de.galrivio.sopas.framework.frontend.devicepage.html;

import java.awt.Image;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML handling editor kit.
 * 
 * Images in the HTML page are resolved through an {@link IImageResolver}
 * and loaded synchronously.
 * 
 */
@SuppressWarnings("serial")
public class ResourceHTMLEditorKit extends SynchronousLoadingHTMLEditorKit {

  static class ResourceViewFactory extends HTMLEditorKit.HTMLFactory {

    private final IImageResolver m_imageResolver;

    public ResourceViewFactory(IImageResolver imageResolver) {
      m_imageResolver = imageResolver;
    }

    @Override
    public View create(Element elem) {
      Object l_elementName = elem.getAttributes()
          .getAttribute(StyleConstants.NameAttribute);

      // Only elements whose NameAttribute is an HTML.Tag equal to IMG are redirected. Everything
      // else, including non-tag names, goes to HTMLFactory.
      if (l_elementName instanceof HTML.Tag) {
        HTML.Tag l_kind = (HTML.Tag) l_elementName;
        if (l_kind == HTML.Tag.IMG) {
          return new ResourceImageView(elem, m_imageResolver);
        }
      }
      return super.create(elem);
    }
  }

  private final ViewFactory m_defaultViewFactory;

  public ResourceHTMLEditorKit() {
    // The default resolver returns null for every key, so images are never resolved unless a
    // resolver is supplied.
    m_defaultViewFactory = new ResourceViewFactory(new IImageResolver() {
      @Override
      public Image getImage(String key) {
        return null;
      }
    });
  }

  public ResourceHTMLEditorKit(IImageResolver imageResolver) {
    m_defaultViewFactory = new ResourceViewFactory(imageResolver);
  }

  @Override
  public ViewFactory getViewFactory() {
    return m_defaultViewFactory;
  }
}
