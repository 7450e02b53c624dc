package de.galrivio.sopas.framework.frontend.devicepage.html;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

@SuppressWarnings("serial")
public class SynchronousLoadingHTMLEditorKit extends HTMLEditorKit {

  @Override
  public Document createDefaultDocument() {
    HTMLDocument l_doc = (HTMLDocument) super.createDefaultDocument();
    // Every document made by this kit gets a negative load priority (synchronous loading) instead of the HTMLDocument default.
    l_doc.setAsynchronousLoadPriority(-1);
    return l_doc;
  }

}
