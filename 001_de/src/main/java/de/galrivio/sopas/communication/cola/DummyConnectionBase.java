package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;

/**
 * Dummy class to implement a connected device. The connectCnt is incremented and
 * decremented if connect() and disconnect() are called. disconnectAll() sets the
 * internal connectCnt to zero. If connectCnt is greater than zero isConnected()
 * returns true else false.
 * 
 */
class DummyConnectionBase implements IConnectable, IErrorAble {

	/**
	 * Number of connect calls minus disconnect calls. It is 0 after construction and after
	 * disconnectAll.
	 */
	private int m_connectCnt;
	private ErrorListenerSupport m_errorListenerSupport;

	DummyConnectionBase() {
		m_errorListenerSupport = new ErrorListenerSupport();
		m_connectCnt = 0;
	}
	
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IConnectable#connect()
	 */
	@Override
	public final void connect() throws IOException {
		m_connectCnt++;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IConnectable#disconnect()
	 */
	@Override
	public final void disconnect() throws IOException {
		// The count is decremented before the check. One disconnect too many leaves it at -1 and
		// fails the assertion.
		m_connectCnt--;
		Assert.evalAssertion(m_connectCnt >= 0);
	}

	
	final void disconnectAll() {
		// Drops the count to 0 in one step. A later disconnect without a new connect then trips
		// the assertion in disconnect.
		m_connectCnt = 0;
	}

	/**
	 * @see de.galrivio.sopas.communication.cola.IConnectable#isConnected()
	 */
	@Override
	public final boolean isConnected() {
		if (m_connectCnt > 0)
			return true;
		else
			return false;
	}
	
	final int getConnectCnt(){
		return m_connectCnt;
	}
	

	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IErrorAble#addErrorListener(de.galrivio.sopas.communication.cola.IErrorListener)
	 */
	@Override
	public final void addErrorListener(IErrorListener listener) {
		m_errorListenerSupport.addListener(listener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IErrorAble#removeErrorListener(de.galrivio.sopas.communication.cola.IErrorListener)
	 */
	@Override
	public final void removeErrorListener(IErrorListener listener) {
		m_errorListenerSupport.removeListener(listener);
	}
	
	
	/**
	 * Test code can call onError on the returned object to notify every listener added through
	 * addErrorListener.
	 */
	public final ErrorListenerSupport getErrorListenerSupport(){
		return m_errorListenerSupport;
	}
}
