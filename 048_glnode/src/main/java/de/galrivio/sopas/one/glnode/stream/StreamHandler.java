package de.galrivio.sopas.one.glnode.stream;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

/**
 * {@code StreamHandler} is the renderer's side of a {@link RenderStream}: it tells the stream the
 * wanted frame size and receives each finished frame.
 */
public interface StreamHandler {
	/**
	 * @return The wanted frame width in pixels.
	 */
	int getWidth();

	/**
	 * @return The wanted frame height in pixels.
	 */
	int getHeight();

	/**
	 * Receives a rendered frame as BGRA bytes, top row first. The data stays valid until the
	 * handler releases {@code signal}.
	 *
	 * @param width Frame width in pixels.
	 * @param height Frame height in pixels.
	 * @param data The pixels, or null if no frame was rendered.
	 * @param stride Bytes per row.
	 * @param signal Released by the handler once it is done with {@code data}.
	 */
	void process(int width, int height, ByteBuffer data, int stride, Semaphore signal);
}
