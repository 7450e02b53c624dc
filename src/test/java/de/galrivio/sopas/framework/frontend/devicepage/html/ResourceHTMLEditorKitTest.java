/*
 * Lays out an HTML text with two images in an editor pane whose kit gets images from a resolver
 * lambda, then walks the view tree to check the image views' sizes and the keys requested. The
 * resolver records each key and always returns a 24 by 12 image, so any other size seen must come
 * from the HTML attributes.
 */
package de.galrivio.sopas.framework.frontend.devicepage.html;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.View;

import org.junit.Test;

public class ResourceHTMLEditorKitTest {

  /**
   * Depth-first and in document order, so index 0 is the first img of the text.
   */
  private static void collect(View view, List<View> images) {
    if (view instanceof ResourceImageView) {
      images.add(view);
    }
    for (int i = 0; i < view.getViewCount(); i++) {
      collect(view.getView(i), images);
    }
  }

  @Test
  public void imagesOfATextBlockComeFromTheResolverInTheirSize() {
    List<String> l_keys = new ArrayList<>();
    JEditorPane l_pane = new JEditorPane();
    l_pane.setEditorKit(new ResourceHTMLEditorKit(key -> {
      l_keys.add(key);
      return new BufferedImage(24, 12, BufferedImage.TYPE_INT_ARGB);
    }));
    l_pane.setText("<html><body><img src=\"logo.png\"> <img src=\"icon.png\" width=\"40\"></body></html>");

    // the paragraph builds its rows, and so the image views, when it is laid out
    View l_root = l_pane.getUI().getRootView(l_pane);
    l_root.setSize(400, 100);
    List<View> l_images = new ArrayList<>();
    collect(l_root, l_images);
    assertEquals(2, l_images.size());
    assertEquals(24, l_images.get(0).getPreferredSpan(View.X_AXIS), 0);
    // 12 is the resolver image's own height, as neither image has a HEIGHT attribute.
    assertEquals(12, l_images.get(0).getPreferredSpan(View.Y_AXIS), 0);
    // a WIDTH attribute wins over the image's own width
    assertEquals(40, l_images.get(1).getPreferredSpan(View.X_AXIS), 0);
    // One lookup per image, with the src value unchanged, in document order.
    assertEquals(List.of("logo.png", "icon.png"), l_keys);
  }
}
