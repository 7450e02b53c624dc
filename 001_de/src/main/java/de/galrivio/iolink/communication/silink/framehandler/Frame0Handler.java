/*
 * Runs parameter, diagnosis and SPDU exchanges with no process data, one doTransfer round trip per
 * frame. Every public method is synchronized on the instance, so a multi-frame SPDU exchange keeps
 * the driver to itself until it ends. transferSlaveSPDU writes the request byte by byte, polls
 * until the slave stops answering busy, reads the reply length, reads the remaining bytes, and
 * then sends one idle frame.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

final class Frame0Handler extends AbstractFrameHandler {
	Frame0Handler(IDriver a_driver) {
		super(a_driver);
	}

	/**
	 * Sent only after a complete SPDU reply has been read; the two reply bytes are ignored.
	 */
	private synchronized void transferIdleRequest() throws FrameHandlerException, InterruptedException {
		final byte[] l_idleRequest = { (byte)0xf1, 0 };
		final byte[] l_idleResponse = new byte[2];
		
		doTransfer(l_idleRequest, l_idleResponse);
	}

	@Override
	protected synchronized byte[] transferSlaveSPDU( byte[] a_abyRequest ) throws FrameHandlerException, InterruptedException {
		
		// 1. Write SPDU slave data to Accessor / FrameHandler
		byte[] l_writeRequest  = new byte[] { 0x60, 0x00, 0x00 };
		byte[] l_writeResponse = new byte[1];
		// Sends one request byte per frame in slot 2 and passes its index to setParamFlowControl.
		// An empty request sends nothing and goes straight to polling.
		for ( int i = 0; i < a_abyRequest.length; ++i ) {
			setParamFlowControl(l_writeRequest, i);
			l_writeRequest[2] = a_abyRequest[i];
			doTransfer(l_writeRequest, l_writeResponse);
		}
		
		// 2. Read response SPDU from Accessor / FrameHandler
		byte[] l_readRequest  = new byte[] { (byte)0xe0, 0 };
		byte[] l_readResponse = new byte[2];
		setParamFlowControl(l_readRequest, 0); // must ALWAYS be 0! 
		// The 3000 ms limit counts from before the first poll, with a 3 ms pause between polls.
		final long l_iWaitingStart = System.currentTimeMillis();
		loop: while (true) {
			doTransfer(l_readRequest, l_readResponse);

			if ( l_readResponse[0] == 1 ) {// flow control byte
				if ( System.currentTimeMillis() - l_iWaitingStart > 3000 )
					throw new FrameHandlerException("Busy timeout while waiting for SPDU response.");
				else {
					safelySleep(3);
					continue loop;
				}
			} else {
				try {
					byte l_byFirst = l_readResponse[0];
					setParamFlowControl(l_readRequest, 1); // read 2nd response byte
					doTransfer(l_readRequest, l_readResponse);
					// The low nibble of the first byte gives the length, so a first byte of 0x25
					// gives 5 bytes, and the loop reads indices 2 to 4. A nibble of 1 means the
					// second byte holds the length, read as unsigned: 0xC8 arrives as -56 and
					// becomes 200.
					int l_iSpduResponseLen = (l_byFirst & 0x0f);
					if ( l_iSpduResponseLen == 1 ) {
						l_iSpduResponseLen = l_readResponse[0];
						if ( l_iSpduResponseLen < 0 )
							l_iSpduResponseLen += 256;
					}
					// A length of 0 or 1 makes one of the next two stores throw
					// IndexOutOfBoundsException, and the catch below wraps it.
					final byte[] l_spduResponse = new byte[l_iSpduResponseLen];
					l_spduResponse[0] = l_byFirst;
					l_spduResponse[1] = l_readResponse[0];
					for ( int i = 2; i < l_iSpduResponseLen; ++ i ) {
						setParamFlowControl(l_readRequest, i);
						doTransfer(l_readRequest, l_readResponse);
						l_spduResponse[i] = l_readResponse[0];
					}
					
					transferIdleRequest();
					return l_spduResponse;
					
				} catch ( final IndexOutOfBoundsException ie ) {
					throw new FrameHandlerException( "Error in response SPDU", ie);
				} catch ( final NullPointerException ne ) {
					throw new FrameHandlerException( "Error in response SPDU", ne);
				}
			}
		}
	}

	@Override
	public synchronized byte readParameter(byte a_byAddress) throws FrameHandlerException, InterruptedException {
		// The address is ORed into the command byte; only the first reply byte is returned.
		byte[] l_readRequest  = { (byte) (0xa0 | a_byAddress), 0x00 };
		byte[] l_readResponse = new byte[2];
		doTransfer(l_readRequest, l_readResponse);
		return l_readResponse[0];
	}

	@Override
	public synchronized byte[] readDiagnosis(byte a_byAddress) throws FrameHandlerException, InterruptedException {
		byte[] l_readRequest  = { (byte) (0xc0 | a_byAddress), 0x00 };
		byte[] l_readResponse = new byte[2];
		doTransfer(l_readRequest, l_readResponse);
		return new byte[] { l_readResponse[0] };
	}

	@Override
	public synchronized void writeParameter(byte a_byAddress, byte a_byData) throws FrameHandlerException, InterruptedException {
		// The data goes in slot 2; the one-byte reply is not inspected.
		byte[] l_writeRequest  = { (byte) (0x20 | a_byAddress), 0x00, a_byData };
		doTransfer(l_writeRequest, new byte[1]);
	}
	
	@Override
	public synchronized void writeDiagnosis(byte a_byAddress, byte a_byData) throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest  = { (byte) (0x40 | a_byAddress), 0x00, a_byData };
		doTransfer(l_writeRequest, new byte[1]);
	}
}
