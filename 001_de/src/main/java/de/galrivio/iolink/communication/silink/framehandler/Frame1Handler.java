/*
 * Runs process data and parameter traffic on one link by alternating frames in doCycle. The thread
 * that runs doCycle sends one process frame, then uses one parameter slot. In that slot it either
 * sends an idle frame or, when a request is pending, waits on m_paramSync so that a caller's frame
 * can go through transferRequest. Process-in bytes collect in a local buffer and are published to
 * m_processIn under m_processSync. Process-out values set by callers are picked up at the end of
 * each out pass. Multi-frame SPDU exchanges keep the pending flag set between frames, so their
 * frames stay in sequence, each one separated by a single process frame.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

final class Frame1Handler extends AbstractFrameHandler {
	/**
	 * doCycle holds this monitor for its whole loop and gives it up only while it waits in a
	 * parameter slot.
	 */
	private final Object	m_paramSync   = new Object();
	/**
	 * Guards copies between doCycle's local buffers and the two shared arrays.
	 */
	private final Object	m_processSync = new Object();
	private final byte[]	m_processIn;
	private final byte[]	m_processOut;
	/**
	 * Read by doCycle only while it holds m_paramSync. When it is true, the next parameter slot
	 * waits instead of sending an idle frame.
	 */
	private boolean			m_bParamRequestPending;
	
	Frame1Handler(IDriver a_driver, int a_iProcessInLength, int a_iProcessOutLength) {
		super(a_driver);
		m_processIn  = new byte[a_iProcessInLength];
		m_processOut = new byte[a_iProcessOutLength];
	}
	
	@Override
	public int getProcessInLength() {
		return m_processIn.length;
	}
	
	@Override
	public int getProcessOutLength() {
		return m_processOut.length;
	}
	
	/**
	 * Copies the snapshot that doCycle publishes at the end of each out pass, or of each in pass
	 * when there are no process-out bytes. a_abyProcessIn must
	 * hold at least getProcessInLength() bytes.
	 */
	@Override
	public synchronized void getProcessIn(byte[] a_abyProcessIn) throws FrameHandlerException {
		synchronized ( m_processSync ) {
			System.arraycopy(m_processIn, 0, a_abyProcessIn, 0, m_processIn.length);
		}
	}
	
	@Override
	public synchronized void setProcessOut(byte[] a_abyProcessOut) throws FrameHandlerException {
		synchronized ( m_processSync ) {
			// Copies exactly getProcessOutLength() bytes, so the caller's array must be at least
			// that long. doCycle copies these values into its send buffer only when an out pass
			// completes, so they go out from the next pass on.
			System.arraycopy(a_abyProcessOut, 0, m_processOut, 0, m_processOut.length);
		}
	}
	
	@Override
	protected byte[] transferSlaveSPDU(byte[] a_abyRequest) throws FrameHandlerException, InterruptedException {
		// Set before the first frame so that doCycle does not put an idle frame into the SPDU
		// sequence.
		m_bParamRequestPending = true;
		
		// 1. Write SPDU slave data to Accessor / FrameHandler
		byte[] l_writeRequest  = new byte[] { 0x60, 0x40, 0x00, 0x00 };
		byte[] l_writeResponse = new byte[1];
		// Sends two request bytes per frame, in slots 2 and 3, with flow-control indices 0, 2, 4
		// and so on. For an odd length the last frame's slot 3 still holds the byte from the
		// previous pair.
		for ( int i = 0; i < a_abyRequest.length; i += 2 ) {
			l_writeRequest[2] = a_abyRequest[i];
			if ( i + 1 < a_abyRequest.length )
				l_writeRequest[3] = a_abyRequest[i + 1];
			setParamFlowControl(l_writeRequest, i);
			transferRequest(l_writeRequest, l_writeResponse, true);
		}
		
		// 2. Read response SPDU from Accessor / FrameHandler
		byte[] l_readRequest  = new byte[] { (byte) 0xe0, 0x40 };
		byte[] l_readResponse = new byte[3];
		// Must ALWAYS be 0!
		setParamFlowControl(l_readRequest, 0);
		final long l_iWaitingStart = System.currentTimeMillis();
		loop: while (true) {
			transferRequest(l_readRequest, l_readResponse, true);
			
			if ( l_readResponse[0] == 1 ) {// flow control byte
				if ( System.currentTimeMillis() - l_iWaitingStart > 3000 ) {
					releaseParamSlot();
					throw new FrameHandlerException("Busy timeout while waiting for SPDU response.");
				} else {
					safelySleep(3);
					continue loop;
				}
			} else {
				try {
					// Each 3-byte read reply carries two SPDU bytes in slots 0 and 1. The length
					// comes from the low nibble of slot 0, or from slot 1 read as unsigned when
					// the nibble is 1.
					int l_iSpduResponseLen = (l_readResponse[0] & 0x0f);
					if ( l_iSpduResponseLen == 1 ) {
						l_iSpduResponseLen = l_readResponse[1];
						if ( l_iSpduResponseLen < 0 )
							l_iSpduResponseLen += 256;
					}
					final byte[] l_abySResponse = new byte[l_iSpduResponseLen];
					l_abySResponse[0] = l_readResponse[0];
					l_abySResponse[1] = l_readResponse[1];
					for ( int i = 2; i < l_iSpduResponseLen; i += 2 ) {
						setParamFlowControl(l_readRequest, i);
						// Only the last pair passes false, which hands the parameter slot back to
						// doCycle. For a length of 5, index 2 continues (4 < 5) and index 4 does
						// not.
						transferRequest(l_readRequest, l_readResponse, i + 2 < l_iSpduResponseLen);
						l_abySResponse[i] = l_readResponse[0];
						if ( i + 1 < l_iSpduResponseLen )
							l_abySResponse[i + 1] = l_readResponse[1];
					}
					return l_abySResponse;
				} catch ( final IndexOutOfBoundsException ie ) {
					// Clears the pending flag and wakes doCycle so that it can go back to idle
					// frames.
					releaseParamSlot();
					throw new FrameHandlerException("Error in response SPDU", ie);
				} catch ( final NullPointerException ne ) {
					releaseParamSlot();
					throw new FrameHandlerException("Error in response SPDU", ne);
				}
			}
		}
	}
	
	@Override
	public byte readParameter(byte a_byAddress) throws FrameHandlerException, InterruptedException {
		byte[] l_readRequest  = { (byte) (0xa0 | a_byAddress), 0x40 };
		byte[] l_readResponse = new byte[3];
		// Single-frame requests pass false, so the next parameter slot goes back to idle frames.
		transferRequest(l_readRequest, l_readResponse, false);
		return l_readResponse[0];
	}
	
	@Override
	public byte[] readDiagnosis(byte a_byAddress) throws FrameHandlerException, InterruptedException {
		byte[] l_readRequest  = { (byte) (0xc0 | a_byAddress), 0x40 };
		byte[] l_readResponse = new byte[3];
		transferRequest(l_readRequest, l_readResponse, false);
		return new byte[] { l_readResponse[0] };
	}
	
	@Override
	public void writeParameter(byte a_byAddress, byte a_byData) throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest  = { (byte) (0x20 | a_byAddress), 0x40, a_byData, 0 };
		transferRequest(l_writeRequest, new byte[1], false);
	}
	
	@Override
	public void writeDiagnosis(byte a_byAddress, byte a_byData) throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest  = { (byte) (0x40 | a_byAddress), 0x40, a_byData, 0 };
		transferRequest(l_writeRequest, new byte[1], false);
	}
	
	private void transferRequest(byte[] a_abyRequest, byte[] a_abyResponse, boolean a_bContinue) throws FrameHandlerException, InterruptedException {
		// makes doCycle wait in its next parameter slot, which frees m_paramSync
		m_bParamRequestPending = true;
		synchronized ( m_paramSync ) {
			// wait until current state is finished in the doCycle() loop
			try {
				doTransfer(a_abyRequest, a_abyResponse);
				m_bParamRequestPending = a_bContinue;
			} catch ( FrameHandlerException fe ) {// rethrow after clearing pending flag
				m_bParamRequestPending = false;
				throw fe;
			} finally {
				// wakeup the doCycle thread in any case
				m_paramSync.notify();
			}
		}
	}
	
	private void releaseParamSlot() {
		synchronized ( m_paramSync ) {
			m_bParamRequestPending = false;
			m_paramSync.notify();
		}
	}
	
	@Override
	void doCycle() throws FrameHandlerException {
		// exchange channel data in between param requests
		byte[] l_processIn  = new byte[m_processIn.length];
		byte[] l_processOut = new byte[m_processOut.length];
		
		// always start with process in channel
		byte[] l_readProcessRequest  = { (byte) 0x80, 0x40 };
		byte[] l_readResponse        = new byte[3];
		
		byte[] l_writeProcessRequest = { 0x00, 0x40, 0x00, 0x00 };
		byte[] l_writeResponse       = new byte[1];
		
		byte[] l_idleParamRequest    = { (byte) 0xf1, 0x40 };
		
		// A length of 0 turns that direction off. With both lengths at 0, the process slot sends
		// write frames from an empty buffer.
		boolean l_bProcessInEnabled  = (this.getProcessInLength() > 0);
		boolean l_bProcessOutEnabled = (this.getProcessOutLength() > 0);
		boolean l_bProcessIn         = l_bProcessInEnabled;
		
		int     l_iProcessInIndex   = 0;
		
		int     l_iProcessOutIndex = 0;
		boolean l_bProcessChannel  = true;
		try {
			synchronized ( m_paramSync ) {
				while ( !Thread.currentThread().isInterrupted() ) {
					
					// interleave channels on a frame level
					if ( l_bProcessChannel ) {
						if ( l_bProcessIn ) {
							
							setProcessFlowControl(l_readProcessRequest, l_iProcessInIndex);
							doTransfer(l_readProcessRequest, l_readResponse);
							
							// Each read frame gives two process-in bytes, so an odd length stores
							// only slot 0 in its last frame.
							l_processIn[l_iProcessInIndex++] = l_readResponse[0];
							if ( l_iProcessInIndex < l_processIn.length )
								l_processIn[l_iProcessInIndex++] = l_readResponse[1];
							
							// With an out channel, publishing waits until the out pass ends, so
							// the snapshot is taken once per in and out round. With no out
							// channel, it is published after each full in pass.
							if ( l_iProcessInIndex == l_processIn.length ) {
								l_iProcessInIndex = 0;
								
								if ( l_bProcessOutEnabled )
									l_bProcessIn = false;
								else {
									synchronized ( m_processSync ) {
										System.arraycopy(l_processIn, 0, m_processIn, 0, l_processIn.length);
									}
									fireNewProcessIn();
								}
							}
						} else {
							
							setProcessFlowControl(l_writeProcessRequest, l_iProcessOutIndex);
							l_writeProcessRequest[2] = l_processOut[l_iProcessOutIndex++];
							if ( l_iProcessOutIndex < l_processOut.length )
								l_writeProcessRequest[3] = l_processOut[l_iProcessOutIndex++];
							
							// Notifies listeners on every out frame when process-in is enabled,
							// even though m_processIn has not been updated yet.
							if ( l_bProcessInEnabled )
								fireNewProcessIn();
							
							// At the end of an out pass, this picks up the caller's latest
							// process-out values for the next pass and publishes the in bytes read
							// in this round. The publish happens before the last out frame is
							// sent.
							if ( l_iProcessOutIndex == l_processOut.length ) {
								l_iProcessOutIndex = 0;
								
								l_bProcessIn = l_bProcessInEnabled;
								
								synchronized ( m_processSync ) {
									System.arraycopy(m_processOut, 0, l_processOut, 0, l_processOut.length);
									System.arraycopy(l_processIn, 0, m_processIn, 0, l_processIn.length);
								}
							}
							
							doTransfer(l_writeProcessRequest, l_writeResponse);
						}
					} else {
						// exchange params and process data in sequence, block while a param request is pending
						if ( m_bParamRequestPending ) {
							// Gives up m_paramSync until transferRequest or releaseParamSlot
							// notifies. After waking, the loop moves on to a process frame.
							m_paramSync.wait();
						} else {
							doTransfer(l_idleParamRequest, l_readResponse);
						}
					}
					
					// Flips between the process slot and the parameter slot on every pass.
					l_bProcessChannel = !l_bProcessChannel;
					
					interruptCycle();
				}
			}
		} catch ( final InterruptedException i ) {
			// quit thread
		}
	}
}
