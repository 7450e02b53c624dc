/*
 * Shows OpenGL frames, rendered off-screen on a dedicated daemon thread, as the image of a JavaFX
 * ImageView. JavaFX input handlers and the public mutators post Runnables to a blocking queue. The
 * GL thread waits for at least one event, runs every queued event with the render stream bound,
 * then sets the lighting uniforms, renders the camera, background and elements, and swaps the
 * stream. The stream handler copies each frame read back into a work image and swaps it with the
 * pending image under a lock. An AnimationTimer on the FX thread swaps the pending image with the
 * displayed one, so three images rotate between the two threads. start() blocks until GL
 * initialisation has finished, stop() interrupts the GL thread and joins it, and GLFW is
 * initialised and terminated once across all instances through a static reference counter.
 */
package de.galrivio.sopas.one.glnode;

import de.galrivio.sopas.one.glnode.stream.RenderStream;
import de.galrivio.sopas.one.glnode.stream.StreamHandler;
import de.galrivio.sopas.one.glnode.stream.StreamUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.AnimationTimer;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GLCapabilities;

public final class GLNode extends ImageView {
	private static final Logger LOG = Logger.getLogger(GLNode.class.getName());
	/**
	 * The caps apply only while the restriction flag is set, which setRestrictGLResolution and the
	 * R key change.
	 */
	private static final int GL_WIDTH_MAX = 1600;
	private static final int GL_HEIGHT_MAX = 1200;
	// Does nothing itself; posting it only wakes the GL thread to render a new frame
	private static final Runnable RENDER_EVENT = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Guarded by the class-level synchronized glInit and glTerminate: GLFW is initialised on the
	 * first increment and terminated when the count drops back to zero.
	 */
	private static int ms_glfwReferenceCounter = 0;
	/**
	 * glMain counts this latch down in a finally block, so start() is released whether glInit
	 * succeeds, returns false or throws.
	 */
	private CountDownLatch m_glInitLatch = new CountDownLatch(1);
	/**
	 * Written by the GL thread before the latch is released, so it is meaningful once start() has
	 * returned.
	 */
	private boolean m_glSupported = false;

	private final ImageUpdateTimer m_imageUpdateTimer = new ImageUpdateTimer();
	/**
	 * Set by the GL thread when a new frame sits in m_pendingImage and cleared by the timer when
	 * it takes that frame; both happen under the m_pendingImage lock.
	 */
	private final AtomicBoolean m_imagePending = new AtomicBoolean();
	private final AtomicReference<WritableImage> m_pendingImage = new AtomicReference<>();
	/**
	 * Only the GL thread uses this image; it receives each frame's pixels before being swapped
	 * into m_pendingImage.
	 */
	private WritableImage m_workImage;

	private boolean m_restrictGLResolution;

	private RenderStream m_renderStream;

	private Thread m_dispatchThread;
	private final LinkedBlockingQueue<Runnable> m_eventQueue = new LinkedBlockingQueue<>();

	private GLProgram m_program;
	private float m_ambLightIntensity = 0.5f;
	private Color m_dirLightColor = Color.WHITE;
	private Vector3f m_dirLightDirection = new Vector3f(1.0f, 1.0f, -1.0f).normalize();

	private GLCamera m_camera = new GLOrbitCamera(this);
	private GLBackground m_background = new GLBackground(this, Color.BLACK);
	private final GLElementList m_elements = new GLElementList();
	/**
	 * Incremented once per delivered frame by the GL thread and read and reset by the FX timer at
	 * the end of each FPS window.
	 */
	private final AtomicInteger m_glFrames = new AtomicInteger();
	private long m_fpsStart;
	private int m_fxFrames;
	private final IntegerProperty m_fxFps = new SimpleIntegerProperty();
	private final IntegerProperty m_glFps = new SimpleIntegerProperty();
	private final ObjectProperty<Vector3f> m_cameraPositionProp = new SimpleObjectProperty<>(new Vector3f());
	private final ObjectProperty<Vector3f> m_cameraRotationProp = new SimpleObjectProperty<>(new Vector3f());

