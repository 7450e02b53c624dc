/*
 * Keeps a view-projection matrix for a GL node and uploads it as a shader uniform during
 * rendering. Mouse drags and scroll events change the shared camera transformation (target
 * translation, rotation angles, zoom distance) and set a dirty flag. The next renderObject call
 * then rebuilds the matrix and the ray builder's frustum data. Animated transitions run on an
 * AnimationTimer that hands each interpolation step to the node through postEvent. While an
 * animation runs, the atomic animating flag blocks goHome, mode switches, scrolling and new
 * transformations, but not drags.
 */
package de.galrivio.sopas.one.glnode;

import static de.galrivio.sopas.one.glnode.GLUtils.forceToRange;
import static de.galrivio.sopas.one.glnode.GLUtils.forceToRangef;
import static de.galrivio.sopas.one.glnode.GLUtils.normalizeAngle;
import static de.galrivio.sopas.one.glnode.GLUtils.toFloatBuffer16;
import static org.lwjgl.opengl.GL11.glViewport;
import static org.lwjgl.opengl.GL20.glUniformMatrix4fv;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.AnimationTimer;
import javafx.beans.value.ChangeListener;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

import org.joml.FrustumIntersection;
import org.joml.FrustumRayBuilder;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import de.galrivio.sopas.one.glnode.GLUtils.AxisAlignedBoundingBox;
import de.galrivio.sopas.one.glnode.GLUtils.Ray;

