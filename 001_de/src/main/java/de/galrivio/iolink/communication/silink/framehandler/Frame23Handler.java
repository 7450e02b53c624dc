/*
 * Drives a slave through a frame type that carries one process-output byte and no process input,
 * on top of the doTransfer exchange from AbstractFrameHandler. Each request's first byte selects
 * the operation, byte 2 is filled by transfer with the current output byte, and byte 3 holds the
 * data in write frames. Parameter and diagnosis access take one exchange each. transferSlaveSPDU
 * sends an SPDU one byte per frame, polls until the slave stops answering 0x01, reads the reply
 * byte by byte and ends with an idle frame. It holds the handler lock the whole time, so frames of
 * other calls cannot fall between its frames.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

/**
 * Implementierung einer Frametype Communication-Command. 2.3 - 8 Bit
 * PD OUT
 * 
 */
@SuppressWarnings("all")
final class Frame23Handler extends AbstractFrameHandler {
	/**
	 * Last value given to setProcessOut, zero until then; transfer copies it into byte 2 of every
	 * outgoing request, so it keeps being sent until replaced.
	 */
	private byte m_byProcessOut;

	Frame23Handler(IDriver driver) {
		super(driver);
	}

	@Override
	public int getProcessOutLength() {
		return 1;
	}

	@Override
	public synchronized void setProcessOut(byte[] buffer) {
		// Only the first byte of buffer is used; an empty buffer throws
		// ArrayIndexOutOfBoundsException.
		m_byProcessOut = buffer[0];
	}

	@Override
	protected synchronized byte[] transferSlaveSPDU(byte[] spdu)
			throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest = new byte[] { 0x60, (byte) 0x80, 0x00, 0x00 };
		byte[] l_writeResponse = new byte[1];
		// Each SPDU byte goes out in its own frame, tagged by setParamFlowControl with its
		// position i; an empty spdu sends nothing and goes straight to polling.
		for (int i = 0; i < spdu.length; ++i) {
			setParamFlowControl(l_writeRequest, i);
			l_writeRequest[3] = spdu[i];
			transfer(l_writeRequest, l_writeResponse);
		}

		byte[] l_readRequest = new byte[] { (byte) 0xE0, (byte) 0x80, 0x00 };
		byte[] l_readResponse = new byte[2];
		setParamFlowControl(l_readRequest, (byte) 0);
		long l_iWaitingStart = System.currentTimeMillis();

		// Repeats the index-0 read while the first response byte is 0x01, sleeping 3 ms between
		// tries; once more than 3000 ms have passed, the exchange fails with a busy timeout.
		while (true) {
			transfer(l_readRequest, l_readResponse);

			if (l_readResponse[0] != 0x01)
				break;

			if (System.currentTimeMillis() - l_iWaitingStart > 3000)
				throw new FrameHandlerException(
						"Busy timeout while waiting for SPDU response.");

			safelySleep(3);
		}

		try {
			byte l_byFirst = l_readResponse[0];
			setParamFlowControl(l_readRequest, (byte) 1);
			transfer(l_readRequest, l_readResponse);

			// The low nibble of the first byte is the total SPDU length, and nibble 1 means the
			// real length is the second byte read unsigned. Example: first byte 0x53 gives 3
			// bytes, so one more read at index 2; first byte 0x11 with second byte 0xC8 (-56)
			// gives 200.
			int l_iSpduResponseLen = l_byFirst & 0x0F;
			if (l_iSpduResponseLen == 1) {
				l_iSpduResponseLen = l_readResponse[0];
				if (l_iSpduResponseLen < 0)
					l_iSpduResponseLen += 256;
			}

			byte[] l_spduResponse = new byte[l_iSpduResponseLen];
			l_spduResponse[0] = l_byFirst;
			l_spduResponse[1] = l_readResponse[0];

			for (int i = 2; i < l_iSpduResponseLen; ++i) {
				setParamFlowControl(l_readRequest, i);
				transfer(l_readRequest, l_readResponse);
				l_spduResponse[i] = l_readResponse[0];
			}

			// Dann müssen wir noch einen IDLE_COMMAND schicken BEVOR der
			// IOL-Master zurück ist.
			transferIdleRequest();

			return l_spduResponse;
		} catch (IndexOutOfBoundsException l_ex) {
			throw new FrameHandlerException("Error in response SPDU", l_ex);
		} catch (NullPointerException l_ex) {
			throw new FrameHandlerException("Error in response SPDU", l_ex);
		}

	}

	@Override
	public synchronized byte readParameter(byte byAddress)
			throws FrameHandlerException, InterruptedException {
		byte[] l_readRequest = new byte[] { (byte) (0xA0 | byAddress),
				(byte) 0x80, 0x00 };
		byte[] l_readResponse = new byte[2];
		transfer(l_readRequest, l_readResponse);
		return l_readResponse[0];
	}

	@Override
	public synchronized byte[] readDiagnosis(byte byAddress)
			throws FrameHandlerException, InterruptedException {
		byte[] l_readRequest = new byte[] { (byte) (0xC0 | byAddress),
				(byte) 0x80, 0x00 };
		byte[] l_readResponse = new byte[2];
		transfer(l_readRequest, l_readResponse);
		return new byte[] { l_readResponse[0] };
	}

	@Override
	public synchronized void writeParameter(byte byAddress, byte byData)
			throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest = new byte[] { (byte) (0x20 | byAddress),
				(byte) 0x80, 0x00, byData };
		transfer(l_writeRequest, new byte[1]);
	}

	@Override
	public synchronized void writeDiagnosis(byte byAddress, byte byData)
			throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest = new byte[] { (byte) (0x40 | byAddress),
				(byte) 0x80, 0x00, byData };
		transfer(l_writeRequest, new byte[1]);
	}

	@Override
	void doCycle() throws FrameHandlerException, InterruptedException {
		// Runs until the current thread's interrupt flag is set, sending one idle frame after each
		// interruptCycle call.
		while (!Thread.currentThread().isInterrupted()) {
			interruptCycle();
			transferIdleRequest();
		}
	}

	private synchronized void transferIdleRequest()
			throws FrameHandlerException, InterruptedException {
		byte[] l_idleRequest = new byte[] { (byte) 0xF1, (byte) 0x80, 0x00 };
		byte[] l_idleResponse = new byte[2];
		transfer(l_idleRequest, l_idleResponse);
	}

	private void transfer(byte[] request, byte[] response)
			throws FrameHandlerException, InterruptedException {
		// Five tries is the default for every request of this handler.
		transfer(request, response, 5);
	}

	private synchronized void transfer(byte[] request, byte[] response,
			int maxTries) throws FrameHandlerException, InterruptedException {
		request[2] = m_byProcessOut;
		doTransfer(request, response, maxTries);
	}
}
