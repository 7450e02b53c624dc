/*
 * Holds one variable line. The generators fill it from XML attributes and read its four strings
 * back when they write PLC code. There are no setters, so the values are fixed at construction.
 */
package de.galrivio.vision.generator.plc;

/**
 * One entry of a generated PLC structure: a variable name, its PLC data type, an initial value
 * (hexadecimal text, configuration entries only) and a comment.
 */
public class Element
{
	private String name;
	private String type;
	/**
	 * Null for the data entries the S7 generator builds; entries read from XML hold "" when the
	 * attribute is missing.
	 */
	private String value;
	private String comment;

	public Element(String name, String type, String value, String comment)
	{
		this.name = name;
		this.type = type;
		this.value = value;
		this.comment = comment;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the type
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * @return the comment
	 */
	public String getComment()
	{
		return comment;
	}
}
