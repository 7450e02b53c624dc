package de.galrivio.sopas.framework.frontend.devicepage.html.swing;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * View of an HTML IMG element whose image comes from {@link #loadImage_hook()}, so subclasses can
 * take images from other places than the SRC URL. WIDTH and HEIGHT attributes take precedence over
 * the image's own size; the view's bottom sits on the text baseline.
 */
public class CustomizableImageView extends View implements ImageObserver {

  /** Size of the view while no image is known */
  private static final int DEFAULT_SIZE = 38;

  private Image m_image;

  private boolean m_loaded;

  private boolean m_loadsSynchronously;

  public CustomizableImageView(Element elem) {
    super(elem);
  }

  /**
   * With <code>true</code> the image is loaded completely when it is first needed, so its size is
   * known at the first layout.
   */
  public void setLoadsSynchronously(boolean newValue) {
    m_loadsSynchronously = newValue;
  }

  public boolean getLoadsSynchronously() {
    return m_loadsSynchronously;
  }

  /**
   * Loads the image. By default from the SRC attribute, relative to the document base.
   * 
   * @return the image or null
   */
  protected Image loadImage_hook() {
    String l_src = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
    if (l_src == null) {
      return null;
    }
    try {
      URL l_base = getDocument() instanceof HTMLDocument ? ((HTMLDocument) getDocument()).getBase() : null;
      return Toolkit.getDefaultToolkit().createImage(new URL(l_base, l_src));
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public Image getImage() {
    if (!m_loaded) {
      m_loaded = true;
      m_image = loadImage_hook();
      if (m_image != null && m_loadsSynchronously) {
        // ImageIcon waits until the image is loaded
        m_image = new ImageIcon(m_image).getImage();
      }
    }
    return m_image;
  }

  /**
   * Loads the image again, e.g. after the element's attributes changed.
   */
  public void refreshImage() {
    m_loaded = false;
    m_image = null;
    preferenceChanged(null, true, true);
  }

  @Override
  public void changedUpdate(javax.swing.event.DocumentEvent e, Shape a, javax.swing.text.ViewFactory f) {
    super.changedUpdate(e, a, f);
    refreshImage();
  }

  private int getSize(int axis) {
    HTML.Attribute l_attr = axis == X_AXIS ? HTML.Attribute.WIDTH : HTML.Attribute.HEIGHT;
    AttributeSet l_attrs = getElement().getAttributes();
    Object l_value = l_attrs.getAttribute(l_attr);
    if (l_value != null) {
      try {
        return Integer.parseInt(l_value.toString().trim());
      } catch (NumberFormatException e) {
        // a size such as "50%" is not supported: the image's own size is used
      }
    }
    Image l_image = getImage();
    int l_size = l_image == null ? -1
        : (axis == X_AXIS ? l_image.getWidth(this) : l_image.getHeight(this));
    return l_size < 0 ? DEFAULT_SIZE : l_size;
  }

  @Override
  public float getPreferredSpan(int axis) {
    return getSize(axis);
  }

  @Override
  public float getAlignment(int axis) {
    return axis == Y_AXIS ? 1.0f : super.getAlignment(axis);
  }

  @Override
  public void paint(Graphics g, Shape a) {
    Image l_image = getImage();
    if (l_image != null) {
      Rectangle l_rect = a instanceof Rectangle ? (Rectangle) a : a.getBounds();
      g.drawImage(l_image, l_rect.x, l_rect.y, l_rect.width, l_rect.height, this);
    }
  }

  @Override
  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
    int l_p0 = getStartOffset();
    int l_p1 = getEndOffset();
    if (pos >= l_p0 && pos <= l_p1) {
      Rectangle l_rect = a.getBounds();
      if (pos == l_p1) {
        l_rect.x += l_rect.width;
      }
      l_rect.width = 0;
      return l_rect;
    }
    throw new BadLocationException(pos + " not in range " + l_p0 + "," + l_p1, pos);
  }

  @Override
  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
    Rectangle l_rect = a.getBounds();
    bias[0] = Position.Bias.Forward;
    return x < l_rect.x + l_rect.width / 2 ? getStartOffset() : getEndOffset();
  }

  /**
   * Lays the view out again once an asynchronously loaded image knows its size, and repaints it
   * as more of it arrives.
   */
  @Override
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    if (img != m_image || getParent() == null) {
      return false;
    }
    if ((infoflags & (WIDTH | HEIGHT)) != 0) {
      SwingUtilities.invokeLater(() -> preferenceChanged(null, true, true));
    } else if (getContainer() != null) {
      getContainer().repaint();
    }
    return (infoflags & (ALLBITS | ERROR | ABORT)) == 0;
  }
}
