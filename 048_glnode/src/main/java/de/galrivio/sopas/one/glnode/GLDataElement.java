/*
 * Triple-buffers vertex data so a producer can refill buffers while render keeps drawing the last
 * complete set. populateData fills the work buffer and, under the lock on m_pendingBuffer, swaps
 * it into the pending slot. render, under the same lock, swaps pending into current only when
 * m_bufferPending is set, then draws current. If populateData runs twice before a render, the
 * second swap replaces the first result, so only the newest data is drawn.
 */
package de.galrivio.sopas.one.glnode;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class GLDataElement extends GLElement
{
	private AtomicBoolean m_bufferPending = new AtomicBoolean();
	private AtomicReference<GLVertexBuffer> m_pendingBuffer = new AtomicReference<>();
	private GLVertexBuffer m_workBuffer;
	private GLVertexBuffer m_currentBuffer;
	private int m_initialVerticesCount;

	protected GLDataElement(final GLNode node, final int verticesCount)
	{
		super(node);
		m_initialVerticesCount = verticesCount;
	}
	
	@Override
	protected final void createElement()
	{
		// All three buffers come from createVertexBuffer, so destroyObject frees them with the
		// element.
		m_workBuffer = createVertexBuffer(m_initialVerticesCount, GLVertexBuffer.BufferUsage.DYNAMIC);
		m_currentBuffer = createVertexBuffer(m_initialVerticesCount, GLVertexBuffer.BufferUsage.DYNAMIC);
		m_pendingBuffer.set(createVertexBuffer(m_initialVerticesCount, GLVertexBuffer.BufferUsage.DYNAMIC));
		createDataElement(m_workBuffer, m_pendingBuffer.get(), m_currentBuffer);
	}

	protected final void populateData()
	{
		populateBuffer(m_workBuffer);
		synchronized (m_pendingBuffer)
		{
			m_workBuffer = m_pendingBuffer.getAndSet(m_workBuffer);
			m_bufferPending.set(true);
		}
		getNode().glInvalidate();
	}
	
	@Override
	protected final void render()
	{
		synchronized (m_pendingBuffer)
		{
			if (m_bufferPending.getAndSet(false))
			{
				m_currentBuffer = m_pendingBuffer.getAndSet(m_currentBuffer);
			}
		}
		renderData(m_currentBuffer);
	}
	
	protected abstract void createDataElement(GLVertexBuffer workBuffer, GLVertexBuffer pendingBuffer, GLVertexBuffer currentBuffer);
	protected abstract void populateBuffer(GLVertexBuffer buffer);
	protected abstract void renderData(GLVertexBuffer buffer);
}
