package de.galrivio.sopas.serializer.defvalue;

/**
 * One of the infrastructure class components for how a default value string is interpreted. This class contains the tokens used.
 */
public interface ISymbols
{

  int LBRACE			= 0;
  int RBRACE			= 1;
  int BOOLEAN		  = 2;
  int INTEGER			= 3;
  int FLOAT			  = 4;
  int CHAR			  = 5;
  int IDENTIFIER	= 6;
  int STRING			= 7;
  int EOF				  = 8;

  /**
   * This array is indexed by the token constants above, so its order must stay LBRACE through EOF.
   */
  String[] SYMBOL_NAMES =
               {"Left Brace", "Right Brace", "Boolean", "Integer",
		            "Float", "Char", "Identifier", "String", "EOF"};
}
