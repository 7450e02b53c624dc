/*
 * Shows the XY writer diagram in a white Swing panel fixed at 600 by 380 pixels. The constructor
 * builds the controller around this panel, then the painter around both, and finally gives the
 * painter to the controller as its view. Painting goes to the painter with the panel's current
 * size, and mouse presses go to the controller. Font and image queries are answered from font
 * metrics that createFontMetrics caches.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing;

import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterDiagramController;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterDiagramView;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterModel;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.XYWriterDiagramController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class XYWriterDiagramView extends JPanel implements MouseListener, IXYWriterDiagramView
{
    //--- private Variablen
    private final int width = 600;
    private final int height = 380;
    private final Color panelBackgroundColor = Color.white;
    
    private XYWriterDiagramPaint paint;
    private IXYWriterDiagramController controller;
    private FontMetrics metrics;

    public XYWriterDiagramView(IXYWriterModel _model)
    {
        super();
        // The controller must exist first because the painter's constructor takes it, and setView
        // can only follow once the painter exists.
        controller = new XYWriterDiagramController(_model, this);
        paint = new XYWriterDiagramPaint(this, controller);
        controller.setView(paint);
        
        this.setPreferredSize(new Dimension(width, height));
        this.setMaximumSize(new Dimension(width, height));
        this.setMinimumSize(new Dimension(width, height));
        this.setSize(width, height);
        
        this.setBackground(panelBackgroundColor);
        this.setVisible(true);
        this.addMouseListener(this);
    }

    public void paint(Graphics g)
    {
        // Uses the live size rather than the width and height constants.
        paint.paint(g, getSize().width, getSize().height, false);
    }

    public void mousePressed(MouseEvent e)
    {
        // Only presses reach the controller, with a millisecond timestamp; the other mouse
        // callbacks are empty.
        controller.setMousePosition(e.getX(), e.getY(), System.currentTimeMillis());
    }

    public void mouseClicked(MouseEvent e)
    {}

    public void mouseEntered(MouseEvent e)
    {}

    public void mouseExited(MouseEvent e)
    {}

    public void mouseReleased(MouseEvent e)
    {}

    public int getFontHeight(Object _font)
    {
        // metrics stays null until createFontMetrics runs, so calling this earlier throws
        // NullPointerException. The font argument is ignored, so the result belongs to the last
        // font cached.
        return metrics.getHeight();
    }

    public int getStringWidth(Object _font, String _str)
    {
        return metrics.stringWidth(_str);
    }

    public void createFontMetrics(Object font, Object graphics)
    {
        // Casts throw ClassCastException unless a java.awt.Font and a Graphics are passed.
        metrics = ((Graphics) graphics).getFontMetrics((Font) font);
    }

    public Object getImage()
    {
        // Component.createImage returns null while the panel is not displayable.
        return createImage(this.getSize().width, this.getSize().height);
    }

    public Object createFont(String name, int style, int size)
    {
        return null;
    }

    public void setSpecIsLoadMessageAndCreateDiagramStatusBar(String _message)
    {
        paint.setSpecIsLoadMessageAndCreateDiagramStatusBar(_message);
    }

}
