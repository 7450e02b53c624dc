/*
 * Swing look and feel that keeps all of Metal's painting and only reports its own name, ID and
 * description, and that can install itself through activate.
 */
package de.galrivio.plaf;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The program's Swing look and feel (device windows and Swing dialogs): the JDK's cross-platform
 * look and feel under the program's name.
 */
public class SickLookAndFeel extends MetalLookAndFeel {

    private static final long serialVersionUID = 1L;

    @Override
    public String getName() {
        return "Sopas";
    }

    @Override
    public String getID() {
        return "SickLookAndFeel";
    }

    @Override
    public String getDescription() {
        return "Swing look and feel of the engineering tool";
    }

    /**
     * Installs this look and feel for all Swing components created afterwards.
     *
     * @throws IllegalStateException if the platform does not support it
     */
    public static void activate() {
        try {
            // The checked UnsupportedLookAndFeelException is wrapped in an unchecked one, so
            // callers of activate need no try block and still get the original as cause.
            UIManager.setLookAndFeel(new SickLookAndFeel());
        } catch (UnsupportedLookAndFeelException l_ex) {
            throw new IllegalStateException("Look and feel not supported: " + l_ex.getMessage(), l_ex);
        }
    }
}
