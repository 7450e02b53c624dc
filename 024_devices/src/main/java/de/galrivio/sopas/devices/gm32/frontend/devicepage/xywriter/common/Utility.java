package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * <p>
 * fuer allgemeine, einfache Methoden, welche von vielen Klassen verwendet
 * werden
 * </p>
 * 
 */

public class Utility {

  /**
   * Off by default, so printErrorMessage prints nothing until a caller sets this.
   */
  public static boolean loggerOn = false;

  /**
   * trennt einen Parameter-String anhand des uebergebenen Separators in seine
   * Teile auf
   */
  public static String[] separateParamString(String _param, String _seperator) {

    // Every character of _seperator is a delimiter, and runs of delimiters give no empty tokens:
    // "a;;b" split by ";" gives two entries.
    StringTokenizer st = new StringTokenizer(_param, _seperator);
    String[] einzeltokens = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) {
      try {
        einzeltokens[i] = st.nextToken();
      } catch (NoSuchElementException e) {
      }
      i++;
    }
    return einzeltokens;
  }

  /**
   * zeigt eine Fehlermeldung auf der Debug-Konsole an
   */
  public static void printErrorMessage(Object _class, String _methode, String _message) {
    if (loggerOn) {
      System.out.println("Klasse: " + _class + " / Methode: " + _methode + " / Fehlermeldung: "
          + _message);
    }
  }

  /**
   * Dividing Math.log by this gives log base 10.
   */
  private static final double decLogBase = Math.log(10);
  private static final long   maxLongDiv10 = 1152921504606846975L;

  /**
   * Usable cardinality of a numeric value. If given value is 0, then result is
   * 0.0. Has limited value range ( -1111 .. +1111) If limits are exceeded
   * Double.POSITIVE|NEGATIVE|NaN might be returned
   * 
   * @return cardinality of the given value - e.g. 13 < (cardinality of 15) < 14
   */
  public static double getCardinality(double value) {
    // Zero is handled separately because Math.log(0) is negative infinity. The sign is dropped: 15
    // and -15 both give about 1.18, and 0.05 gives about -1.30.
    return (value == 0) ? 0 : Math.log(Math.abs(value)) / decLogBase;
  }

  
  /**
   * 
   * Converts the string into a double value
   * @return the parsed double value, 0 for null or empty text. <P>
   * 
   * @param text  Das zu umwandelnde Zahlenwert
   * @param roundBy  Optionale Rundung des Ergebnisses. 0: keine Rundung
   */

 public static double doubleValueOf (String text, int roundBy)
 {
     int    len;
     int    idx  = 0;
     char   ch;
 
     // Parsing never throws and stops at the first unexpected character, so "12abc" gives 12 and
     // "abc" gives 0.
     if (text == null || (len = text.length()) == 0)
         return 0;
     long lval      = 0;
     double base     = 10;
     double divby    = 1;
     int    exp      = 0;
 
     ch = text.charAt(idx);

     // Skips spaces and control characters. Reading past the end yields char 0, which ends every
     // loop below.
     while ((idx < len) && (ch <= 32))
         ch = (++idx < len) ? text.charAt(idx) : 0;
    
     // The sign is kept in divby: "-12,5" ends with lval 125 and divby -10, giving -12.5.
     if (ch == '-') {
         ch      = (++idx < len) ? text.charAt(idx) : 0;
	 divby = -1;

      }
     else if (ch == '+')
         ch = (++idx < len) ? text.charAt(idx) : 0;
     
     while ((ch >= '0') && (ch <= '9') && (lval < maxLongDiv10)) {
       lval = lval * 10 + (ch - '0');
       ch   = (++idx < len) ? text.charAt(idx) : 0;
     }

     // Once the bound is reached, further integer digits are dropped, and each one scales the
     // result by ten through divby. A following fraction is not parsed.
     if (lval >= maxLongDiv10)
         while ((ch >= '0') && (ch <= '9')) {
           ch   = (++idx < len) ? text.charAt(idx) : 0;
	   divby /= 10;
         }
     else if (ch == '.' || ch == ',') {
         // Both '.' and ',' are accepted as decimal separator.
         ch = (++idx < len) ? text.charAt(idx) : 0;
         while ((ch >= '0') && (ch <= '9') && (lval < maxLongDiv10)) {
             lval     = lval * 10 + (ch - '0');
             ch       = (++idx < len) ? text.charAt(idx) : 0;
             divby   *= 10;
         }
     }

     double val  = (double) lval;

     if (divby != 1)
       val /= divby;

     // The exponent is read only for a nonzero mantissa. Base .1 handles a negative exponent:
     // "2.5e-3" gives 2.5 * 0.1^3 = 0.0025.
     if ((lval != 0) && ((ch == 'e') || (ch == 'E'))) {
         ch  = (++idx < len) ? text.charAt(idx) : 0;
	 if (ch == '-') {
	   ch  = (++idx < len) ? text.charAt(idx) : 0;
	   base = .1;
	 } else if ( ch == '+')
	   ch  = (++idx < len) ? text.charAt(idx) : 0;
  
         while ((ch >= '0') && (ch <= '9')) {
             exp        = exp * 10 + (ch - '0');
	     ch         = (++idx < len) ? text.charAt(idx) : 0;
         }

         val = val * Math.pow(base, exp);
     }

     if (roundBy > 0) {  // Runden...
     	 // Keeps roundBy + 1 significant digits: 1234.5 with roundBy 2 gives fakt 0.1 and the
     	 // result 1230.
     	 double fakt = Math.pow(10.0, roundBy - Math.floor(Utility.getCardinality(val)));
         val         = Math.round(val * fakt) / fakt; 
     }

     return val;
 }


  private static char []  strValBuf   = new char [30];

  /**
   * Converts the double into a string value
   * @return String.valueOf( double argument ). <P>
   * 
   * @param val  Das zu umwandelnde double-Wert
   * @param round  
   * 				  0..15: Limitiert die signifikanten Stellen 0-toleriert
   * 				 -1: maximale Stellenanzahl bei eine Exponentialschreibweise wird vermieden
   * @param noexp  Maximale Stellenanzahl bei eine Exponentialschreibweise wird verwendet
   */

  public static String stringValueOf(double val, int round, int noexp) {
    // The shared static buffer is guarded by this lock, so parallel calls cannot mix their digits.
    synchronized (strValBuf) {
      if ((noexp < 0) || (noexp > 15))
        noexp = 15;

      if ((round < 0) || (round > noexp))
        round = noexp;

      int    idx    = 0;
      long   lval    = 0;
      char[] buf    = strValBuf;
      // Index of the leading digit: 1234.5 gives 3, 0.05 gives -2, and 0 gives 0.
      int    offs   = (int)Math.floor(getCardinality(val));
      int    pos;
      int    exp;



      // Integer digits up to noexp are kept even when round asks for fewer.
      if ((offs > round) && (offs <= noexp))
        round  = offs;
      
      // Scaled to round + 1 digits and rounded half up: 1234.5 with round 5 gives 123450.
      lval  = (round == offs) ?
              (long)(((val < 0) ? -val : val) + 0.5) : (long)( Math.abs( val * Math.pow(10.0, round - offs) ) + 0.5);

      if (lval == 0)
        return "0";

      pos = round;

      while ((offs < pos) && (lval % 10 == 0)) {
        lval =  lval/10;
        pos--;
      }

      // A rounding carry can add a leading digit. For example, 0.0999 with round 0 gives lval 10,
      // stripped to 1 with pos -1, and the shift makes it print as 0.1.
      if (pos < 0) {
        pos++;
        offs++;
      }

      if ( offs < 0 )
       exp  =   -offs  +  pos   -  4;
      else
       exp  =    offs;

      // E notation is used only past noexp: 1e20 with noexp 15 prints as 1E20.
      exp = (exp > noexp) ? offs : 0;

      if (exp != 0) {
        while (lval % 10 == 0) {
          lval =  lval/10;
          pos--;
        }
        offs = 0;
      }

      // Digits are written right to left, ending at index 21. The point goes in when pos reaches
      // offs, unless no digit has been written yet.
      do {
        if ((pos--) == offs)
        if (idx > 0)
          buf[21 - idx++] = '.';

        buf[21 - idx++] = (char) ((int) ('0' + lval % 10));
        lval            = lval / 10;
      } while (lval > 0);

      if (offs < 0) {
    	  for (pos = -1; pos != offs; pos--)
          buf[21 - idx++] = '0';

        buf[21 - idx++] = '.';
        buf[21 - idx++] = '0';
      }

      if (val < 0)
        buf[21 - idx++] = '-';

      int    len   = idx;
      
      // The exponent starts at index 22, right after the mantissa. pos first skips ahead by the
      // digit count so the digits fill from the end.
      if (exp != 0) {
        pos = 22;

        buf[pos++] = 'E';

        if (exp < 0) {
          buf[pos++] = '-';
          exp        = -exp;
        }

        if (exp >= 10)
          pos += (exp >= 100) ? 2 : 1;

        len += pos - 21;

        while (exp > 0) {
          buf[pos--] = (char) (exp % 10 + '0');
          exp        = exp / 10;
        }
      }
      return (new String(buf, 22 - idx, len));
    }
  }


}
