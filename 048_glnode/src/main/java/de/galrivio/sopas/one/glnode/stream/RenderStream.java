package de.galrivio.sopas.one.glnode.stream;

/**
 * {@code RenderStream} mediates the interaction between a renderer and a real render target (display
 * window or video stream).
 */
public interface RenderStream {
	/**
	 * Gets the handler associated with the render stream.
	 * 
	 * @return The handler, or null, if no render stream is open.
	 */
	StreamHandler getHandler();

	/**
	 * Establishes an OpenGL context for the render stream on the calling thread.
	 */
	void bind();

	/**
	 * Swaps the buffers of this stream's context. This always has to be done on the thread this
	 * stream's context was bound to!
	 */
	void swapBuffers();

	/**
	 * Finalizes the render stream. Releases any resources associated with this render instance.
	 */
	void destroy();
}
