/*
 * Walks a constraint string for the parser, one index at a time. get peeks at the current code
 * point or returns -1 at the end, and next advances, by default skipping whitespace. word, stopAt
 * and numberString collect tokens. error reports the position on standard error, sets the flag and
 * jumps to the end so later reads return -1.
 */
package de.galrivio.deployment.broker.dsl;

public class Scanner {

  private String _text;
  private int _index;
  private boolean _error = false;

  public Scanner(String constraintDSL) {
    _text = constraintDSL;
    _index = 0;
  }

  public boolean hasError() {
    return _error;
  }

  public int get() {
    int res = -1;
    if (_index < _text.length()) {
      res = _text.codePointAt(_index);
    }
    return res;
  }

  public void next(boolean skipWS) {
    ++_index;
    // Skipping whitespace after each step lets tokens be separated by spaces without the parser
    // handling them.
    while (skipWS && Character.isWhitespace(get())) {
      ++_index;
    }
  }

  public void next() {
    next(true);
  }

  /**
   * A word starts with a letter and continues with letters or digits. With no leading letter it
   * returns empty and does not move.
   */
  public String word() {
    StringBuffer out = new StringBuffer();

    if (Character.isLetter(get())) {
      out.appendCodePoint(get());
      next();
  
      while (Character.isLetter(get()) || Character.isDigit(get())) {
        out.appendCodePoint(get());
        next();
      }
    }
    
    return out.toString();
  }
  
  public String stopAt(int stopChar) {
    StringBuffer out = new StringBuffer();

    while (get() != stopChar && get() != -1) {
      out.appendCodePoint(get());
      // Advances without skipping whitespace so quoted text keeps its spaces. The stop character
      // is left current for the caller to consume.
      next(false);
    }

    return out.toString();
  }

  public void error(String errormsg) {
    System.err.println(errormsg);
    error();
  }
  
  public void error() {
    // the index may already be past the end of the text
    int pos = Math.min(_index, _text.length());
    System.err.println("error at " 
      + _index 
      + " ..." 
      + _text.substring(Math.max(0, pos-20), pos) 
      + "<HERE>" 
      + _text.substring(pos, Math.min(_text.length(), pos+20)) + "...");

    _error = true;
    _index = _text.length();
  }

  /**
   * Collects consecutive digits, e.g. "123)" gives "123" and leaves ')' current.
   */
  public String numberString() {
    String number = "";
    while (Character.isDigit(get())) {
      number += (char)get();
      next();
    }
    return number;
  }
  
  public Number getNumber() {
    return Long.valueOf(numberString());
  }

}