	/**
	 * Reused for every mouse event; mouse handling runs only on the GL thread, so no two events
	 * share it at once.
	 */
	private final GLUtils.Ray m_mouseRay = new GLUtils.Ray();
	private GLElement m_focusedElement;
	/**
	 * While non-null, this element receives every mouse event, and the elements, camera and
	 * background are skipped.
	 */
	private GLElement m_mouseCaptureElement;

	/**
	 * The 1x1 placeholders ensure the image swaps never meet a null. A change of fit size posts a
	 * render, so the stream picks up the new size through the handler's getWidth and getHeight.
	 */
	public GLNode() {
		setImage(new WritableImage(1, 1));
		m_pendingImage.set(new WritableImage(1, 1));
		m_workImage = new WritableImage(1, 1);

		addEventHandler(MouseEvent.ANY, (e) -> fxOnMouseEvent(e));
		addEventHandler(KeyEvent.ANY, (e) -> fxOnKeyEvent(e));
		addEventHandler(ScrollEvent.ANY, (e) -> fxOnScrollEvent(e));
		setFocusTraversable(true);
		fitWidthProperty().addListener((p, o, n) -> glInvalidate());
		fitHeightProperty().addListener((p, o, n) -> glInvalidate());
	}

	GLProgram getProgram() {
		return m_program;
	}

	public GLCamera getCamera() {
		return m_camera;
	}

	public IntegerProperty fxFpsProperty() {
		return m_fxFps;
	}

	public IntegerProperty glFpsProperty() {
		return m_glFps;
	}

	public ObjectProperty<Vector3f> getCameraPositionProperty() {
		return m_cameraPositionProp;
	}

	public ObjectProperty<Vector3f> getCameraRotationProperty() {
		return m_cameraRotationProp;
	}

	public int getGLWidth() {
		// Example: a fit width of 2000.0 with the restriction on gives 1600. With it off, a fit
		// width of 799.6 truncates to 799.
		return (int) (m_restrictGLResolution ? Math.min(getFitWidth(), GL_WIDTH_MAX) : getFitWidth());
	}

	public int getGLHeight() {
		return (int) (m_restrictGLResolution ? Math.min(getFitHeight(), GL_HEIGHT_MAX) : getFitHeight());
	}

	public boolean isGLThread() {
		// Returns false before start() and after stop(), when m_dispatchThread is null.
		return Thread.currentThread().equals(m_dispatchThread);
	}

	public synchronized void start() {
		if (m_dispatchThread != null) {
			throw new RuntimeException("Start() called twice");
		}

		// A new latch for each start, so a start after a stop waits for its own init too.
		m_glInitLatch = new CountDownLatch(1);
		m_dispatchThread = new Thread(this::glMain, "GL-Thread");
		m_dispatchThread.setDaemon(true);
		m_dispatchThread.start();
		m_imageUpdateTimer.start();

		try {
			// If the caller is interrupted while waiting, start() returns without waiting further
			// and the interrupt status stays cleared.
			m_glInitLatch.await();
		} catch (InterruptedException ex) {
		}
	}

	public boolean isGLSupported() {
		return m_glSupported;
	}

