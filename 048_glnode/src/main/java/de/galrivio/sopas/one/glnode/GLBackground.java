package de.galrivio.sopas.one.glnode;

import javafx.scene.paint.Color;

import org.lwjgl.opengl.GL11;

/**
 * A GLBackground element is responsible for the background clearing.
 * It should be place as first layer.
 */
public class GLBackground extends GLElement {

	/**
	 * Background color.
	 */
	final Color m_color;

	/**
	 * Construct a GLBackground element.
	 * 
	 * @param node
	 *            - The node the element belongs to.
	 * @param c
	 *            - Background color.
	 */
	public GLBackground(final GLNode node, final Color c) {
		super(node);
		m_color = c;
	}

	/**
	 * Clear color is global GL state; setting it once here lasts for every later clear.
	 */
	@Override
	protected void createElement() {

		// disable lighting for background
		setLighting(false);

		// disable antialiasing for background
		setAntialiasing2D(false);

		// disable depth test for background
		setDepthTest(false);

		// setup color for GL context
		GL11.glClearColor((float) m_color.getRed(),
				(float) m_color.getGreen(), (float) m_color.getBlue(),
				(float) m_color.getOpacity());
	}

	/**
	 * Overrides renderObject itself, so none of GLElement's matrix, uniform or child handling
	 * runs; each frame only clears.
	 */
	@Override
	protected void renderObject() {

		// clear depth and color buffer
		GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_COLOR_BUFFER_BIT);
	}
}
