/*
 * Controller for the decorator FXML that DialogBuilder.decorate loads around a dialog's content: a
 * frame with a title label, a close icon, two move regions and eight edge and corner resize
 * regions. It finds its stage only after loading, through Platform.runLater. The drag handler
 * works out how far the pointer moved on screen since the last event and then moves or resizes the
 * stage. setStageBounds keeps the size at or above the stage's minimum. decorate calls setTitle,
 * setResizeable and setCloseable after the FXML is loaded.
 */
package de.galrivio.davinci.ui.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Point2D;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

public class DialogDecoratorController implements Initializable {
	@FXML
	private AnchorPane normalBackground;

	@FXML
	private Region normalBackgroundRegion;

	@FXML
	private Region normalUnfocusedBackground;

	@FXML
	private AnchorPane maximizedBackground;

	@FXML
	private Region maximizedUnfocusedBackground;

	@FXML
	private AnchorPane controlsPane;

	@FXML
	private Label dialogTitleLabel;

	@FXML
	private BorderPane contentPane;

	@FXML
	private AnchorPane glassPane;

	@FXML
	private Region moveRegion;

	@FXML
	private Region move2Region;

	@FXML
	private Region resizeNWRegion;

	@FXML
	private Region resizeNRegion;

	@FXML
	private Region resizeNERegion;

	@FXML
	private Region resizeERegion;

	@FXML
	private Region resizeSERegion;

	@FXML
	private Region resizeSRegion;

	@FXML
	private Region resizeSWRegion;

	@FXML
	private Region resizeWRegion;
	
	@FXML
	private ImageView closeIcon;
	

	// State and functionality variables
	private Point2D m_initialGrabLocation;
	/**
	 * Last screen position of the pointer; each drag moves the stage by the distance from this
	 * point and then updates it.
	 */
	private Point2D m_recentMoveLocation;
	/**
	 * Set by the runLater task in initialize.
	 */
	private Stage m_stage;
	/**
	 * When false, drags on the resize regions are ignored, but moving still works.
	 */
	private boolean m_Resizeable = true;

	public void setTitle(String label) {
		dialogTitleLabel.setText(label);
	}

	public void setResizeable(boolean resizeable) {
		m_Resizeable = resizeable;
	}

	/**
	 * Initializes the controller.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		Platform.runLater(() -> {
			// Deferred because initialize runs inside load(), before decorate makes the loaded
			// root the scene's root, so the region has no window yet.
			m_stage = (Stage) resizeERegion.getScene().getWindow();
		});
	}

	@FXML
	protected void onMoveOrResizeMousePressed(MouseEvent e) {
		// Recording the press makes the first drag measure from the point where the mouse was
		// pressed.
		m_initialGrabLocation = new Point2D(e.getSceneX(), e.getSceneY());
		m_recentMoveLocation = new Point2D(e.getScreenX(), e.getScreenY());
	}

	@FXML
	protected void onMoveOrResizeMouseReleased(MouseEvent e) {

	}

	@FXML
	protected void onMoveOrResizeMouseDragged(MouseEvent e) {
		// If no press was seen, the first drag only records the pointer position and does not move
		// anything.
		if (m_initialGrabLocation == null) {
			m_initialGrabLocation = new Point2D(e.getSceneX(), e.getSceneY());
			m_recentMoveLocation = new Point2D(e.getScreenX(), e.getScreenY());
			return;
		}

		double l_evtScreenX = e.getScreenX();
		double l_evtScreenY = e.getScreenY();

		// For example, a previous screen X of 500 and an event X of 512 give a dX of 12.
		double l_dX = l_evtScreenX - m_recentMoveLocation.getX();
		double l_dY = l_evtScreenY - m_recentMoveLocation.getY();

		m_recentMoveLocation = new Point2D(e.getScreenX(), e.getScreenY());

		Object l_src = e.getSource();

		if (l_src == moveRegion || l_src == move2Region) {
			setStageBounds(m_stage.getX() + l_dX, m_stage.getY() + l_dY, null, null);
		} else {
			if (!m_Resizeable)
				return;
			// The west and north edges move with the pointer while the opposite edges stay put.
			// For example, x 100, width 400 and dX 10 give x 110 and width 390, so the right edge
			// stays at 500.
			if (l_src == resizeNWRegion) {
				setStageBounds(m_stage.getX() + l_dX, m_stage.getY() + l_dY, m_stage.getWidth() - l_dX,
						m_stage.getHeight() - l_dY);
			} else if (l_src == resizeNRegion) {
				setStageBounds(null, m_stage.getY() + l_dY, null, m_stage.getHeight() - l_dY);
			} else if (l_src == resizeNERegion) {
				setStageBounds(null, m_stage.getY() + l_dY, m_stage.getWidth() + l_dX, m_stage.getHeight() - l_dY);
			} else if (l_src == resizeERegion) {
				setStageBounds(null, null, m_stage.getWidth() + l_dX, null);
			} else if (l_src == resizeSERegion) {
				setStageBounds(null, null, m_stage.getWidth() + l_dX, m_stage.getHeight() + l_dY);
			} else if (l_src == resizeSRegion) {
				setStageBounds(null, null, null, m_stage.getHeight() + l_dY);
			} else if (l_src == resizeSWRegion) {
				setStageBounds(m_stage.getX() + l_dX, null, m_stage.getWidth() - l_dX, m_stage.getHeight() + l_dY);
			} else if (l_src == resizeWRegion) {
				setStageBounds(m_stage.getX() + l_dX, null, m_stage.getWidth() - l_dX, null);
			}
		}
	}

	@FXML
	protected void onMoveOrRestoreMouseClick(MouseEvent e) {

	}

	@FXML
	protected void onCloseMouseClick(MouseEvent e) {
		// close() hides the stage, which fires the WINDOW_HIDDEN handler from
		// DialogBuilder.configStage; that handler removes the dialog from the open list and runs
		// the close callback.
		m_stage.close();
	}

	/**
	 * A null argument leaves that bound unchanged. When the size is clamped, x is moved back so
	 * the far edge stays fixed. For example, x 110 and w 390 with a minimum width of 395 give
	 * width 395 and x 110+390-395=105, and the right edge stays at 500.
	 */
	private void setStageBounds(Double x, Double y, Double w, Double h) {
		if (x != null)
			m_stage.setX(w == null ? x : x + w - Math.max(m_stage.getMinWidth(), w));
		if (y != null)
			m_stage.setY(h == null ? y : y + h - Math.max(m_stage.getMinHeight(), h));
		if (w != null)
			m_stage.setWidth(Math.max(m_stage.getMinWidth(), w));
		if (h != null)
			m_stage.setHeight(Math.max(m_stage.getMinHeight(), h));
	}

	public void setCloseable(boolean closeable) {
		closeIcon.setVisible(closeable);
	}
}
