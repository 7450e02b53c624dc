package de.galrivio.sopas.datalogger.frontend.common;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A number format specifically made to format time units as HH:MM:SS.
 * The number representation is assumed to be in milliseconds.
 */
public class TimeStampNumberFormat extends NumberFormat {
  private static final long serialVersionUID = 1L;

  private static final NumberFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");
  
  /**
   * @inheritDoc
   */
  @Override
  public StringBuffer format(double p_value, StringBuffer p_toAppendTo, FieldPosition p_pos) {
    // Any fraction of a millisecond is cut off, truncating toward zero.
    return format((long)p_value, p_toAppendTo, p_pos);
  }

  /**
   * @inheritDoc
   */
  @Override
  public StringBuffer format(long p_value, StringBuffer p_toAppendTo, FieldPosition p_pos) {
    // the number represents milliseconds, convert it to seconds
    long l_total = p_value / 1000;
    
    // Hours are neither wrapped at 24 nor zero-padded. For example, 3725000 ms is 3725 s and
    // formats as "1:02:05".
    long l_hours = l_total / 3600;
    p_toAppendTo.append(l_hours).append(':');
    l_total %= 3600;
    
    long l_minutes = l_total / 60;
    p_toAppendTo.append(TWO_DIGIT_FORMAT.format(l_minutes)).append(':');
    l_total %= 60;
    
    long l_seconds = l_total;
    p_toAppendTo.append(TWO_DIGIT_FORMAT.format(l_seconds));
    
    return p_toAppendTo;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Number parse(String p_source, ParsePosition p_parsePosition) {
    // Accepts "SS", "MM:SS" or "HH:MM:SS". Fields are not range-checked, so "90" yields 90000 ms.
    // A part that is not numeric fails the parse and yields null.
    String[] l_split = p_source.split(":");
    long l_hours, l_minutes, l_seconds;
    l_hours = 0;
    l_minutes = 0;
    l_seconds = 0;
    
    try {
    switch (l_split.length) {
      case 1:
        l_seconds = Integer.parseInt(l_split[0]);
        break;
      
      case 2:
        l_seconds = Integer.parseInt(l_split[1]);
        l_minutes = Integer.parseInt(l_split[0]);
        break;
        
      case 3:
        l_seconds = Integer.parseInt(l_split[2]);
        l_minutes = Integer.parseInt(l_split[1]);
        l_hours = Integer.parseInt(l_split[0]);
        break;
    
      // With more than three parts the parse position is left unchanged.
      default:
        return null;
    }
    } catch (NumberFormatException e) {
      p_parsePosition.setErrorIndex(p_parsePosition.getIndex());
      return null;
    }
    
    // Marks the whole string as consumed so that callers see a successful parse.
    p_parsePosition.setIndex(p_source.length());
    
    // return the result in milliseconds
    return ((l_hours * 60 + l_minutes) * 60 + l_seconds) * 1000;
  }
}
