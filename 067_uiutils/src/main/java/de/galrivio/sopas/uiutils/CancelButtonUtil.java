/*
 * Renders a text-only Swing button into four images (normal, rollover, pressed and disabled),
 * which BusyGlassPane draws instead of hosting a live button. Each create method builds a fresh
 * JButton, sets its model state and hands it to createImageFrom.
 */
package de.galrivio.sopas.uiutils;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * There are four states of the {@link JButton} required as {@link BufferedImage}s.
 *
 *
 */
final class CancelButtonUtil {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CancelButtonUtil.class);
    /**
     * The label is read once from the resource bundle; ICON is null, so the buttons carry text
     * only.
     */
    private static final String TEXT = RES.getString("busyglasspane.cancel");
    private static final Icon ICON = null;
    private final Container m_container;

    public CancelButtonUtil(Container container) {
        this.m_container = container;
    }

    BufferedImage createDefaultButton() {

        final JButton l_button = new JButton(TEXT, ICON);

        return createImageFrom(l_button);
    }


    BufferedImage createRolloverButton() {
        final JButton l_button = new JButton(TEXT, ICON);
        l_button.getModel().setRollover(true);

        return createImageFrom(l_button);
    }


    BufferedImage createPressedButton() {
        final JButton l_button = new JButton(TEXT, ICON);
        // Both flags are set because the basic look and feel draws the pressed look only when the
        // model is armed and pressed.
        l_button.getModel().setArmed(true);
        l_button.getModel().setPressed(true);

        return createImageFrom(l_button);
    }


    BufferedImage createDisabledButton() {
        final JButton l_button = new JButton(TEXT, ICON);
        l_button.getModel().setEnabled(false);

        return createImageFrom(l_button);
    }


    /**
     * Use to create an image from a JButton in its current state.
     *
     * @param p_button
     *            A button...
     * @return A BufferedImage containing an graphical representation from the button.
     */
    private BufferedImage createImageFrom(final JButton p_button) {
        // Non-opaque, so the button paints no background and the ARGB image stays transparent
        // around its face; the image takes the preferred size.
        p_button.setOpaque(false);
        final int l_width = p_button.getPreferredSize().width;
        final int l_height = p_button.getPreferredSize().height;
        final BufferedImage l_ret = new BufferedImage(l_width, l_height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D l_g2d = l_ret.createGraphics();
        l_g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Paints the button, which has no parent of its own, under m_container into the image;
        // dispose then frees the graphics context.
        SwingUtilities.paintComponent(l_g2d, p_button, m_container, 0, 0, l_width, l_height);
        l_g2d.dispose();

        return l_ret;
    }
}
