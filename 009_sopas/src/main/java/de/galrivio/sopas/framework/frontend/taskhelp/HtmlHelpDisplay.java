package de.galrivio.sopas.framework.frontend.taskhelp;

import de.galrivio.sopas.framework.frontend.devicepage.html.IImageResolver;
import de.galrivio.sopas.framework.frontend.devicepage.html.ResourceHTMLEditorKit;

import javax.swing.JEditorPane;

/**
 * Hilfsklasse, um die Hilfe Gruppen anzuzeigen.
 * 
 * 
 */
class HtmlHelpDisplay extends JEditorPane
{

   private final IImageResolver m_imageResolver;

   /**
    * Im Konstruktor werden alle notwendigen Parameter gesetzt.
    */
   HtmlHelpDisplay(String text, IImageResolver imageResolver)
   {

      m_imageResolver = imageResolver;
      // The editor kit must be set before setText so that images in the HTML are resolved through
      // the given resolver.
      setEditorKit( new ResourceHTMLEditorKit(m_imageResolver) );
      setEditable( false );
      setOpaque( false );
      
      /*
       * Der Font des Editors wird per Stylesheet in den HTML Inhalt
       * uebernommen.
       */
      String l_htmlContent = "<html><head>"
      							+ "<style> body {font-family:"
      							+  getFont().getFamily() + ";"
      							+ "font-size:" + getFont().getSize() + "pt} "
      							+ "ul { margin:0px; padding-left:14px; }"
      							+ "</style>" 
      							+ "</head><body>";
      
      // The text is inserted unescaped, so it must already be an HTML body fragment.
      l_htmlContent += text;
      l_htmlContent += "</body></html>";
      
      setText( l_htmlContent );
   }

   
}
