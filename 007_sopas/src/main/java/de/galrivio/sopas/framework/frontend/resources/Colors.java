package de.galrivio.sopas.framework.frontend.resources;

import java.awt.Color;

/**
 * Predefined color instances.
 */
public class Colors extends Color
{
    /**
     * Color instant.
     */
    public static final Colors SICK_BLAU = new Colors(0, 132, 194);
    /**
     * Color instant.
     */
    public static final Colors DUNKELBLAU = new Colors(50, 102, 159);
    /**
     * Color instant.
     */                                           
    public static final Colors BLAU1 = new Colors(198, 216, 233);
    /**
     * Color instant.
     */
    public static final Colors BLAU2 = new Colors(222, 232, 242);
    /**
     * Color instant.
     */
    public static final Colors GRAU1 = new Colors(216, 218, 213);
    /**
     * Color instant.
     */
    public static final Colors GRAU2 = new Colors(231, 231, 231);
    /**
     * Color instant.
     */
    public static final Colors DUNKELORANGE = new Colors(201, 144, 5);
    /**
     * Color instant.
     */
    public static final Colors ORANGE1 = new Colors(240, 200, 90);
    /**
     * Color instant.
     */
    public static final Colors ORANGE2 = new Colors(255, 240, 217);
    /**
     * Color instant.
     */
    public static final Colors WEISS = new Colors(Color.WHITE);
    /**
     * Color instant.
     */
    public static final Colors GRUENGRAU = new Colors(180, 185, 173);
    /**
     * Color instant.
     */
    public static final Colors SCHWARZ = new Colors(Color.BLACK);
    /**
     * Color instant.
     */
    public static final Colors ROT = new Colors(240, 0, 0);
    /**
     * Color instant.
     */
    public static final Colors DARK_RED = new Colors(220, 10, 32);
    /**
     * Color instant.
     */
    public static final Colors DARK_GREEN = new Colors(0, 128, 30);


    /**
     * C'tor.
     *
     * @param c Java AWT color
     */
    public Colors(Color c)
    {
        // Copies all four channels, so a translucent source colour keeps its alpha.
        super(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
    }
    
    
    /**
     * C'tor.
     *
     * @param r RGB color part
     * @param g RGB color part
     * @param b RGB color part
     */
    public Colors(int r, int g, int b)
    {
        // This constructor gives alpha 255; java.awt.Color rejects channels outside 0..255 with
        // IllegalArgumentException.
        super(r, g, b);
    }
    
    
    /**
     * Gets the color value as a hex representation, i.e. #00FF00 for green
     *
     * @return The color value as hex code
     */
    public String toHexString()
    {
    	// Integer.toHexString drops leading zeros, so values below 16 give a single digit.
    	String r = Integer.toHexString(getRed());
    	// Pads to two digits, e.g. 5 -> "5" -> "05".
    	if (r.length() != 2)
    		r = "0" + r;
    	String g = Integer.toHexString(getGreen());
    	if (g.length() != 2)
    		g = "0" + g;
    	String b = Integer.toHexString(getBlue());
    	if (b.length() != 2)
    		b = "0" + b;
    	// Alpha is not included; e.g. SICK_BLAU (0,132,194) -> "#0084c2" -> "#0084C2".
    	return ("#" + r + g + b).toUpperCase();
    }

}
