/*
 * Draws a black line along the top edge of its area as a grid element that holds no value. The
 * no-argument constructor supplies empty named values, so the argument read in initialize() has an
 * object to work on. A status provider is created only when a device is set. Value, popup, enable
 * and action hooks do nothing, and focus events are passed on to the registered focus listeners.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.layout.IGridable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

/**
 * Edit element that draws a horizontal separator line.
 */
public class ETSeparator extends ETEditElement implements IGridable {

    /**
     * Dimension for Grid Layout
     */
    private static final Dimension GRID_SIZE = new Dimension(1, 1);

    private static final Dimension SGL_GRID_SIZE = new Dimension(-1, 1);

    public ETSeparator() {
        // Gives the element an empty argument set so it can be created and initialized without
        // configured arguments.
        setArguments(new NamedValues());
    }

    public String getXML() {
        return null;
    }

    public void initialize() {
        extractValuesFromArguments();

        super.initialize();

        // Without a device no status provider is created.
        if (device != null) {
            this.parameterStatusProvider = new StatusProvider(this, null, device);
        }
    }

    protected void initPopupMenu() {
        // Empty
    }

    protected void saveValue() {
        // Empty
    }

    protected void updateValue(Object newValue) {
        // Empty
    }

    public void enableEditElement(boolean state) {
        // Empty
    }

    public void addActionListener(ActionListener actionListener) {
        // Empty
    }

    /**
     * This function paints a line to the Panel.
     * 
     * @param g
     *            current Graphic-object
     */
    public void paintComponent(Graphics g) {
        try {
            super.paintComponent(g);
            // With y1 and y2 both 0, the line runs along the top pixel row from x = 0 to the
            // current width.
            int x1 = 0;
            int x2 = 0;
            int y1 = 0;
            int y2 = 0;
            x2 = (int) getSize().getWidth();

            g.setColor(Color.black);
            g.drawLine(x1, y1, x2, y2);
        } catch (Exception e) {
            // Painting errors are caught and printed, so they do not leave paintComponent.
            System.out.println("error while painting ETSeparator");
        }
    }

    public Dimension getGridSize() {
        return GRID_SIZE;
    }

    public void focusGained(FocusEvent e) {
        // Focus changes are forwarded to the listeners registered on this element.
        notifyAllFocusListenersFocusGained(e);
    }

    public void focusLost(FocusEvent e) {
        notifyAllFocusListenersFocusLost(e);
    }

    public Dimension getSGLGrid() {
        return SGL_GRID_SIZE;
    }
}
