/*
 * Gives the two-byte process-in variant of the same scheme. Every frame sent through transfer
 * refreshes both process-in bytes and notifies listeners. doCycle fills the gaps between requests
 * with idle frames until the thread is interrupted. Synchronizing on the instance keeps SPDU
 * frames in sequence and guards the two stored bytes that getProcessIn copies out.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

final class Frame22Handler extends AbstractFrameHandler {
	private byte m_byProcessIn1;
	private byte m_byProcessIn2;
	
	Frame22Handler( IDriver a_driver ) {
		super(a_driver);
	}
	
	
	@Override
	public int getProcessInLength() {
		return 2;
	}
	
	@Override
	public synchronized void getProcessIn(byte[] a_abyProcessIn) {
		// The caller's array must have at least two elements.
		a_abyProcessIn[0] = m_byProcessIn1;
		a_abyProcessIn[1] = m_byProcessIn2;
	}
	
	@Override
	protected synchronized byte[] transferSlaveSPDU(
		byte[] a_abyRequest ) throws FrameHandlerException, InterruptedException {
		
		// initial write access to slave
		byte[] l_writeRequest  = { 0x60, (byte) 0x80, 0x00 };
		// Three-byte write reply: transfer takes the process-in bytes from slots 0 and 1.
		byte[] l_writeResponse = new byte[3];
		for ( int i = 0; i < a_abyRequest.length; ++i ) {
			setParamFlowControl(l_writeRequest, i);
			l_writeRequest[2] = a_abyRequest[i];
			transfer(l_writeRequest, l_writeResponse);
		}
		
		byte[] l_readRequest  = { (byte) 0xe0, (byte) 0x80 };
		// Four-byte read reply: slot 0 holds the parameter byte, slots 1 and 2 hold process-in,
		// and the last slot is not read.
		byte[] l_readResponse = new byte[4];
		setParamFlowControl(l_readRequest, 0); // must ALWAYS be 0!
		final long l_iWaitingStart = System.currentTimeMillis();
		loop: while (true) {
			transfer(l_readRequest, l_readResponse);
			
			if ( l_readResponse[0] == 1 ) {// flow control byte
				if ( System.currentTimeMillis() - l_iWaitingStart > 3000 )
					throw new FrameHandlerException( "Busy timeout while waiting for SPDU response." );
				else {
					safelySleep(3);
					continue loop;
				}
			} else {
				try {
					final byte l_byFirst = l_readResponse[0];
					setParamFlowControl(l_readRequest, 1); // read 2nd response byte
					transfer(l_readRequest, l_readResponse);
					// The first byte's low nibble gives the length, or the next reply's slot 0
					// read as unsigned when the nibble is 1. A first byte of 0x23 gives 3 bytes,
					// so the loop reads only index 2.
					int l_iSpduResponseLen = (l_byFirst & 0x0f);
					if ( l_iSpduResponseLen == 1 ) {
						l_iSpduResponseLen = l_readResponse[0];
						if ( l_iSpduResponseLen < 0 )
							l_iSpduResponseLen += 256;
					}
					final byte[] l_abySResponse = new byte[l_iSpduResponseLen];
					l_abySResponse[0] = l_byFirst;
					l_abySResponse[1] = l_readResponse[0];
					for ( int i = 2; i < l_iSpduResponseLen; ++i ) {
						setParamFlowControl(l_readRequest, i);
						transfer(l_readRequest, l_readResponse);
						l_abySResponse[i] = l_readResponse[0];
					}
					
					// One idle frame ends the exchange and also refreshes process-in.
					transferIdleRequest();
					return l_abySResponse;
					
				} catch ( final IndexOutOfBoundsException l_ex ) {
					throw new FrameHandlerException( "Error in response SPDU", l_ex );
				} catch ( final NullPointerException l_ex ) {
					throw new FrameHandlerException( "Error in response SPDU", l_ex );
				}
			}
		}
	}
	
	@Override
	public synchronized byte readParameter(byte a_byAddress) throws FrameHandlerException, InterruptedException {
		byte[] l_readRequest  = { (byte) (0xa0 | a_byAddress), (byte) 0x80 };
		byte[] l_readResponse = new byte[4];
		transfer(l_readRequest, l_readResponse);
		// Only slot 0 is returned; transfer has already taken slots 1 and 2 as process-in.
		return l_readResponse[0];
	}
	
	@Override
	public synchronized byte[] readDiagnosis(byte a_byAddress) throws FrameHandlerException, InterruptedException {
		byte[] l_readRequest  = { (byte) (0xc0 | a_byAddress), (byte) 0x80 };
		byte[] l_readResponse = new byte[4];
		transfer(l_readRequest, l_readResponse);
		return new byte[] { l_readResponse[0] };
	}
	
	@Override
	public synchronized void writeParameter(byte a_byAddress, byte a_byData) throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest  = { (byte) (0x20 | a_byAddress), (byte) 0x80, a_byData };
		// Sent through doTransfer directly, so process-in is neither refreshed nor announced for
		// this frame.
		doTransfer(l_writeRequest, new byte[3]);
	}
	
	@Override
	public synchronized void writeDiagnosis(byte a_byAddress, byte a_byData) throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest  = { (byte) (0x40 | a_byAddress), (byte) 0x80, a_byData };
		doTransfer(l_writeRequest, new byte[3]);
	}
	
	@Override
	void doCycle() throws FrameHandlerException, InterruptedException {
		// Loops until the thread's interrupt flag is set, calling interruptCycle before each idle
		// frame.
		while ( !Thread.currentThread().isInterrupted() ) {
			interruptCycle();
			transferIdleRequest();
		}
	}
	
	private synchronized void transferIdleRequest() throws FrameHandlerException, InterruptedException {
		byte[] l_idleRequest  = { (byte) 0xf1, (byte) 0x80 };
		byte[] l_idleResponse = new byte[4];
		transfer(l_idleRequest, l_idleResponse);
	}
	
	private synchronized void transfer( byte[] a_abyRequest, byte[] a_abyResponse ) throws FrameHandlerException, InterruptedException {
		doTransfer(a_abyRequest, a_abyResponse);
		
		// The offsets count from the end, so the same code handles both reply sizes: slots 1 and 2
		// of a 4-byte reply, or slots 0 and 1 of a 3-byte one.
		m_byProcessIn1 = a_abyResponse[a_abyResponse.length-3];
		m_byProcessIn2 = a_abyResponse[a_abyResponse.length-2];
		
		fireNewProcessIn();
	}
}
