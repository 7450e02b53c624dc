/*
 * Maps a fixed set of named palette entries to colors, either as AWT Color objects through
 * getColor or as "#RRGGBB" strings through getAsHexString. Both methods compare the given name
 * against the public name constants with case-sensitive String.equals, test them in the same order
 * and return null when no constant matches. The class holds no state and cannot be instantiated,
 * so callers pass one of the name constants to the static methods.
 */
package de.galrivio.sopas.framework.frontend.resources;

import java.awt.Color;

/**
 * Tool that assists in getting colors.
 */
public class ColorTool
{

    /**
     * Color name.
     */
    public static final String SICK_BLAU = "Sick-Blau";
    /**
     * Color name.
     */
    public static final String DUNKELBLAU = "Dunkelblau";
    /**
     * Color name.
     */
    public static final String BLAU1 = "Blau 1";
    /**
     * Color name.
     */
    public static final String BLAU2 = "Blau 2";
    /**
     * Color name.
     */
    public static final String GRUENGRAU = "Gr\ufffdngrau";
    /**
     * Color name.
     */
    public static final String GRAU1 = "Grau 1";
    /**
     * Color name.
     */
    public static final String GRAU2 = "Grau 2";
    /**
     * Color name.
     */
    public static final String WEISS = "Weiss";
    /**
     * Color name.
     */
    public static final String DUNKELORANGE = "Dunkelorange";
    /**
     * Color name.
     */
    public static final String ORANGE1 = "Orange 1";
    /**
     * Color name.
     */
    public static final String ORANGE2 = "Orange 2";
    /**
     * Color name.
     */
    public static final String SCHWARZ = "Schwarz";
    /**
     * Color name.
     */
    public static final String DUNKELGRAU = "Dunkelgrau";

    /** Private c'tor. */
    private ColorTool()
    {
        // do nothing
    }

    /**
     * 
     * Get Color by Name.
     *
     * @param a_colorName color name
     * @return the color
     */
    public static Color getColor(final String a_colorName)
    {
        // Starts as null so that a name matching none of the branches falls through and is
        // returned as null rather than raising an error.
        Color l_sickColor = null;

        // The name must be non-null because equals is called on it, so a null name throws
        // NullPointerException. Matching is exact, so "sick-blau" or a name with trailing spaces
        // matches nothing and yields null.
        if (a_colorName.equals(SICK_BLAU))
        {
            // Each RGB component is in 0..255. Here 0, 132 and 194 are hex 00, 84 and C2, the same
            // value getAsHexString returns for this name.
            l_sickColor = new Color(0, 132, 194);
        }
        else if (a_colorName.equals(DUNKELBLAU))
        {
            // #32669F
            l_sickColor = new Color(50, 102, 159);
        }
        else if (a_colorName.equals(BLAU1))
        {
            // #C6D8E9
            l_sickColor = new Color(198, 216, 233);
        }
        else if (a_colorName.equals(BLAU2))
        {
            // #DEE8F2
            l_sickColor = new Color(222, 232, 242);
        }
        else if (a_colorName.equals(GRUENGRAU))
        {
            // #B4B9AD
            l_sickColor = new Color(180, 185, 173);
        }
        else if (a_colorName.equals(GRAU1))
        {
            // #D8DAD5
            l_sickColor = new Color(216, 218, 213);
        }
        else if (a_colorName.equals(GRAU2))
        {
            // #E7E7E7
            l_sickColor = new Color(231, 231, 231);
        }
        else if (a_colorName.equals(WEISS))
        {
            // #FFFFFF
            l_sickColor = new Color(255, 255, 255);
        }
        else if (a_colorName.equals(DUNKELORANGE))
        {
            // #976800
            l_sickColor = new Color(151, 104, 0);
        }
        else if (a_colorName.equals(ORANGE1))
        {
            // #F0C85A
            l_sickColor = new Color(240, 200, 90);
        }
        else if (a_colorName.equals(ORANGE2))
        {
            // #FFF0D9
            l_sickColor = new Color(255, 240, 217);
        }
        else if (a_colorName.equals(SCHWARZ))
        {
            // #000000
            l_sickColor = new Color(0, 0, 0);
        }
        else if (a_colorName.equals(DUNKELGRAU))
        {
            // #303040
            l_sickColor = new Color(48, 48, 64);
        }
        // Callers must handle a null result for unknown names; for example getColor("Rot") returns
        // null because no constant holds that text.
        return l_sickColor;
    }

    /**
     * Get the color as hex-string.
     * @param a_colorName the color name
     * @return the hex-string
     */
    public static String getAsHexString(final String a_colorName)
    {
        // Keeps the same null default and the same non-null precondition on the name as getColor.
        String l_sickColor = null;

        // The branch order mirrors getColor, so a name added to one chain must also be added to
        // the other to keep both lookups in step.
        if (a_colorName.equals(SICK_BLAU))
        {
            // Six uppercase hex digits follow the '#', two per channel: 0x00 = 0, 0x84 = 132, 0xC2
            // = 194.
            l_sickColor = "#0084C2";
        }
        else if (a_colorName.equals(DUNKELBLAU))
        {
            l_sickColor = "#32669F";
        }
        else if (a_colorName.equals(BLAU1))
        {
            l_sickColor = "#C6D8E9";
        }
        else if (a_colorName.equals(BLAU2))
        {
            l_sickColor = "#DEE8F2";
        }
        else if (a_colorName.equals(GRUENGRAU))
        {
            l_sickColor = "#B4B9AD";
        }
        else if (a_colorName.equals(GRAU1))
        {
            l_sickColor = "#D8DAD5";
        }
        else if (a_colorName.equals(GRAU2))
        {
            l_sickColor = "#E7E7E7";
        }
        else if (a_colorName.equals(WEISS))
        {
            l_sickColor = "#FFFFFF";
        }
        else if (a_colorName.equals(DUNKELORANGE))
        {
            l_sickColor = "#976800";
        }
        else if (a_colorName.equals(ORANGE1))
        {
            l_sickColor = "#F6C859";
        }
        else if (a_colorName.equals(ORANGE2))
        {
            l_sickColor = "#FFF0D9";
        }
        else if (a_colorName.equals(SCHWARZ))
        {
            l_sickColor = "#000000";
        }
        else if (a_colorName.equals(DUNKELGRAU))
        {
            l_sickColor = "#303040";
        }

        // Returns one of the string literals above, or null when the name matched no constant.
        return l_sickColor;
    }
}