	public synchronized void stop() {
		if (m_dispatchThread == null) {
			throw new RuntimeException("GLNode not running");
		}

		m_imageUpdateTimer.stop();
		// The interrupt ends glMain's loop, either at the isInterrupted check or by making take()
		// throw, and glMain then runs its cleanup.
		m_dispatchThread.interrupt();

		// Wait for the GL thread to finish its cleanup, so a following start() cannot overlap it.
		if (!isGLThread()) {
			try {
				m_dispatchThread.join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}

		m_dispatchThread = null;
	}

	public void postEvent(Runnable r) {
		m_eventQueue.add(r);
	}

	/**
	 * On the GL thread the action runs at once instead of waiting for the next batch, so a call
	 * made from inside an event takes effect in the current frame.
	 */
	public void executeOnGLThread(Runnable r) {
		if (isGLThread()) {
			r.run();
		} else {
			postEvent(r);
		}
	}

	public void setRestrictGLResolution(boolean restrict) {
		m_restrictGLResolution = restrict;
	}

	public void setCamera(GLCamera c) {
		if (c == null) {
			throw new NullPointerException("Camera cannot be null");
		}

		// The swap is always deferred to the GL thread, even when called there. The old camera is
		// destroyed before the new one is created, between frames.
		postEvent(() -> {
			m_camera.destroyObject();
			m_camera = c;
			m_camera.createObject();
		});
	}

	public void setBackgroundElement(GLBackground b) {
		if (b == null) {
			throw new NullPointerException("Background cannot be null");
		}

		m_eventQueue.add(() -> {
			m_background.destroyObject();
			m_background = b;
			m_background.createObject();
		});
	}

	/**
	 * The fields are written directly rather than through the queue. The GL thread reads them
	 * after each event batch, so the change appears in the next rendered frame; no render is
	 * requested here.
	 */
	public void setLighting(float ambLightIntensity, Color dirLightColor, Vector3f dirLightDirection) {
		if (dirLightColor == null) {
			throw new NullPointerException("Directional light color cannot be null");
		} else if (dirLightDirection == null) {
			throw new NullPointerException("Directional light direction vector cannot be null");
		}

		m_ambLightIntensity = ambLightIntensity;
		m_dirLightDirection = dirLightDirection;
		m_dirLightColor = dirLightColor;
	}

	public void addElement(GLElement e) {
		executeOnGLThread(() -> {
			// Created before being added, so the render loop never iterates over an element whose
			// object does not exist yet; removeElement runs the reverse order.
			e.createObject();
			m_elements.add(e);
		});
	}

	public void removeElement(GLElement e) {
		executeOnGLThread(() -> {
			m_elements.remove(e);
			e.destroyObject();
		});
	}

	public void sortElements(Comparator<GLElement> comparator) {
		executeOnGLThread(() -> m_elements.sort(comparator));
	}

	/**
	 * The focused element is offered key and scroll events before the camera and the background.
	 */
	public void setFocusedElement(GLElement e) {
		m_focusedElement = e;
	}

	public GLElement getFocusedElement() {
		return m_focusedElement;
	}

	public void setMouseCaptureElement(GLElement e) {
		m_mouseCaptureElement = e;
	}

	public GLElement getMouseCaptureElement() {
		return m_mouseCaptureElement;
	}

	public void clearElements() {
		executeOnGLThread(this::glClearElements);
	}

	private void fxOnMouseEvent(MouseEvent e) {
		postEvent(() -> {
			// Coordinates are normalised by the fit size, e.g. x = 200 on a fit width of 800 gives
			// 0.25.
			m_camera.getMouseRay((float) (e.getX() / getFitWidth()), (float) (e.getY() / getFitHeight()), m_mouseRay);
			boolean l_consumed = false;

			if (m_mouseCaptureElement == null) {
				// Every visible element receives the event, nearest to the ray origin first. Each
				// one gets the flag that tells whether an earlier receiver consumed it. The camera
				// follows, and the background always gets the event last with its result ignored.
				for (GLElement el : m_elements.getElementsByDistance(m_mouseRay.m_origin)) {
					if (el.isVisible()) {
						l_consumed |= el.onMouseEvent(e, m_mouseRay, l_consumed);
					}
				}

				l_consumed |= m_camera.onMouseEvent(e, m_mouseRay, l_consumed);
				m_background.onMouseEvent(e, m_mouseRay, l_consumed);
			} else {
				l_consumed |= m_mouseCaptureElement.onMouseEvent(e, m_mouseRay, l_consumed);
			}
		});
	}

	private void fxOnScrollEvent(ScrollEvent e) {
		postEvent(() -> {
			// Short-circuit chain: the camera sees the event only if the focused element did not
			// handle it, and the background only if neither did.
			if ((m_focusedElement != null && m_focusedElement.isVisible() && m_focusedElement.onScrollEvent(e)) || m_camera.onScrollEvent(e)) {
				return;
			}

			m_background.onScrollEvent(e);
		});
	}

	private void fxOnKeyEvent(KeyEvent e) {
		// F, HOME and R presses are handled here on the FX thread and return early, so they never
		// reach the elements, the camera handlers or the background.
		if (e.getEventType() == KeyEvent.KEY_PRESSED) {
			switch (e.getCode()) {
				case F:
					// Flip the view to look from the opposite side
					GLCamera.CameraTransformation l_transformation = new GLCamera.CameraTransformation();
					m_camera.getTransformation(l_transformation);
					// Example: a rotation of x = 0.3, z = 0 becomes x = -0.3 and z = π, each
					// passed through GLUtils.normalizeAngle.
					l_transformation.m_rotation.x = GLUtils.normalizeAngle(l_transformation.m_rotation.x * -1);
					l_transformation.m_rotation.z = GLUtils.normalizeAngle(l_transformation.m_rotation.z + (float) Math.PI);
					m_camera.setTransformation(l_transformation, !m_camera.isLockTo2D());
					return;

				case HOME:
					m_camera.goHome();
					return;

				case R:
					// Only the flag flips; the stream sees the new size on its next
					// getWidth/getHeight query.
					m_restrictGLResolution = !m_restrictGLResolution;
					return;

				default:
					break;
			}
		}

		postEvent(() -> {
			if ((m_focusedElement != null && m_focusedElement.isVisible() && m_focusedElement.onKeyEvent(e)) || m_camera.onKeyEvent(e)) {
				return;
			}

			m_background.onKeyEvent(e);
		});
	}

	private void glClearElements() {
		for (GLElement e : m_elements) {
			e.destroyObject();
		}

		m_elements.clear();
		// The focus is reset because every element, including the focused one, has just been
		// destroyed.
		m_focusedElement = null;
	}

	/**
	 * Returns false when the context lacks OpenGL 3.2. The counter has already been incremented by
	 * then, and glMain's final glTerminate call balances it.
	 */
	private static synchronized boolean glInit() {
		if (ms_glfwReferenceCounter == 0) {
			GLFW.glfwInit();
		}

		++ms_glfwReferenceCounter;
		// An invisible 1x1 window only serves to own the GL context
		GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
		GLFW.glfwMakeContextCurrent(GLFW.glfwCreateWindow(1, 1, "", 0, 0));
		final GLCapabilities l_glCaps = GL.createCapabilities();
		if (!l_glCaps.OpenGL32) {
			return false;
		}

		// LEQUAL depth testing, alpha blending and point sizes set by the shader hold for every
		// later draw on this context.
		GL11.glDepthFunc(GL11.GL_LEQUAL);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL32.GL_PROGRAM_POINT_SIZE);
		return true;
	}

