/*
 * Base for the default value scanner. Subclasses supply the current token text through yytext and
 * yycharat. These helpers turn index ranges of that text into Symbol tokens and numeric values for
 * the ISymbols token kinds.
 */
package de.galrivio.sopas.serializer.defvalue;

import java.math.BigInteger;

public abstract class ScannerBase implements ISymbols
{

	protected StringBuffer m_string = new StringBuffer();

	protected Symbol symbol(int type)
  {
		return new Symbol(type);
	}

	protected Symbol symbol(int type, Object value)
  {
		return new Symbol(type,value);
	}

	protected long parseLong(int start, int end, int radix)
  {
    // Digits are read in the given radix, and reading stops at the first character that is not a
    // digit. For example, "1Fu" with radix 16 gives 1, then 1*16+15=31, then stops at 'u'.
    long l_result = 0;
    for (int i = start; i < end; i++)
    {
      long l_digit = Character.digit(yycharat(i),radix);
      if (l_digit==-1)
      break;
				l_result*=radix;
        l_result+=l_digit;
    }
    return l_result;
  }

	protected BigInteger parseBigInteger(int start, int end, int radix)
  {
    String l_sval= yytext().substring(start,end);
		return new BigInteger(l_sval,radix);
  }

  protected double parseDouble(int start, int end)
  {
    String l_sval;
    // a trailing non-digit (type suffix) is cut off
    if (Character.digit(yycharat(end-1),10)== -1)
    {
      l_sval= yytext().substring(start,end-1);
    }
		else
    { 
			l_sval= yytext().substring(start,end);			
    }
		// Only one trailing character is cut off, so "2.5f" yields 2.5.
		return Double.valueOf(l_sval).doubleValue();
		
  }

  public abstract char yycharat(int index);
  public abstract String yytext();
}
