package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.awt.Component;
import java.awt.Window;
import java.util.List;

import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

/**
 * Positions AWT or JavaFX windows inside the visual bounds of one screen. The screen is fixed at
 * construction and is never re-read.
 */
public class WindowArranger {
	private Screen m_screen = null;

	/**
	 * Takes Object so AWT and JavaFX windows share one path. A null or other reference leaves the
	 * screen unset, and the primary screen is used instead.
	 */
	private WindowArranger(Object reference) {
		if (reference instanceof Window) {
			Window l_reference = (Window) reference;
			m_screen = FXUtil.findScreenFor(new Rectangle2D(l_reference.getX(), l_reference.getY(), l_reference.getWidth(), l_reference.getHeight()));
		} else if (reference instanceof javafx.stage.Window) {
			javafx.stage.Window l_reference = (javafx.stage.Window) reference;
			m_screen = FXUtil.findScreenFor(new Rectangle2D(l_reference.getX(), l_reference.getY(), l_reference.getWidth(), l_reference.getHeight()));
		}

		if (m_screen == null) {
			m_screen = Screen.getPrimary();
		}
	}

	public WindowArranger(Component reference) {
		this(findWindowAncestor(reference));
	}

	public WindowArranger(javafx.stage.Window reference) {
		this((Object) reference);
	}

	public WindowArranger(Node reference) {
		this(findWindowAncestor(reference));
	}

	/**
	 * Returns the component itself if it is a window, otherwise its nearest window ancestor. This
	 * is null for a component outside any window hierarchy.
	 */
	private static Object findWindowAncestor(Component reference) {
		return reference instanceof Window ? reference : SwingUtilities.getAncestorOfClass(Window.class, reference);
	}
	
	/**
	 * Null for a node without a scene, which makes the arranger fall back to the primary screen.
	 */
	private static javafx.stage.Window findWindowAncestor(Node reference) {
		return ((reference == null) || (reference.getScene() == null)) ? null : reference.getScene().getWindow();
	}
		
	/** Arranges the windows in columns.
	 * @param cols the number of columns
	 * @param windows all windows to arrange
	 */
	public void arrangeWindowsInColumns(int cols, List<?> windows) {
		Rectangle2D l_visualBounds = m_screen.getVisualBounds();

		// cols must be positive. Example: visual width 1920 with 3 columns gives 640 pixels per
		// column.
		int l_colWidth = (int) (l_visualBounds.getWidth() / cols);
		// Rows are capped at 2, so later windows wrap to the top left and overlap. Example: 7
		// windows in 3 columns gives ceil(7/3)=3, capped to 2, so window 7 lands on row 0, column
		// 0.
		int l_rows = Math.min(2, (int) Math.ceil(windows.size() / (double) cols));
		int l_rowHeight = (int) (l_visualBounds.getHeight() / l_rows);
		int l_col = 0, l_row = 0;

		for (Object w : windows) {
			setWindowBounds(w, (int) l_visualBounds.getMinX() + l_col * l_colWidth,
					(int) l_visualBounds.getMinY() + l_row * l_rowHeight, l_colWidth, l_rowHeight);
			if (++l_col >= cols) {
				l_col = 0;
				if (++l_row >= l_rows) {
					l_row = 0;
				}
			}
		}
	}
	
	/** Arranges the windows in rows in the left half of the screen.
	 * @param rows the number of rows
	 * @param windows all windows to arrange
	 */
	public void arrangeWindowsLeft(int rows, List<?> windows) {
		Rectangle2D l_visualBounds = m_screen.getVisualBounds();

		// Width is half the visual width. rows must be positive, and windows beyond rows wrap to
		// the top row.
		int l_colWidth = (int) (l_visualBounds.getWidth() / 2.0);
		int l_rowHeight = (int) (l_visualBounds.getHeight() / rows);
		int l_row = 0;

		for (Object w : windows) {
			setWindowBounds(w, (int) l_visualBounds.getMinX(), (int) l_visualBounds.getMinY() + l_row * l_rowHeight,
					l_colWidth, l_rowHeight);
			if (++l_row >= rows) {
				l_row = 0;
			}
		}
	}
	
