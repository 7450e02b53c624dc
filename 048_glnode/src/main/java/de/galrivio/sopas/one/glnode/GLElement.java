/*
 * Builds a tree of drawable elements that share one GLNode and its shader program. createObject
 * creates the children before the element's own createElement. destroyObject tears down the
 * element, its children and every vertex buffer made through createVertexBuffer. Each frame,
 * renderElement rebuilds the model matrix only when this element or an ancestor changed, draws the
 * children, then uploads this element's matrices, lighting flag and GL state before calling
 * render. Child list changes are queued onto the GL thread, and mouse events go to visible
 * children nearest first.
 */
package de.galrivio.sopas.one.glnode;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.MouseEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public class GLElement extends GLObject
{
	/**
	 * renderLine hands the factor and pattern to glLineStipple; SOLID draws with no stipple at
	 * all.
	 */
	public enum LineStyle
	{
		SOLID(1, (short)0xFFFF),
		DASHED(5, (short)0x5555),
		DOTTED(2, (short)0x5555);
		
		private final int m_factor;
		private final short m_pattern;
		
		LineStyle(int factor, short pattern)
		{
			m_factor = factor;
			m_pattern = pattern;
		}

		int getFactor()
		{
			return m_factor;
		}
		
		short getPattern()
		{
			return m_pattern;
		}
	}

	public enum RotationMode
	{
		XYZ,
		ZYX;
	}
	
	/**
	 * Every buffer made by createVertexBuffer; destroyObject destroys and clears them all.
	 */
	private final List<GLVertexBuffer> m_vertexBuffers = new ArrayList<>();
	private final Vector3f m_pivot = new Vector3f();
	private final Vector3f m_rotation = new Vector3f();
	private final Vector3f m_translation = new Vector3f();
	private RotationMode m_rotationMode = RotationMode.ZYX;
	private float m_scale = 1.0f;
	private final Matrix4f m_mMatrix = new Matrix4f();
	private final Matrix3f m_nMatrix = new Matrix3f();
	/**
	 * Set by each setter that affects the model matrix and cleared by updateModelMatrix; it starts
	 * true so the first render builds the matrix.
	 */
	private boolean m_mMatrixDirty = true;
	private boolean m_useLighting = false;
	private boolean m_antialiasing2D = true;
	private boolean m_depthTest = true;
	/**
	 * True only while createObject runs, so addChild calls made from inside createElement create
	 * the child at once.
	 */
	private boolean m_creating;
	private boolean m_created;
	private boolean m_visible = true;
	private final GLElementList m_children = new GLElementList();

	protected GLElement(final GLNode node)
	{
		super(node);
	}

	@Override
	protected final void createObject()
	{
		m_creating = true;
		// Children are created first, so a subclass's createElement runs after its existing
		// children already have their GL resources.
		for (GLElement e : m_children)
		{
			if (!e.isCreated())
			{
				e.createObject();
			}
		}
		createElement();
		m_created = true;
		m_creating = false;
	}
	
	protected void createElement()
	{
		// override if necessary
	}
	
	protected boolean isCreated()
	{
		return m_created;
	}
	
	protected boolean isCreating()
	{
		return m_creating;
	}
	
	public final void addChild(GLElement child)
	{
		// The change runs later on the GL thread. A child added to an element that is created or
		// being created is created right there; otherwise it is created when the parent's
		// createObject runs.
		getNode().executeOnGLThread(() -> {
				m_children.add(child);
				if ((isCreating() || isCreated()) && !child.isCreated())
				{
					child.createObject();
				}
			});
	}
	
	public final void removeChild(GLElement child)
	{
		// The child is destroyed, if created, once it is taken out, so its buffers are freed on
		// the GL thread.
		getNode().executeOnGLThread(() -> {
				m_children.remove(child);
				if (child.isCreated())
				{
					child.destroyObject();
				}
			});
	}
	
	public final void clearChildren()
	{
		getNode().executeOnGLThread(() -> {
				for (GLElement c : m_children)
				{
					if (c.isCreated())
					{
						c.destroyObject();
					}
				}
				m_children.clear();
			});
	}
	
	/**
	 * Returns the live list, not a copy; changing it directly skips the GL-thread queuing and the
	 * creation done by addChild.
	 */
	public final List<GLElement> getChildren()
	{
		return m_children;
	}
	
	@Override
	protected boolean onMouseEvent(MouseEvent e, GLUtils.Ray mouseRay, boolean consumed)
	{
		boolean l_consumed = false;
		// Children are visited nearest first, by the distance from their translation to the ray
		// origin. The non-short-circuit | lets every visible child see the event even after one
		// has consumed it, each being told whether an earlier child did; the result is true if any
		// child consumed it.
		for (GLElement c : m_children.getElementsByDistance(mouseRay.m_origin))
		{
			if (c.isVisible())
			{
				l_consumed = c.onMouseEvent(e, mouseRay, l_consumed) | l_consumed;
			}
		}
		return l_consumed;
	}
	
	/**
	 * An invisible element is neither drawn nor handed mouse events, and neither are its children.
	 */
	public final void setVisible(boolean visible)
	{
		m_visible = visible;
	}
	
	public final boolean isVisible()
	{
		return m_visible;
	}
	
	public final void setLighting(boolean enable)
	{
		m_useLighting = enable;
	}
	
	public final void setAntialiasing2D(boolean enable)
	{
		m_antialiasing2D = enable;
	}
	
	public final void setDepthTest(boolean enable)
	{
		m_depthTest = enable;
	}

	protected void updateViewPerspectiveMatrixUniform()
	{
		getNode().getCamera().updateViewPerspectiveMatrixUniform();
	}
	
	protected final void updateModelMatrixUniform()
	{
		GL20.glUniformMatrix4fv(getNode().getProgram().getModelMatrixUniform(), false, GLUtils.toFloatBuffer16(m_mMatrix));
	}
	
	protected final void updateNormalMatrixUniform()
	{
		GL20.glUniformMatrix3fv(getNode().getProgram().getNormalMatrixUniform(), false, GLUtils.toFloatBuffer9(m_nMatrix));
	}
	
	protected final void updateLightingUniform()
	{
		GL20.glUniform1i(getNode().getProgram().getUseLightingUniform(), m_useLighting ? 1 : 0);
	}

	/**
	 * Smoothing state is global in GL, so it is set for every element before its render rather
	 * than left over from the previous one.
	 */
	protected final void updateAntialiasing2D()
	{
		if (m_antialiasing2D)
		{
			GL11.glEnable(GL11.GL_LINE_SMOOTH);
			GL11.glEnable(GL11.GL_POLYGON_SMOOTH);
			GL11.glEnable(GL11.GL_POINT_SMOOTH);
			GL11.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);
			GL11.glHint(GL11.GL_POLYGON_SMOOTH_HINT, GL11.GL_NICEST);
			GL11.glHint(GL11.GL_POINT_SMOOTH_HINT, GL11.GL_NICEST);
		}
		else
		{
			GL11.glDisable(GL11.GL_LINE_SMOOTH);
			GL11.glDisable(GL11.GL_POLYGON_SMOOTH);
			GL11.glDisable(GL11.GL_POINT_SMOOTH);
		}
	}
	
	protected final void updateDepthTest()
	{
		if (m_depthTest)
		{
			GL11.glEnable(GL11.GL_DEPTH_TEST);
		}
		else
		{
			GL11.glDisable(GL11.GL_DEPTH_TEST);
		}
	}
	
	protected final Matrix4f getModelMatrix()
	{
		return m_mMatrix;
	}

	/**
	 * Builds parent * T(pivot) * T(translation) * R * S * T(-pivot), so rotation and scale act
	 * about the pivot. Example: pivot (1,0,0), z rotation pi/2, no translation, scale 1 takes
	 * (2,0,0) to (1,0,0) relative to the pivot, rotates it to (0,1,0), then adds the pivot back,
	 * giving (1,1,0). Returning true tells the children to rebuild too.
	 */
	protected final boolean updateModelMatrix(boolean parentMatrixDirty, Matrix4f parentModelMatrix)
	{
		if (!parentMatrixDirty && !m_mMatrixDirty)
		{
			return false;
		}

		m_mMatrix.identity();
		m_mMatrix.translate(m_pivot);
		m_mMatrix.translate(m_translation);
		// JOML angles are in radians; ZYX applies the x rotation to a vector first, then y, then
		// z, and XYZ does the reverse.
		switch(m_rotationMode)
		{
		case XYZ:
			m_mMatrix.rotateXYZ(m_rotation.x, m_rotation.y, m_rotation.z);
			break;
		case ZYX:
			m_mMatrix.rotateZYX(m_rotation.z, m_rotation.y, m_rotation.x);
			break;
		}
		m_mMatrix.scale(m_scale);
		m_mMatrix.translate(-m_pivot.x, -m_pivot.y, -m_pivot.z);
		if (parentModelMatrix != null)
		{
			// Premultiplies in place so the stored matrix already holds all ancestor transforms;
			// the root passes null.
			parentModelMatrix.mul(m_mMatrix, m_mMatrix);
		}

		// Inverse transpose of the upper 3x3, used to transform normals for lighting.
		m_nMatrix.set(m_mMatrix).invert().transpose();
		
		m_mMatrixDirty = false;
		return true;
	}
	
	@Override
	protected void renderObject()
	{
		renderElement(false, null);
	}
	
	/**
	 * The argument is evaluated first, so m_mMatrix is current before the children combine it with
	 * their own. Children draw before this element, and because they set the same uniforms and GL
	 * state, those are uploaded again here right before render.
	 */
	protected void renderElement(boolean parentMatrixDirty, Matrix4f parentModelMatrix)
	{
		if (m_visible)
		{
			renderChildren(updateModelMatrix(parentMatrixDirty, parentModelMatrix));
			updateViewPerspectiveMatrixUniform();
			updateModelMatrixUniform();
			updateNormalMatrixUniform();
			updateLightingUniform();
			updateAntialiasing2D();
			updateDepthTest();
			render();
		}
	}

	protected final void renderChildren(boolean parentMatrixDirty)
	{
		for (GLElement e : m_children)
		{
			e.renderElement(parentMatrixDirty, m_mMatrix);
		}
	}
	
	/**
	 * Hook called after this element's uniforms and GL state are set; draw with the render*
	 * helpers.
	 */
	protected void render()
	{
		// override if necessary
	}

	/**
	 * Returns the live vector, as getRotation and getTranslation do; changing it in place does not
	 * mark the matrix dirty, so use the setters.
	 */
	public final Vector3f getPivot()
	{
		return m_pivot;
	}

	public final void setPivot(Vector3f pivot)
	{
		setPivotf(pivot.x, pivot.y, pivot.z);
	}
	
	public void setPivotf(float x, float y, float z)
	{
		m_pivot.set(x, y, z);
		m_mMatrixDirty = true;
	}

	public final Vector3f getRotation()
	{
		return m_rotation;
	}

	public final void setRotation(Vector3f rotation)
	{
		setRotationf(rotation.x, rotation.y, rotation.z);
	}

	public void setRotationf(float rx, float ry, float rz)
	{
		m_rotation.set(rx, ry, rz);
		m_mMatrixDirty = true;
	}

	public final RotationMode getRotationMode()
	{
		return m_rotationMode;
	}

	public final void setRotationMode(RotationMode mode)
	{
		m_rotationMode = mode;
		m_mMatrixDirty = true;
	}

	public final Vector3f getTranslation()
	{
		return m_translation;
	}

	public final void setTranslation(Vector3f translation)
	{
		setTranslationf(translation.x, translation.y, translation.z);
	}
	
	public void setTranslationf(float x, float y, float z)
	{
		m_translation.set(x, y, z);
		m_mMatrixDirty = true;
	}

	public final float getScale()
	{
		return m_scale;
	}

	public void setScale(float s)
	{
		m_scale = s;
		m_mMatrixDirty = true;
	}
	
	/**
	 * Measures from this element's own translation only, ignoring pivot and ancestors;
	 * GLElementList sorts by it for mouse dispatch.
	 */
	public Float getDistance(Vector3f point)
	{
		return m_translation.distance(point);
	}
	
	@Override
	protected final void destroyObject()
	{
		// Marked not created first, so isCreated already returns false inside destroyElement.
		// Afterwards the element has no children and no buffers, so a later createObject creates
		// only itself.
		m_created = false;
		destroyElement();
		for (GLElement e : m_children)
		{
			if (e.isCreated())
			{
				e.destroyObject();
			}
		}
		m_children.clear();
		for (GLVertexBuffer b : m_vertexBuffers)
		{
			b.destroy();
		}
		m_vertexBuffers.clear();
	}

	protected void destroyElement()
	{
		// override if necessary
	}

	/**
	 * Registers the buffer so destroyObject frees it along with the element.
	 */
	protected final GLVertexBuffer createVertexBuffer(int capacity, GLVertexBuffer.BufferUsage usage)
	{
		GLVertexBuffer l_buffer = new GLVertexBuffer(capacity, usage);
		m_vertexBuffers.add(l_buffer);
		return l_buffer;
	}
	
	protected final GLVertexBuffer createVertexBuffer(GLVertexBuffer src)
	{
		GLVertexBuffer l_buffer = new GLVertexBuffer(src);
		m_vertexBuffers.add(l_buffer);
		return l_buffer;
	}
	
	/**
	 * Frees one buffer early and unregisters it so destroyObject does not destroy it again.
	 */
	protected final void destroyVertexBuffer(GLVertexBuffer vb)
	{
		m_vertexBuffers.remove(vb);
		vb.destroy();
	}
	
	private void renderBuffer(int mode, GLVertexBuffer vb, int offset, int count)
	{
		// Buffers with no vertices are skipped without binding or drawing.
		if (vb.getVertexCount() > 0)
		{
			vb.bind(getNode().getProgram());
			GL11.glDrawArrays(mode, offset, count);
			vb.unbind(getNode().getProgram());
		}
	}
	
	private void renderLine(int mode, GLVertexBuffer vb, float width, LineStyle style, int offset, int count)
	{
		GL11.glLineWidth(width);
		// Stipple is enabled only for non-solid styles and disabled after the draw, so it does not
		// carry over to later lines.
		if (style != LineStyle.SOLID)
		{
			GL11.glEnable(GL11.GL_LINE_STIPPLE);
			GL11.glLineStipple(style.getFactor(), style.getPattern());
		}
		renderBuffer(mode, vb, offset, count);
		if (style != LineStyle.SOLID)
		{
			GL11.glDisable(GL11.GL_LINE_STIPPLE);
		}
	}

	/**
	 * Overloads without offset and count draw all vertices from index 0; the same holds for the
	 * line and triangle helpers below.
	 */
	protected final void renderPoints(GLVertexBuffer vb, float size)
	{
		renderPoints(vb, size, 0, vb.getVertexCount());
	}
	
	protected final void renderPoints(GLVertexBuffer vb, float size, int offset, int count)
	{
		// Point size reaches the shader program as a uniform rather than through fixed-function GL
		// state.
		GL20.glUniform1f(getNode().getProgram().getPointSizeUniform(), size);
		renderBuffer(GL11.GL_POINTS, vb, offset, count);
	}
	
	protected final void renderLineLoop(GLVertexBuffer vb, float width, LineStyle style)
	{
		renderLineLoop(vb, width, style, 0, vb.getVertexCount());
	}
	
	protected final void renderLineLoop(GLVertexBuffer vb, float width, LineStyle style, int offset, int count)
	{
		renderLine(GL11.GL_LINE_LOOP, vb, width, style, offset, count);
	}
	
	protected final void renderLineStrip(GLVertexBuffer vb, float width, LineStyle style)
	{
		renderLineStrip(vb, width, style, 0, vb.getVertexCount());
	}
	
	protected final void renderLineStrip(GLVertexBuffer vb, float width, LineStyle style, int offset, int count)
	{
		renderLine(GL11.GL_LINE_STRIP, vb, width, style, offset, count);
	}
	
	protected final void renderLines(GLVertexBuffer vb, float width, LineStyle style)
	{
		renderLines(vb, width, style, 0, vb.getVertexCount());
	}
	
	protected final void renderLines(GLVertexBuffer vb, float width, LineStyle style, int offset, int count)
	{
		renderLine(GL11.GL_LINES, vb, width, style, offset, count);
	}
	
	protected final void renderTriangles(GLVertexBuffer vb)
	{
		renderTriangles(vb, 0, vb.getVertexCount());
	}
	
	protected final void renderTriangles(GLVertexBuffer vb, int offset, int count)
	{
		renderBuffer(GL11.GL_TRIANGLES, vb, offset, count);
	}

	protected final void renderTriangleStrip(GLVertexBuffer vb)
	{
		renderTriangleStrip(vb, 0, vb.getVertexCount());
	}
	
	protected final void renderTriangleStrip(GLVertexBuffer vb, int offset, int count)
	{
		renderBuffer(GL11.GL_TRIANGLE_STRIP, vb, offset, count);
	}
	
	protected final void renderTriangleFan(GLVertexBuffer vb)
	{
		renderTriangleFan(vb, 0, vb.getVertexCount());
	}
	
	protected final void renderTriangleFan(GLVertexBuffer vb, int offset, int count)
	{
		renderBuffer(GL11.GL_TRIANGLE_FAN, vb, offset, count);
	}

	protected final void renderPolygon(GLVertexBuffer vb)
	{
		renderPolygon(vb, 0, vb.getVertexCount());
	}
	
	protected final void renderPolygon(GLVertexBuffer vb, int offset, int count)
	{
		renderBuffer(GL11.GL_POLYGON, vb, offset, count);
	}
}
