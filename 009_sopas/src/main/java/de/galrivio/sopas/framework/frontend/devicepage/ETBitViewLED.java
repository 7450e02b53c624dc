/*
 * Swing label that shows one of several LED icons: each instance fixes its "on" icon from a colour
 * when it is constructed. setLEDState then switches between that icon and a shared "off" icon, and
 * it remembers the boolean state.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Label showing an LED icon that can be switched on and off.
 */
public class ETBitViewLED extends JLabel
{

    public static final boolean LED_ON  = true;
    public static final boolean LED_OFF = false;
    
    private static final ImageIcon LED_DEFAULT = FrontendResources.getIcon("LED_GREEN");
    private static final ImageIcon LED_OFF_ICON  = FrontendResources.getIcon("LED_OFF"); 
    
    /**
     * Lookup uses Color.equals, which compares the exact RGB and alpha values, so only the shades
     * listed below match. Color.ORANGE and the two cream tones reuse the yellow icon, and the blue
     * tints reuse the blue one.
     */
    static private final Map<Color, ImageIcon> color2Icon = new HashMap<Color, ImageIcon>(); 
    
    static 
    {
        color2Icon.put(Color.RED,    FrontendResources.getIcon("LED_RED"));
        color2Icon.put(Color.GREEN,  FrontendResources.getIcon("LED_GREEN"));
        color2Icon.put(Color.YELLOW, FrontendResources.getIcon("LED_YELLOW"));
        color2Icon.put(Color.BLUE,   FrontendResources.getIcon("LED_BLUE"));        
        color2Icon.put(Color.ORANGE, FrontendResources.getIcon("LED_YELLOW"));
        
        color2Icon.put(new Color(240,  200, 90),  FrontendResources.getIcon("LED_YELLOW"));   
        color2Icon.put(new Color(255, 240, 217),  FrontendResources.getIcon("LED_YELLOW"));
        
        color2Icon.put(new Color (0, 132, 194),   FrontendResources.getIcon("LED_BLUE"));
        color2Icon.put(new Color (198, 216, 233), FrontendResources.getIcon("LED_BLUE"));
        color2Icon.put(new Color (222, 232, 242), FrontendResources.getIcon("LED_BLUE"));
        color2Icon.put(new Color (0, 128, 30),    FrontendResources.getIcon("LED_GREEN"));
        color2Icon.put(new Color (220, 10, 32),   FrontendResources.getIcon("LED_RED"));
    }
    
    /**
     * Starts off, and no icon is displayed until setLEDState is called for the first time.
     */
    private boolean   ledState = LED_OFF;
    private ImageIcon ledIcon;
    
    public ETBitViewLED () 
    {
        setOpaque(false);
        ledIcon = LED_DEFAULT;
    }
    
    public ETBitViewLED (Color color, int index)
    {
        // Example: new Color(0, 132, 194) finds LED_BLUE, but new Color(0, 132, 195) or null finds
        // nothing, so the green default below is used.
        ledIcon = color2Icon.get(color);
        
        if (ledIcon == null)
        {
            ledIcon = LED_DEFAULT;
        }
    }
    
    
    public void setLEDState (boolean state)
    {
        ledState = state;
        // LED_ON shows the colour icon chosen at construction, and any other state shows the
        // shared off icon.
        setIcon((state == LED_ON) ? ledIcon : LED_OFF_ICON);
    }
    
    
    public boolean getLEDState()
    {
        return ledState;
    }
    
}
