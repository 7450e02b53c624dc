package de.galrivio.sopas.zero.apiimpl.spc.meta;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts a string which represents a date like 2011-07-19T13:52:31 to a java.util.Date and vice versa.
 */
public class DateAdapter extends XmlAdapter<String, Date>
{
   /**
    * The format.
    */
   private SimpleDateFormat   m_dateFormat   = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");

   /*
    * (non-Javadoc)
    * 
    * @see javax.xml.bind.annotation.adapters.XmlAdapter#marshal(java.lang.Object)
    */
   @Override
   public String marshal(Date v) throws Exception
   {
      // The pattern carries no time zone, so the date is written in the JVM default zone. With
      // 'kk' the hour runs 1 to 24, so midnight is written as hour 24.
      return m_dateFormat.format(v);
   }

   /*
    * (non-Javadoc)
    * 
    * @see javax.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object)
    */
   @Override
   public Date unmarshal(String v) throws Exception
   {
      // This reads the same pattern marshal writes, in the default zone. Milliseconds are not
      // stored, so a date read back loses any sub-second part.
      return m_dateFormat.parse(v);
   }
}