	private static synchronized void glTerminate() {
		if (ms_glfwReferenceCounter > 0) {
			--ms_glfwReferenceCounter;

			if (ms_glfwReferenceCounter == 0) {
				GLFW.glfwTerminate();
			}
		}
	}

	public void glInvalidate() {
		// Posting several times before the GL thread wakes still yields one frame, because the
		// loop drains all queued events into one batch.
		postEvent(RENDER_EVENT);
	}

	private void glMain() {
		try {
			m_glSupported = glInit();
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "Failed to initialize OpenGL", ex);
			m_glSupported = false;
		} finally {
			m_glInitLatch.countDown();
		}

		if (m_glSupported) {
			// The initial 1x1 size is a placeholder; actual sizes come from the handler's getWidth
			// and getHeight.
			m_renderStream = StreamUtil.getRenderStreamImplementation().create(new StreamHandlerImplementation(), 1, 1);
			m_program = new GLProgram("vertex.glsl", "fragment.glsl");

			// Created only here, after the context and program exist on the GL thread.
			m_camera.createObject();
			m_background.createObject();

			try {
				final List<Runnable> l_events = new ArrayList<>();

				// Wait for at least one event, then process all queued events and render one frame
				while (!Thread.currentThread().isInterrupted()) {
					// take() blocks until an event arrives, and drainTo then adds the rest, so
					// each batch of any size renders exactly one frame.
					l_events.add(m_eventQueue.take());
					m_eventQueue.drainTo(l_events);
					// Bound before the events run, so events that create or destroy GL objects do
					// so with the stream bound.
					m_renderStream.bind();

					for (Runnable r : l_events) {
						r.run();
					}

					l_events.clear();
					m_program.activate();
					// The uniforms are refreshed every frame from the current field values, which
					// is how setLighting takes effect.
					GL20.glUniform1f(m_program.getAmbLightIntensityUniform(), m_ambLightIntensity);
					GL20.glUniform3f(m_program.getDirLightColorUniform(),
							(float) m_dirLightColor.getRed(),
							(float) m_dirLightColor.getGreen(),
							(float) m_dirLightColor.getBlue());
					GL20.glUniform3f(m_program.getDirLightDirectionUniform(),
							m_dirLightDirection.x,
							m_dirLightDirection.y,
							m_dirLightDirection.z);
					// Drawing follows this order and then the list order, which sortElements
					// changes; with blending enabled, that order affects the result.
					m_camera.renderObject();
					m_background.renderObject();

					for (GLElement e : m_elements) {
						e.renderObject();
					}

					m_program.deactivate();
					m_renderStream.swapBuffers();
				}
			} catch (InterruptedException ex) {
			}

			// Runs after the loop ends through the interrupt. Objects are released in roughly
			// reverse order of creation, and the program and stream go last.
			glClearElements();
			m_background.destroyObject();
			m_camera.destroyObject();
			m_program.destroy();
			m_renderStream.destroy();
		}

