/*
 * Owns an OpenGL framebuffer with colour and depth-stencil renderbuffers. bind() reallocates them
 * when the handler's wanted size changes and makes the framebuffer the render target.
 * swapBuffers() waits for rendering to finish and reads the pixels into one buffer. It copies the
 * rows, flipped, into a second buffer, hands that to the handler and blocks until the handler
 * releases the semaphore. Every GL call needs the creating thread's context to be current.
 */
package de.galrivio.sopas.one.glnode.stream;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * Renders into an off-screen framebuffer of the handler's size; {@link #swapBuffers()} reads the
 * frame back and hands it to the handler.
 */
final class FramebufferRenderStream implements RenderStream {
	private StreamHandler m_handler;
	private int m_width;
	private int m_height;
	private int m_fbo;
	private int m_colorBuffer;
	private int m_depthBuffer;
	private ByteBuffer m_readBuffer;
	private ByteBuffer m_frame;
	/**
	 * Starts with no permits, so swapBuffers blocks until the handler releases it once for each
	 * frame.
	 */
	private final Semaphore m_signal = new Semaphore(0);

	FramebufferRenderStream(StreamHandler handler, int width, int height) {
		m_handler = handler;
		m_fbo = GL30.glGenFramebuffers();
		m_colorBuffer = GL30.glGenRenderbuffers();
		m_depthBuffer = GL30.glGenRenderbuffers();
		resize(width, height);
	}

	private void resize(int width, int height) {
		// Sizes are clamped to at least 1, so the storage below is never empty; for example, a
		// 0x300 request becomes 1x300.
		m_width = Math.max(1, width);
		m_height = Math.max(1, height);
		GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, m_colorBuffer);
		GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL11.GL_RGBA8, m_width, m_height);
		GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, m_depthBuffer);
		GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, m_width, m_height);
		GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, 0);
		// The framebuffer is left bound, so rendering right after construction already goes into
		// it.
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, m_fbo);
		GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_RENDERBUFFER, m_colorBuffer);
		GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, m_depthBuffer);
		// Four bytes per BGRA pixel; for example, 640x480 gives 1228800 bytes per buffer. A second
		// buffer is needed because the rows are copied in reverse order.
		m_readBuffer = BufferUtils.createByteBuffer(m_width * m_height * 4);
		m_frame = BufferUtils.createByteBuffer(m_width * m_height * 4);
	}

	@Override
	public StreamHandler getHandler() {
		return m_handler;
	}

	@Override
	public void bind() {
		// Applies the same clamping as resize before comparing, so a handler that reports 0 does
		// not trigger a reallocation on every frame.
		if (Math.max(1, m_handler.getWidth()) != m_width || Math.max(1, m_handler.getHeight()) != m_height) {
			resize(m_handler.getWidth(), m_handler.getHeight());
		}
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, m_fbo);
		GL11.glViewport(0, 0, m_width, m_height);
	}

	@Override
	public void swapBuffers() {
		// glFinish waits until all rendering is complete before the pixels are read.
		GL11.glFinish();
		m_readBuffer.clear();
		// A pack alignment of 4 matches the 4-byte pixels, so rows are tightly packed and the
		// stride is width*4.
		GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 4);
		GL11.glReadPixels(0, 0, m_width, m_height, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, m_readBuffer);
		// OpenGL rows run bottom-up: hand them over top row first
		final int l_stride = m_width * 4;
		m_frame.clear();
		for (int y = m_height - 1; y >= 0; --y) {
			// duplicate shares the content but has its own position and limit, so slicing out a
			// row leaves m_readBuffer unchanged.
			ByteBuffer l_row = m_readBuffer.duplicate();
			// For a height of 3, rows 2, 1 and 0 are copied in that order. The top image row,
			// which OpenGL stores last, therefore comes first.
			l_row.position(y * l_stride).limit((y + 1) * l_stride);
			m_frame.put(l_row);
		}
		// flip sets the limit to the bytes written and the position to 0, ready for the handler to
		// read.
		m_frame.flip();
		m_handler.process(m_width, m_height, m_frame, l_stride, m_signal);
		// m_frame is reused for the next frame, so rendering must not go on until the handler has
		// released the signal.
		m_signal.acquireUninterruptibly();
	}

	@Override
	public void destroy() {
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
		GL30.glDeleteFramebuffers(m_fbo);
		GL30.glDeleteRenderbuffers(m_colorBuffer);
		GL30.glDeleteRenderbuffers(m_depthBuffer);
		m_handler = null;
	}
}
