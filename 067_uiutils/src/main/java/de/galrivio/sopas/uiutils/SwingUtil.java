package de.galrivio.sopas.uiutils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public final class SwingUtil {
	private static final Logger LOG = Logger.getLogger(SwingUtil.class
			.getName());

	private SwingUtil() {
	}

	/**
	 * A combo box's mouse events also arrive on its editor and arrow button, so the listener is
	 * attached to those as well as to the combo.
	 */
	public static void registerComboListener(JComboBox<?> combo, MouseListener listener) {
		Component l_editor = combo.getEditor().getEditorComponent();

		l_editor.addMouseListener(listener);
		Component[] l_comps = combo.getComponents();
		for (int i = 0; i < l_comps.length; i++) {
			if (l_comps[i] instanceof JButton) {
				l_comps[i].addMouseListener(listener);
			}
		}
		combo.addMouseListener(listener);
	}

	/**
	 * Mirrors registerComboListener and removes the listener from the same components.
	 */
	public static void unregisterComboListener(JComboBox<?> combo, MouseListener listener) {
		Component l_editor = combo.getEditor().getEditorComponent();

		l_editor.removeMouseListener(listener);
		Component[] l_comps = combo.getComponents();
		for (int i = 0; i < l_comps.length; i++) {
			if (l_comps[i] instanceof JButton) {
				l_comps[i].removeMouseListener(listener);
			}
		}
		combo.removeMouseListener(listener);
	}

    /**
     * Use this method to correctly initialize Swing components from a thread other than the
     * event dispatch thread.<br>
     * @param runnable
     * @see SwingUtilities
     */
    public static void invokeThreadSafe(Runnable runnable) {
        // Swings event dispatch thread is responsible for the GUI, so don't
        // update directly from the main thread -> use SwingUtilities.invoke[Later|AndWait]
        if (! SwingUtilities.isEventDispatchThread()) {
            // Off the dispatch thread this blocks until the runnable has run. On the dispatch
            // thread it runs directly, since invokeAndWait may not be called from there.
            try {
                SwingUtilities.invokeAndWait(runnable);
            }
            catch (InterruptedException e) {
            	// Restores the interrupt flag; the runnable may not have run yet when this
            	// returns.
            	Thread.currentThread().interrupt();
            }
            catch(Exception e) {
                // Exceptions thrown by the runnable arrive wrapped in InvocationTargetException;
                // they are logged and not rethrown.
                e.printStackTrace();
                LOG.log(Level.SEVERE, "Problem inovking: SwingUtilities.invokeAndWait(runnable);");
            }
        }
        else {
            runnable.run();
        }
    }

    /**
     * Like invokeThreadSafe() but doesn't wait for completion.
     * @param runnable
     */
    public static void invokeThreadSafeDontWait(Runnable runnable) {
        // Off the dispatch thread the runnable is queued and this returns at once; on it, the
        // runnable runs synchronously.
        if (! SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeLater(runnable);
            }
            catch(Exception e) {
                e.printStackTrace();
                LOG.log(Level.SEVERE, "Problem inovking: SwingUtilities.invokeAndWait(runnable);");
            }
        }
        else {
            runnable.run();
        }
    }

	/**
	 * Centers a dialog component on the whole screen.
	 * @param dialog
	 */
	public static void centerOnScreen(Window dialog) {
		Rectangle r = new Rectangle(new Point(0, 0), (Toolkit
				.getDefaultToolkit().getScreenSize()));
		centerOnRectangle(dialog, r);
	}

	/**
	 * Centers a dialog component on the middle of a given window.
	 * @param dialog
	 * @param wnd
	 */
	public static void centerOnWindow(Window dialog, Window wnd) {
		if (wnd == null) {
			centerOnScreen(dialog);
		} else {
			centerOnRectangle(dialog, wnd.getBounds());
		}
	}

	/**
	 * Centers a dialog component on a given rect.
	 * @param dialog
	 * @param rect
	 */
	private static void centerOnRectangle(Window dialog, Rectangle rect) {
		Dimension l_clientSize = dialog.getSize();
		// E.g. a 1920-wide rect at x=0 and an 800-wide dialog give x=560. A dialog larger than the
		// rect gets a negative offset and overhangs both sides.
		Point l_newLocation = new Point(
				(rect.width - l_clientSize.width) / 2 + rect.x,
				(rect.height - l_clientSize.height) / 2 + rect.y);

		dialog.setLocation(l_newLocation);
	}

	/** True, if the root (parent) window of the given component is the currently focused (active) window
	 * 
	 * @param component
	 * @return true - if the root (parent) window of the given component is the currently focused (active) window
	 */
	public static boolean isInFocusedWindow(Component component) {
		Component l_root = SwingUtilities.getRoot(component);
		Window l_activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		// getActiveWindow is null when no window of this application is active.
		return l_root == l_activeWindow;
	}
	
	/**
	 * Looks up a constant of <code>Color</code> by its name.
	 * 
	 * @param colorName - the color name to get the color for
	 * @return - the color for the given color name in <code>Color</code> format,
	 * 			 null if errors occur
	 */
	public static Color getColorObjectFromColorName(String colorName) {	
		Color l_color = null;
		
		try {
			// The name is matched against Color's constants ignoring case and underscores, so "RED"
			// and "red" give the same color. Unknown names are logged and give null.
			String l_fieldName = colorName.toLowerCase();
			for (Field l_field : Color.class.getDeclaredFields()) {
				if (l_field.getType() == Color.class
						&& l_field.getName().replace("_", "").equalsIgnoreCase(colorName.replace("_", ""))) {
					l_fieldName = l_field.getName();
					break;
				}
			}
			Field l_colorField = Color.class.getDeclaredField(l_fieldName);
			
			if (l_colorField != null) {
				l_color = (Color) l_colorField.get(null);
			}
		} catch (SecurityException e) {
			LOG.log(Level.SEVERE, "Access denied for the specified field.");
		} catch (NoSuchFieldException e) {
			LOG.log(Level.SEVERE, "Specified field not found.");
		} catch (IllegalArgumentException e) {
			LOG.log(Level.SEVERE, "Specified object is not of type color.");
		} catch (IllegalAccessException e) {
			LOG.log(Level.SEVERE, "Access denied for the specified field.");
		}
		
		return l_color;
	}
}
