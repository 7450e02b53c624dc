/*
 * Shared string names for the standard controls' methods and properties; as interface fields each
 * one is implicitly public, static and final, so the explicit modifiers change nothing.
 */
package de.galrivio.sopas.standardcontrols.common;

/**<p>
 * Names of the methods and properties in the Standard Controls.
 * </p>
 */
public interface IStringConstants
{

    public final String ALWAYS  = "Always";

    public final String NEEDED  = "Needed";

    public final String NEVER   = "Never";

	public final String LEFT = "Left";

	public final String RIGHT = "Right";

	public final String CENTER = "Center";

	public final String LEADING = "Leading";

	public final String TRAILING = "Trailing";

    /**
     * Type names are matched as exact strings, and TYPE_BOOLEAN is lower case while the other
     * three are capitalised.
     */
    public final String TYPE_BOOLEAN	= "boolean";

    public final String TYPE_CHOICE		= "Choice";

	public final String TYPE_STRING		= "String";

	public final String TYPE_NUMBER		= "Number";

    public final String STRING_BLANK	= "";

    /**
     * The HEXADECIMAL and DECIMAL values name the two number formats.
     */
    public final static String HEXADECIMAL  = "Hex";

    public final static String DECIMAL     = "Decimal";
}
