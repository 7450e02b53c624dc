package de.galrivio.sopas.one.glnode;

import javafx.scene.input.MouseEvent;

import org.joml.Vector3f;

/**
 * Only the contract for cameras; all behaviour lives in subclasses. The nested
 * CameraTransformation is the value object passed into and out of it.
 */
abstract public class GLCamera extends GLObject {

	/**
	 * Action on dragging.
	 */
	public enum CameraDraggedAction {
		/** Do nothing. */
		NOP,
		/** Move left-right, up-down or distance changed only. */
		MOVE,
		/** Rotate only. */
		ROTATE,
		/** Zoom only. */
		ZOOM;
	}

	/**
	 * Container for all transformations of a camera.
	 */
	public static final class CameraTransformation {

		/**
		 * The three vectors are final and only ever filled by value, so a CameraTransformation
		 * never shares a vector with its source.
		 */
		public final Vector3f m_translation = new Vector3f();
		
		public final Vector3f m_rotation = new Vector3f();

		/**
		 * Not set by the three-argument constructor; it stays zero there unless assigned
		 * afterwards.
		 */
		public final Vector3f m_location = new Vector3f();

		public float m_zoom;

		/**
		 * All vectors start at zero and the zoom at 0.
		 */
		public CameraTransformation() {
			// empty
		}

		public CameraTransformation(final Vector3f translation,
				final Vector3f rotation, final float zoom) {
			m_translation.set(translation);
			m_rotation.set(rotation);
			m_zoom = zoom;
		}

		/**
		 * Copies all four fields, including the location.
		 */
		public CameraTransformation(final CameraTransformation r) {

			// copy values
			set(r);
		}

		/**
		 * Copies values into the existing vectors rather than taking the references, so later
		 * changes to ct don't reach this object. ct must not be null.
		 */
		public void set(final CameraTransformation ct) {
			m_translation.set(ct.m_translation);
			m_rotation.set(ct.m_rotation);
			m_location.set(ct.m_location);
			m_zoom = ct.m_zoom;
		}
	}

	/**
	 * Handler for camera dragging.
	 */
	public interface ICameraDraggedHandler {
		/**
		 * Decides what to do with MPOUSE_DGARPPED event.
		 * 
		 * @param me
		 *            - Mouse event to check.
		 * @return CameraDraggedAction
		 */
		CameraDraggedAction handle(final MouseEvent me);
	}

	/**
	 * Only subclasses construct cameras; the node is handed on to GLObject.
	 */
	protected GLCamera(final GLNode node) {
		super(node);
	}	
	
	/**
	 * Sets lockTo2D flag for rotation.
	 * 
	 * @param lockTo2D
	 *            - If true camera's rotation/movement happens only in xy-plane. Otherwise 3D model is used.
	 */
	public abstract void setLockTo2D(final boolean lockTo2D);
	
	/**
	 * Gets current lockTo2D flag.
	 * 
	 * @return Current lockTo2D
	 */
	public abstract boolean isLockTo2D();	

	/**
	 * Set the camera frustum.
	 * 
	 * @param znear
	 *            - Near plane.
	 * @param zfar
	 *            - Far plane.
	 * @param fovy
	 *            - Field of view over y-axis.
	 */
	public abstract void setFrustum(final float znear, final float zfar,
			final float fovy);

	/**
	 * Defines the reference transformation for {@link #goHome()}
	 * 
	 * @param homeTransformation
	 *            Transformation values set at {@link #goHome()}
	 */
	public abstract void setHomeTransformation(CameraTransformation homeTransformation);

	/**
	 * Restores home view from the reference transformations defined by
	 * {@link #setHomeTransformation(CameraTransformation)}
	 */
	public abstract void goHome();

	/**
	 * Sets the movement range (in world units). Movements outside won't be
	 * considered.
	 * 
	 * @param translateMin
	 *            Minimal position to be reached
	 * @param translateMax
	 *            Maximal position to be reached
	 * 
	 * @see #setZoomRange(float, float)
	 */
	public abstract void setTranslationRange(final Vector3f translateMin, final Vector3f translateMax);

	/**
	 * Sets the movement range (in world units). Movements outside won't be
	 * considered.
	 * 
	 * @param zoomMin
	 *            Minimal zoom level to be reached (defines farest position to
	 *            look at the objects to be seen)
	 * @param zoomMax
	 *            Maximal zoom level to be reached (defines nearest position to
	 *            look at the objects to be seen)
	 * 
	 * @see #setTranslationRange(Vector3f, Vector3f)
	 */
	public abstract void setZoomRange(final float zoomMin, final float zoomMax);

	/**
	 * Extract the current camera transformations into <code>ct</code>.
	 * 
	 * @param ct
	 *            Reference where the extracted values have to be put.
	 */
	public abstract void getTransformation(CameraTransformation ct);

	/**
	 * Set all current camera parameters.
	 * 
	 * @param ct
	 *            - Camera parameters.
	 * @param animation
	 *            - If true the camera is moved smooth.
	 */
	public abstract void setTransformation(final CameraTransformation ct,
			final boolean animation);

	/**
	 * Unproject mouse coordinates into a ray.
	 * 
	 * @param mx
	 *            - Mouse x-coordinate.
	 * @param my
	 *            - Mouse y-coordinate.
	 * @param ray
	 *            - Will hold the ray after function call.
	 */
	public abstract void getMouseRay(final float mx, final float my, final GLUtils.Ray ray);

	/**
	 * Set the camera dragged action handler.
	 * 
	 * @param cdh
	 *            - GLCamera.ICameraDraggedHandler.
	 */
	public abstract void setCameraDraggedHandler(final ICameraDraggedHandler cdh);

	/**
	 * Adjust the zoom such that everything in the given {@link GLUtils.AxisAlignedBoundingBox}
	 * is seen.
	 * 
	 * @param aabb 
	 * 			- Bounding box with everything to be seen.
	 */
	public abstract void adjustZoom(final GLUtils.AxisAlignedBoundingBox aabb);

	/**
	 * Updates the uniforms for the view and perspective matrix.
	 * This method gets only called internally if changes in view or 
	 * perspective matrix occur.
	 */
	public abstract void updateViewPerspectiveMatrixUniform();

	/**
	 * Change the projection to define if the camera should have an orthographic view.
	 * 
	 * @param enabled true for an orthographic view, false for a perspective view
	 */
	public abstract void setOrthoView(boolean enabled);

	/**
	 * Returns true if the camera sees an orthographic view.
	 * 
	 * @return true if orthographic view is enabled, false for perspective view
	 */
	public abstract boolean isOrthoView();	
}
