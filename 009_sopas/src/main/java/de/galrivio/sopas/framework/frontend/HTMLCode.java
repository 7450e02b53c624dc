package de.galrivio.sopas.framework.frontend;

import java.awt.Color;
import java.util.Stack;

/**
 * Helper class to build HTML code. Use <p>toString()</p> to 
 * return the completed HTML code. The partial code is stored in
 * the wrapper object.
 */
public class HTMLCode {

	/**
	 * Tags opened with openTag are tracked on the stack. Tags from addTag are closed at once or
	 * not at all.
	 */
	StringBuffer html = new StringBuffer();
	
	Stack<String> tags = new Stack<String>();
	
	protected void closeTag( String tagName ) {
		html.append( "</" + tagName + ">" );
	}
	
	public void closePendingTags() {
		while( tags.size() > 0 )
			closeTag( tags.pop().toString() );
	}
	
	
	protected void openTag( String tagName, String attributes ) {
		if( attributes != null )
		  attributes = " " + attributes;
		else
			attributes = "";
		html.append( "<" + tagName + attributes + ">" );
		tags.push( tagName );
	}

	protected void addTag( String tagName, String attributes, String txt ) {
		if( attributes != null )
		  attributes = " " + attributes;
		else
			attributes = "";
		html.append( "<" + tagName + attributes + ">" );
		// With null txt the tag stays open and is not on the stack, so closePendingTags never
		// closes it.
		if( txt != null ) {
			html.append( txt );
			html.append( "</" + tagName + ">" );
		}
	}
	
	protected void addText( String txt ) {
		html.append( txt );
	}

	

	protected String emptyIfNull( String s ) {
		return s == null ? "" : s;
	}
	
	public void closeTag() {
  	if ( tags.size() > 0 )
  		closeTag( tags.pop().toString() );
	}
	
	@Override
	public String toString() {
  	// Closes every pending tag, so text appended after toString() lands outside them.
  	closePendingTags();
		return html.toString();
	}
	
	public HTMLCode h1( String text ) {
		addTag( "h1", null, text );
		return this;
	}

	public HTMLCode h2( String text ) {
		addTag( "h2", null, text );
		return this;
	}

	public HTMLCode h3( String text ) {
		addTag( "h3", null, text );
		return this;
	}
	
	public HTMLCode h4( String text ) {
		addTag( "h4", null, text );
		return this;
	}
	
	public HTMLCode h5( String text ) {
		addTag( "h5", null, text );
		return this;
	}
	
	public HTMLCode bold( String text ) {
		addTag( "b", null, text );
		return this;
	}
	
	public HTMLCode italic( String text ) {
		addTag( "i", null, text );
		return this;
	}

	public HTMLCode br() {
		html.append( "<br>" );
		return this;
	}
	
	public HTMLCode text( String text ) {
		html.append( text );
		return this;
	}
	
	public HTMLCode html( String text ) {
		html.append( text );
		return this;
	}
	
	/**
	 * Table code builder
	 */
	public static class Table extends HTMLCode {
		
		public Table( String attributes ) {
			openTag( "table", attributes );
		}

		/**
		 * The row stays open on the tag stack until closeTag() or toString() closes it.
		 */
		public Table tr( String attributes ) {
			openTag( "tr", attributes );
			return this;
		}

		public Table tr() {
			return tr( null );
		}
		
		public Table td( String attributes, String txt ) {
			addTag( "td", attributes, txt );
			return this;
		}
		
		/** 
		 * Adds a table row with 2 columns
		 * @param key Text in first column
		 * @param value Text in second column
		 * @return this Table object
		 */
		public Table keyValueRow( String key, String value ) {
			// Opens a new row per call, and that row is not closed here.
			tr().td( "class='label'", key ).td( null, value );
			return this;
		}
	}
	
	/**
	 * Method returns a string with a fontcolor attribute for proper html 
	 * representation in e.g. JTextArea areas.
	 * @param txt input string
	 * @param color font color
	 * @return returns input st string with font attributes.
	 */
	public static String makeColoredString( final String txt, Color color ){
	  // getRGB packs alpha into the top byte. Masking keeps only RGB, so opaque red 0xFFFF0000
	  // becomes "#FF0000".
	  final int rgb_value = color.getRGB();
    // take the lower three bytes as rgb value
    return String.format( "<font color=#%06X>%s</font>", 0xFFFFFF & rgb_value, txt );
	}
	
}