public final class GLOrbitCamera
extends GLCamera
{
	/**
	 * Animation length in milliseconds; CameraAnimation.handle divides the timer's nanosecond
	 * timestamps by 1,000,000 before comparing against it.
	 */
	private final static long ANIMATION_DURATION = 300;
	
	/**
	 * Pan and drag-zoom scale with the current zoom, so the same drag moves the view equally on
	 * screen at any distance: a 100 px drag at zoom 10 pans 100 * 10 * 0.0015 = 1.5 units.
	 */
	private final static float TRANSLATION_SENSITIVITY = 0.0015f;
	/**
	 * Radians per dragged pixel, so a 100 px drag rotates by 1 radian.
	 */
	private final static float ROTATION_SENSITIVITY = 0.01f;
	private final static float SCROLL_SENSITIVITY = 0.002f;
	
	/**
	 * Scratch quaternion shared by updateVPMatrix and moveCamera; each call resets it with
	 * identity() first, so no rotation carries over between calls.
	 */
	private final Quaternionf m_rotationBuffer = new Quaternionf();
	private final Vector3f m_upVectorBuffer = new Vector3f(0.0f,0.0f,1.0f);
	
	/**
	 * The zoom bounds below copy these defaults once at construction; later setFrustum calls do
	 * not change them.
	 */
	private float m_fov = GLUtils.toRadians(60.0f), m_znear = 0.01f, m_zfar = 1000;
	private Vector3f m_translationMin, m_translationMax;
	private float m_zoomMin = m_znear, m_zoomMax = m_zfar;
	
	/**
	 * Cached result, valid only while m_vpMatrixDirty is false; every mutator sets the flag and
	 * only updateVPMatrix() clears it.
	 */
	private final Matrix4f m_vpMatrix = new Matrix4f();
	private boolean m_vpMatrixDirty = true;
	
	private final CameraTransformation m_transformation = new CameraTransformation();
	/**
	 * Default home pose: target at the origin, tilted 45 degrees about X, 10 units from the
	 * target.
	 */
	private CameraTransformation m_homeTransformation = 
			new CameraTransformation(new Vector3f(),new Vector3f(GLUtils.toRadians(45.0f),0.0f,0.0f),10.0f);
	
	private boolean m_lockTo2D;
	private boolean m_orthoView;
	
	/**
	 * Pointer position at the previous drag step, or null when no press has been seen since the
	 * last release; boxed so null can mark that state.
	 */
	private Double m_dragStartX, m_dragStartY;
	
	private final MouseRayBuilder m_rayBuilder = new MouseRayBuilder();
	
	private AtomicBoolean m_animating = new AtomicBoolean();
	
	private ICameraDraggedHandler m_cameraDraggedHandler = new CameraDraggedHandler();
	
	/**
	 * Width and height changes alter the aspect ratio that feeds the projection, so both listeners
	 * only mark the matrix dirty.
	 */
	GLOrbitCamera(GLNode node) {
		super(node);
		goHome();
		
		ChangeListener<Number> l_sizeListener = (observable,oldValue,newValue) -> {
			m_vpMatrixDirty = true;
		};
		
		node.fitWidthProperty().addListener(l_sizeListener);
		node.fitHeightProperty().addListener(l_sizeListener);
	}
	
	@Override
	public void setFrustum(float fov,float znear,float zfar) {
		m_fov = fov;
		m_znear = znear;
		m_zfar = zfar;
		m_vpMatrixDirty = true;
	}
	
	@Override
	public void setHomeTransformation(CameraTransformation ct) {
		m_homeTransformation.set(ct);
	}
	
	@Override
	public void setTranslationRange(Vector3f min,Vector3f max) {
		m_translationMin = min;
		m_translationMax = max;
		m_vpMatrixDirty = true;
	}
	
	@Override
	public void setZoomRange(float min,float max) {
		m_zoomMin = min;
		m_zoomMax = max;
		m_vpMatrixDirty = true;
	}
	
	@Override
	public void setLockTo2D(boolean lockTo2D) {
		if( !m_animating.get() ) {
			m_lockTo2D = lockTo2D;
			goHome();
		}
	}
	
	@Override
	public boolean isLockTo2D() {
		return m_lockTo2D;
	}
	
	@Override
	public void setOrthoView(boolean ortho) {
		if( !m_animating.get() ) {
			m_orthoView = ortho;
			goHome();
		}
	}
	
	@Override
	public boolean isOrthoView() {
		return m_orthoView;
	}

	@Override
	protected void renderObject() {	
		// The viewport uses the node's GL pixel size, while the aspect ratio inside the matrix
		// comes from the fit width and height.
		if( m_vpMatrixDirty ) {
			updateVPMatrix();
		}
		
		glViewport(0,0,getNode().getGLWidth(),getNode().getGLHeight());
		updateViewPerspectiveMatrixUniform();
	}

	@Override
	public void updateViewPerspectiveMatrixUniform() {
		glUniformMatrix4fv(
				getNode().getProgram().getViewPerspectiveMatrixUniform(),
				false,
				toFloatBuffer16(m_vpMatrix));
	}
	
	/**
	 * Builds projection then view into dest, and as a side effect writes the eye position into
	 * transformation.m_location. In ortho or 2D mode the shorter screen side spans tan(fov/2) *
	 * zoom. Example: fov 60 degrees, zoom 10, aspect 2 gives half-height 5.77 and half-width
	 * 11.55. The ortho depth range is fixed at 0 to 1000 regardless of m_znear and m_zfar.
	 */
	private void updateVPMatrix(CameraTransformation transformation,Matrix4f dest) {
		dest.identity();
		
		float l_aspect = (float)(getNode().getFitWidth() / getNode().getFitHeight());
		
		if( m_lockTo2D || m_orthoView ) {
			float l_width = ((float)Math.tan(m_fov / 2)) * transformation.m_zoom / Math.min(1.0f,1.0f / l_aspect),
					l_height = ((float)Math.tan(m_fov / 2)) * transformation.m_zoom / Math.min(1.0f,l_aspect);
			
			dest.ortho(
					-l_width,
					l_width,
					-l_height,
					l_height,
					0.0f,
					1000.0f,
					false);
		} else {
			dest.perspective(
					m_fov,
					l_aspect,
					m_znear,
					m_zfar);
		}
		
		// The eye starts zoom units along -Y from the target, then is rotated by X pitch followed
		// by Z yaw. For the home pose, (0,-10,0) rotated 45 degrees about X becomes
		// (0,-7.07,-7.07) before the translation is added.
		Quaternionf l_rotation = m_rotationBuffer.identity()
				.rotateZ(transformation.m_rotation.z)
				.rotateX(transformation.m_rotation.x);
		
		transformation.m_location.set(0.0f,-transformation.m_zoom,0.0f);
		transformation.m_location.rotate(l_rotation);
		transformation.m_location.add(transformation.m_translation);
		
		// The up vector is world Z turned by the same rotation, so it stays perpendicular to the
		// view direction at every pitch.
		dest.lookAt(
				transformation.m_location,
				transformation.m_translation,
				m_upVectorBuffer.set(0.0f,0.0f,1.0f).rotate(l_rotation));
		
		// Only the stored eye position is flipped; lookAt has already used the unflipped value.
		transformation.m_location.z *= -1.0f; // Für OpenGL anpassen
		
		dest.scale(1.0f,1.0f,-1.0f);
	}
	
	/**
	 * The ray builder copies from m_vpMatrix, so it must be refreshed after the matrix is rebuilt
	 * and before the flag is cleared.
	 */
	private void updateVPMatrix() {
		updateVPMatrix(m_transformation,m_vpMatrix);
		m_rayBuilder.updateVPMatrix();
		m_vpMatrixDirty = false;
	}
	
	@Override
	public void goHome() {
		if( !m_animating.get() ) {
			m_transformation.set(m_homeTransformation);
			m_vpMatrixDirty = true;
		}
	}
	
	@Override
	public void adjustZoom(AxisAlignedBoundingBox box) {
		// Works on copies so the live transformation and matrix stay untouched until the final
		// zoom is known.
		FrustumIntersection l_intersection = new FrustumIntersection();
		CameraTransformation l_transformation = new CameraTransformation(m_transformation);
		Matrix4f l_vpMatrix = new Matrix4f();
		
		// Bisection for the smallest zoom that keeps the box completely inside the frustum
		float l_zoomMin = m_zoomMin, l_zoomMax = m_zoomMax, l_zoomInside = Float.NaN;
		// The loop halves the interval until it is narrower than 0.002; for the default range 0.01
		// to 1000 that takes 19 passes. The result is only correct if the box being inside is
		// monotonic in zoom.
		while( Math.abs(l_zoomMax - l_zoomMin) > 0.002f ) {
			l_transformation.m_zoom = (l_zoomMax + l_zoomMin) / 2;
			updateVPMatrix(l_transformation,l_vpMatrix);
			
			l_intersection.set(l_vpMatrix);
			int l_result = l_intersection.intersectAab(box.m_min,box.m_max);
			
			if( l_result == FrustumIntersection.INSIDE ) {
				l_zoomMax = l_transformation.m_zoom;
				l_zoomInside = l_zoomMax;
			} else {
				l_zoomMin = l_transformation.m_zoom;
			}
		}
		
		// If no tested zoom fit the box, the camera falls back to the largest allowed zoom.
		m_transformation.m_zoom = Float.isNaN(l_zoomInside) ? m_zoomMax : l_zoomInside;
		m_vpMatrixDirty = true;
	}
	
	/**
	 * The offset lies in the camera's own X (right) and Z (up) axes and is rotated into world
	 * space. The moved target is then clamped to the translation range.
	 */
	private void moveCamera(float offsetX,float offsetZ) {
		Vector3f l_offset = new Vector3f(offsetX,0.0f,offsetZ);
		Quaternionf l_rotation = m_rotationBuffer.identity()
				.rotateZ(m_transformation.m_rotation.z)
				.rotateX(m_transformation.m_rotation.x);
		l_offset.rotate(l_rotation);
		m_transformation.m_translation.add(l_offset.x,l_offset.y,l_offset.z);
		forceToRange(m_transformation.m_translation,m_translationMin,m_translationMax,m_transformation.m_translation);
		
		m_vpMatrixDirty = true;
	}
	
	private void zoomCamera(float offset) {
		m_transformation.m_zoom = forceToRangef(m_transformation.m_zoom + offset,m_zoomMin,m_zoomMax);
		m_vpMatrixDirty = true;
	}
	
	/**
	 * Y rotation is always reset to zero. In 2D mode the current pitch is kept and only the Z
	 * angle changes.
	 */
	private void rotateCamera(float offsetX,float offsetZ) {
		if( m_lockTo2D ) { // Einschränkung auf 2D
			m_transformation.m_rotation.set(
					m_transformation.m_rotation.x,
					0.0f,
					normalizeAngle(m_transformation.m_rotation.z + offsetZ));
		} else {
			m_transformation.m_rotation.set(
					normalizeAngle(m_transformation.m_rotation.x + offsetX),
					0.0f,
					normalizeAngle(m_transformation.m_rotation.z + offsetZ));
		}
		
		m_vpMatrixDirty = true;
	}
	
	@Override
	public void setCameraDraggedHandler(ICameraDraggedHandler handler) {
		m_cameraDraggedHandler = handler;
	}

	@Override
	protected boolean onMouseEvent(MouseEvent e,Ray mouseRay,boolean consumed) {
		// Consumed events leave the camera alone, yet the method still returns true.
		if( !consumed ) {
			if( e.getEventType() == MouseEvent.MOUSE_PRESSED ) {
				m_dragStartX = e.getX();
				m_dragStartY = e.getY();
			} else if( e.getEventType() == MouseEvent.MOUSE_RELEASED ) {
				m_dragStartX = null;
				m_dragStartY = null;
			} else if( e.getEventType() == MouseEvent.MOUSE_DRAGGED ) {
				// A drag that arrives without a recorded press only records its position, so the
				// first step never jumps.
				if( m_dragStartX != null && m_dragStartY != null ) {
					float l_dX = (float)(e.getX() - m_dragStartX),
							l_dY = (float)(e.getY() - m_dragStartY);
					
					switch( m_cameraDraggedHandler.handle(e) ) {
					case MOVE:
						moveCamera(
								-l_dX * m_transformation.m_zoom * TRANSLATION_SENSITIVITY,
								-l_dY * m_transformation.m_zoom * TRANSLATION_SENSITIVITY);
						break;
						
					case ROTATE:
						rotateCamera(
								l_dY * ROTATION_SENSITIVITY,
								-l_dX * ROTATION_SENSITIVITY);
						break;
						
					case ZOOM:
						zoomCamera(l_dY * m_transformation.m_zoom * SCROLL_SENSITIVITY);
						break;
						
					default:
						break;
					}
					
					// The start point advances after each step, so every drag event applies only
					// its own increment.
					m_dragStartX = e.getX();
					m_dragStartY = e.getY();
				} else {
					m_dragStartX = e.getX();
					m_dragStartY = e.getY();
				}
			}
		}
		
		return true;
	}

	@Override
	protected boolean onScrollEvent(ScrollEvent e) {
		if( !m_animating.get() ) {
			zoomCamera(-(float)e.getDeltaY() * m_transformation.m_zoom * SCROLL_SENSITIVITY);
		}	
		return true;
	}

	@Override
	public void getTransformation(CameraTransformation transformation) {
		transformation.set(m_transformation);
	}

	@Override
	public void setTransformation(CameraTransformation transformation,boolean animate) {
		if( !m_animating.get() ) {
			// A negative zoom stands for "use the home zoom"; the value is written back into the
			// caller's object.
			if( transformation.m_zoom < 0.0f ) {
				transformation.m_zoom = m_homeTransformation.m_zoom;
			}
			
			if( animate ) {
				// The animation starts itself in its constructor and sets the animating flag
				// there.
				new CameraAnimation(transformation);
			} else {
				m_transformation.set(transformation);
				m_vpMatrixDirty = true;
			}
		}
	}

	@Override
	public void getMouseRay(float x,float y,Ray mouseRay) {
		m_rayBuilder.createMouseRay(x,y,mouseRay);
	}
	
	/**
	 * Default drag mapping: the primary button rotates. The middle button zooms with Ctrl, pans
	 * with Shift, and rotates otherwise. Any other button does nothing.
	 */
	private static final class CameraDraggedHandler
	implements ICameraDraggedHandler
	{
		@Override
		public CameraDraggedAction handle(MouseEvent e) {
			if( e.isPrimaryButtonDown() ) {
				return CameraDraggedAction.ROTATE;
			} else if( e.isMiddleButtonDown() ) {
				return e.isControlDown() ? CameraDraggedAction.ZOOM : e.isShiftDown() ? CameraDraggedAction.MOVE : CameraDraggedAction.ROTATE;		
			}
			
			return CameraDraggedAction.NOP;
		}
	}
	
	/**
	 * Moves the camera linearly from its pose at the first frame to the target over
	 * ANIMATION_DURATION milliseconds.
	 */
	private final class CameraAnimation
	extends AnimationTimer
	{
		private long m_start = -1;
		private final CameraTransformation m_startTransformation = new CameraTransformation(),
				m_targetTransformation = new CameraTransformation(),
				m_deltaTransformation = new CameraTransformation();
		
		CameraAnimation(CameraTransformation transformation) {
			m_animating.set(true);
			m_targetTransformation.set(transformation);
			start();
		}
		
		@Override
		public void handle(long now) {
			long l_now = now / 1000000;
			
			// The start pose is taken on the first frame rather than in the constructor. Delta is
			// start minus target, and each rotation component passes through GLUtils.nearestAngle
			// before interpolation.
			if( m_start == -1 ) {
				m_start = l_now;
				
				m_startTransformation.set(m_transformation);
				m_deltaTransformation.m_translation.set(m_startTransformation.m_translation).sub(m_targetTransformation.m_translation);
				m_deltaTransformation.m_rotation.set(m_startTransformation.m_rotation).sub(m_targetTransformation.m_rotation);
				m_deltaTransformation.m_zoom = m_startTransformation.m_zoom - m_targetTransformation.m_zoom;
				
				m_deltaTransformation.m_rotation.x = GLUtils.nearestAngle(m_deltaTransformation.m_rotation.x);
				m_deltaTransformation.m_rotation.y = GLUtils.nearestAngle(m_deltaTransformation.m_rotation.y);
				m_deltaTransformation.m_rotation.z = GLUtils.nearestAngle(m_deltaTransformation.m_rotation.z);
			} else {
				// Pose = target + delta * (1 - t / 300); at t = 150 ms the camera is halfway.
				long l_time = l_now - m_start;
				
				// The timer stops on the first frame past the duration. That frame's posted task
				// snaps exactly to the target and clears the animating flag.
				final boolean l_finished = l_time > ANIMATION_DURATION;
				if( l_finished ) {
					stop();
				}
				
				// Writes go through the node's postEvent instead of directly; l_time and
				// l_finished are captured as final values for the task.
				getNode().postEvent(() -> {
					if( l_finished ) {
						m_transformation.set(m_targetTransformation);
						m_animating.set(false);
					} else {
						m_transformation.m_translation.set(m_deltaTransformation.m_translation).mul(1.0f - ((float)l_time / ANIMATION_DURATION)).add(m_targetTransformation.m_translation);
						m_transformation.m_rotation.set(m_deltaTransformation.m_rotation).mul(1.0f - ((float)l_time / ANIMATION_DURATION)).add(m_targetTransformation.m_rotation);
						m_transformation.m_zoom = m_deltaTransformation.m_zoom * (1.0f - ((float)l_time / ANIMATION_DURATION)) + m_targetTransformation.m_zoom;
					}
					
					m_vpMatrixDirty = true;
				});
			}
		}
	}
	
	/**
	 * x and y are normalized pointer coordinates, passed to FrustumRayBuilder or used directly as
	 * corner weights.
	 */
	private final class MouseRayBuilder {
		private final FrustumRayBuilder m_frustumRayBuilder = new FrustumRayBuilder();
		private final Vector3f m_bottomLeft = new Vector3f(),
				m_bottomRight = new Vector3f(),
				m_topLeft = new Vector3f();
		
		void updateVPMatrix() {
			m_frustumRayBuilder.set(m_vpMatrix);
		}
		
		void createMouseRay(float x,float y,Ray dest) {
			// In 2D mode the origin is corner 3 + x * (corner 2 - corner 3) + (1 - y) * (corner 0
			// - corner 3), so x = y = 0.5 gives the middle. The direction is fixed along -Z.
			if( m_lockTo2D ) {
				m_vpMatrix.frustumCorner(3,m_bottomLeft);
				m_vpMatrix.frustumCorner(2,m_bottomRight);
				m_vpMatrix.frustumCorner(0,m_topLeft);
				
				m_bottomRight.sub(m_bottomLeft).mul(x);
				m_topLeft.sub(m_bottomLeft).mul(1.0f - y);
				
				dest.m_origin.set(m_bottomLeft).add(m_bottomRight).add(m_topLeft);
				dest.m_dir.set(0.0f,0.0f,-1.0f);
			} else {
				m_frustumRayBuilder.origin(dest.m_origin);
				m_frustumRayBuilder.dir(x,y,dest.m_dir);
				// FrustumRayBuilder's direction is negated before it is stored in the ray.
				dest.m_dir.negate();
			}
		}
	}
}