		// Runs even when initialisation failed, matching the increment made in glInit.
		glTerminate();
	}

	private final class StreamHandlerImplementation implements StreamHandler {
		@Override
		public int getWidth() {
			return getGLWidth();
		}

		@Override
		public int getHeight() {
			return getGLHeight();
		}

		@Override
		public void process(int width, int height, ByteBuffer data, int stride, Semaphore signal) {
			// The signal is released on every path, including this one, where there are no pixels
			// to copy.
			if (data == null) {
				signal.release();
				return;
			}

			// Reallocated only on a size change, e.g. from 800x600 to 1600x1200; otherwise the
			// same image is reused.
			if ((int) m_workImage.getWidth() != width || (int) m_workImage.getHeight() != height) {
				m_workImage = new WritableImage(width, height);
			}

			final PixelWriter l_writer = m_workImage.getPixelWriter();
			l_writer.setPixels(0, 0, width, height, l_writer.getPixelFormat(), data, stride);
			// Hand the finished frame over to the FX thread and reuse the previous pending image
			synchronized (m_pendingImage) {
				// The finished frame becomes pending, and the previously pending image, possibly
				// never shown, becomes the next work image.
				m_workImage = m_pendingImage.getAndSet(m_workImage);
				m_imagePending.set(true);
			}
			signal.release();
			m_glFrames.addAndGet(1);
		}
	}

	/**
	 * Runs on the FX thread once per pulse while started; it publishes frames, FPS figures and
	 * camera transforms.
	 */
	private class ImageUpdateTimer extends AnimationTimer {
		private final GLCamera.CameraTransformation m_cameraTransformation = new GLCamera.CameraTransformation();

		@Override
		public void handle(long now) {
			synchronized (m_pendingImage) {
				if (m_imagePending.getAndSet(false)) {
					// The displayed image becomes pending, and the GL thread later receives it
					// back as its work image.
					setImage(m_pendingImage.getAndSet((WritableImage) getImage()));
				}
			}

			++m_fxFrames;
			final long l_duration = System.currentTimeMillis() - m_fpsStart;
			// FPS is averaged over windows longer than 5 s, e.g. 300 FX frames in 5000 ms gives
			// 60. The first call sees m_fpsStart = 0, reports near zero and opens the first real
			// window.
			if (l_duration > 5000) {
				m_fxFps.set((int) (m_fxFrames / (l_duration / 1000.0d)));
				m_glFps.set((int) (m_glFrames.getAndSet(0) / (l_duration / 1000.0d)));
				m_fpsStart = System.currentTimeMillis();
				m_fxFrames = 0;
			}

			m_camera.getTransformation(m_cameraTransformation);
			// Copies are stored so the property never aliases the reused transformation object,
			// and listeners fire only when the value changes.
			if (!m_cameraPositionProp.get().equals(m_cameraTransformation.m_location)) {
				m_cameraPositionProp.set(new Vector3f(m_cameraTransformation.m_location));
			}

			if (!m_cameraRotationProp.get().equals(m_cameraTransformation.m_rotation)) {
				m_cameraRotationProp.set(new Vector3f(m_cameraTransformation.m_rotation));
			}
		}
	}
}
