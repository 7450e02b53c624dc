/*
 * Handles the frame type with two process-output bytes, using the same command bytes and SPDU
 * sequence as the one-byte output handler. transfer writes both output bytes into positions 2 and
 * 3 of every request. Write data therefore moves to byte 4, and read, idle and SPDU-read requests
 * are four bytes long. Replies still land in two-byte buffers for reads and one-byte buffers for
 * writes, with the payload in byte 0. Every transfer runs under the handler lock, the same lock
 * setProcessOut takes. A frame is therefore stamped with both bytes from one setProcessOut call,
 * never one old and one new.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

@SuppressWarnings("all")
final class Frame24Handler extends AbstractFrameHandler {
	/**
	 * Output bytes copied into request positions 2 and 3 by transfer; both stay zero until
	 * setProcessOut is called.
	 */
	private byte m_byProcessOut1;
	private byte m_byProcessOut2;

	Frame24Handler(IDriver driver) {
		super(driver);
	}

	@Override
	public int getProcessOutLength() {
		return 2;
	}

	@Override
	public synchronized void setProcessOut(byte[] buffer) {
		// buffer needs at least two bytes; extra bytes are ignored, and a one-byte buffer throws
		// after the first field has already been updated.
		m_byProcessOut1 = buffer[0];
		m_byProcessOut2 = buffer[1];
	}

	@Override
	protected synchronized byte[] transferSlaveSPDU(byte[] spdu)
			throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest = new byte[] { 0x60, (byte) 0x80, 0x00, 0x00,
				0x00 };
		byte[] l_writeResponse = new byte[1];
		for (int i = 0; i < spdu.length; ++i) {
			setParamFlowControl(l_writeRequest, i);
			// The SPDU byte sits at index 4 because transfer overwrites indices 2 and 3 with
			// process output.
			l_writeRequest[4] = spdu[i];
			transfer(l_writeRequest, l_writeResponse);
		}

		byte[] l_readRequest = new byte[] { (byte) 0xE0, (byte) 0x80, 0x00,
				0x00 };
		byte[] l_readResponse = new byte[2];
		setParamFlowControl(l_readRequest, (byte) 0);
		long l_iWaitingStart = System.currentTimeMillis();

		// The slave answers 0x01 while it is still busy; polling goes on every 3 ms and gives up
		// with an exception after more than 3000 ms.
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

			// Total length comes from the low nibble of the first byte, or from the second byte
			// read unsigned when the nibble is 1. Example: first byte 0x24 gives 4 bytes, so reads
			// follow at indices 2 and 3; first byte 0x01 with second byte 0x90 gives 144.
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
				(byte) 0x80, 0x00, 0x00 };
		byte[] l_readResponse = new byte[2];
		transfer(l_readRequest, l_readResponse);
		// The parameter value is response byte 0; the second response byte is not used.
		return l_readResponse[0];
	}

	@Override
	public synchronized byte[] readDiagnosis(byte byAddress)
			throws FrameHandlerException, InterruptedException {
		byte[] l_readRequest = new byte[] { (byte) (0xC0 | byAddress),
				(byte) 0x80, 0x00, 0x00 };
		byte[] l_readResponse = new byte[2];
		transfer(l_readRequest, l_readResponse);
		return new byte[] { l_readResponse[0] };
	}

	@Override
	public synchronized void writeParameter(byte byAddress, byte byData)
			throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest = new byte[] { (byte) (0x20 | byAddress),
				(byte) 0x80, 0x00, 0x00, byData };
		transfer(l_writeRequest, new byte[1]);
	}

	@Override
	public synchronized void writeDiagnosis(byte byAddress, byte byData)
			throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest = new byte[] { (byte) (0x40 | byAddress),
				(byte) 0x80, 0x00, 0x00, byData };
		transfer(l_writeRequest, new byte[1]);
	}

	@Override
	void doCycle() throws FrameHandlerException, InterruptedException {
		// Keeps sending idle frames, each preceded by interruptCycle, until the thread is
		// interrupted.
		while (!Thread.currentThread().isInterrupted()) {
			interruptCycle();
			transferIdleRequest();
		}
	}

	private synchronized void transferIdleRequest()
			throws FrameHandlerException, InterruptedException {
		byte[] l_idleRequest = new byte[] { (byte) 0xF1, (byte) 0x80, 0x00,
				0x00 };
		byte[] l_idleResponse = new byte[2];
		transfer(l_idleRequest, l_idleResponse);
	}

	private void transfer(byte[] request, byte[] response)
			throws FrameHandlerException, InterruptedException {
		// Defaults every request to five tries.
		transfer(request, response, 5);
	}

	private synchronized void transfer(byte[] request, byte[] response,
			int maxTries) throws FrameHandlerException, InterruptedException {
		// Copying the outputs here, just before sending, means every frame type carries the latest
		// process output without each caller setting it.
		request[2] = m_byProcessOut1;
		request[3] = m_byProcessOut2;
		doTransfer(request, response, maxTries);
	}
}
