/*
 * Exposes one shared factory for framebuffer-backed render streams. Callers get it from
 * getRenderStreamImplementation and call create with a GL context current.
 */
package de.galrivio.sopas.one.glnode.stream;

/**
 * Gives the render stream implementation for this platform.
 */
public final class StreamUtil {
	/**
	 * Creates render streams.
	 */
	public interface RenderStreamImplementation {
		/**
		 * Creates a stream on the calling thread, which must have an OpenGL 3.2 context current.
		 *
		 * @param handler Receives the frames and gives the frame size.
		 * @param width Initial frame width.
		 * @param height Initial frame height.
		 * @return The stream.
		 */
		RenderStream create(StreamHandler handler, int width, int height);
	}

	/**
	 * The constructor reference implements create, so each call builds a new
	 * FramebufferRenderStream, which allocates its GL objects at once.
	 */
	private static final RenderStreamImplementation FRAMEBUFFER = FramebufferRenderStream::new;

	private StreamUtil() {
	}

	/**
	 * @return The implementation rendering into an off-screen framebuffer and handing each frame
	 *         to the handler.
	 */
	public static RenderStreamImplementation getRenderStreamImplementation() {
		return FRAMEBUFFER;
	}
}
