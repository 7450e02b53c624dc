package de.galrivio.sopas.framework.frontend.devicepage.print;

import de.galrivio.sopas.framework.frontend.interfaces.IEditElement;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks the print contribution of an edit element before it joins the print XML of its group.
 * One element that writes broken XML would otherwise spoil the printout of the whole page.
 */
public final class EEContribValidator
{
   private static final Logger LOG = Logger.getLogger(EEContribValidator.class.getName());

   private EEContribValidator()
   {
   }

   /**
    * @param contribution the element's XML, wrapped in its EditElement tag
    * @param element the element that wrote it (named in the log)
    * @return true if the contribution is well-formed XML
    */
   public static boolean isValidEEContribution(String contribution, IEditElement element)
   {
      try
      {
         SAXParserFactory.newInstance().newSAXParser()
               .parse(new InputSource(new StringReader(contribution)), new DefaultHandler());
         return true;
      }
      catch (Exception e)
      {
         LOG.log(Level.WARNING, "Invalid print contribution of " + (element == null ? null : element.getClass().getName())
               + ": " + e.getMessage());
         return false;
      }
   }
}