	/** Arranges the windows in rows in the right half of the screen.
	 * @param rows the number of rows
	 * @param windows all windows to arrange
	 */
	public void arrangeWindowsRight(int rows, List<?> windows) {
		Rectangle2D l_visualBounds = m_screen.getVisualBounds();

		int l_colWidth = (int) (l_visualBounds.getWidth() / 2.0);
		int l_rowHeight = (int) (l_visualBounds.getHeight() / rows);
		int l_row = 0;

		for (Object w : windows) {
			// Starts at the truncated half width, so both halves line up with arrangeWindowsLeft.
			setWindowBounds(w, (int) l_visualBounds.getMinX() + l_colWidth,
					(int) l_visualBounds.getMinY() + l_row * l_rowHeight, l_colWidth, l_rowHeight);
			if (++l_row >= rows) {
				l_row = 0;
			}
		}
	}
	
	/** Centers a window on the screen.
	 * @param stage the window
	 */
	public void centerWindowOnScreen(Stage stage) {
		Rectangle2D l_visualBounds = m_screen.getVisualBounds();

		Point2D l_center = new Point2D(
				l_visualBounds.getMinX() + l_visualBounds.getWidth() / 2.0,
				l_visualBounds.getMinY() + l_visualBounds.getHeight() / 2.0
		);
		// Uses the stage's current size, so the stage must already have its width and height.
		stage.setX(l_center.getX() - (stage.getWidth() / 2.0));
		stage.setY(l_center.getY() - (stage.getHeight() / 2.0));
	}
	
	/**
	 * Moves and shrinks the window so that it lies fully within the visual bounds of the screen of this arranger.
	 * 
	 * @param w
	 *            the window which shall be moved that it is fully visible on the screen
	 */
	public void ensureFullyVisible(Object w) {
		Rectangle2D l_visualBounds = m_screen.getVisualBounds();
		Rectangle2D l_windowBounds = getWindowBounds(w);

		// Size is clamped first so the position clamp cannot push x or y below the minimum.
		// Example: bounds 0..1920, window x=1800 width 400 gives x = max(0, min(1520, 1800)) =
		// 1520.
		int l_width = (int) Math.min(l_visualBounds.getWidth(), l_windowBounds.getWidth());
		int l_height = (int) Math.min(l_visualBounds.getHeight(), l_windowBounds.getHeight());
		int l_x = (int) Math.max(l_visualBounds.getMinX(),
				Math.min(l_visualBounds.getMaxX() - l_width, l_windowBounds.getMinX()));
		int l_y = (int) Math.max(l_visualBounds.getMinY(),
				Math.min(l_visualBounds.getMaxY() - l_height, l_windowBounds.getMinY()));

		setWindowBounds(w, l_x, l_y, l_width, l_height);
	}

	/**
	 * Anything that is not an AWT Window is cast to a JavaFX window, so other types throw
	 * ClassCastException.
	 */
	private Rectangle2D getWindowBounds(Object w) {
		if (w instanceof Window) {
			return new Rectangle2D(((Window) w).getX(), ((Window) w).getY(), ((Window) w).getWidth(),
					((Window) w).getHeight());
		} else {
			return new Rectangle2D(((javafx.stage.Window) w).getX(), ((javafx.stage.Window) w).getY(),
					((javafx.stage.Window) w).getWidth(), ((javafx.stage.Window) w).getHeight());
		}
	}
	
	/**
	 * Objects of any other type are ignored without error.
	 */
	private void setWindowBounds(Object w, int x, int y, int width, int height) {
		if (w instanceof Window) {
			((Window) w).setBounds(x, y, width, height);
		} 
		
		if (w instanceof javafx.stage.Window) {
			((javafx.stage.Window) w).setX(x);
			((javafx.stage.Window) w).setY(y);
			((javafx.stage.Window) w).setWidth(width);
			((javafx.stage.Window) w).setHeight(height);
		}
	}
}
