/*
 * Handles the frame type with one process-input and one process-output byte. Requests match the
 * output-only one-byte handler: command byte, 0x80, output byte at position 2, data at position 3
 * in writes. Response buffers are one byte longer so they also carry the input byte. After each
 * exchange transfer stores the input byte and calls fireNewProcessIn. Any operation, including the
 * SPDU busy polls and the idle frames sent by doCycle, therefore refreshes the input value and
 * notifies listeners.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import de.galrivio.iolink.communication.silink.driver.IDriver;

@SuppressWarnings("all")
final class Frame25Handler extends AbstractFrameHandler {
	/**
	 * Input byte taken from the most recent response; getProcessIn hands it out.
	 */
	private byte m_byProcessIn;
	private byte m_byProcessOut;

	Frame25Handler(IDriver driver) {
		super(driver);
	}

	@Override
	public int getProcessInLength() {
		return 1;
	}

	@Override
	public int getProcessOutLength() {
		return 1;
	}

	@Override
	public synchronized void getProcessIn(byte[] buffer) {
		// Writes only buffer[0]; the caller's buffer must have at least one byte.
		buffer[0] = m_byProcessIn;
	}

	@Override
	public synchronized void setProcessOut(byte[] buffer) {
		m_byProcessOut = buffer[0];
	}

	@Override
	protected synchronized byte[] transferSlaveSPDU(byte[] spdu)
			throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest = new byte[] { 0x60, (byte) 0x80, 0x00, 0x00 };
		// Two bytes instead of one, since transfer reads the input byte from the second-to-last
		// response position.
		byte[] l_writeResponse = new byte[2];
		for (int i = 0; i < spdu.length; ++i) {
			setParamFlowControl(l_writeRequest, i);
			l_writeRequest[3] = spdu[i];
			transfer(l_writeRequest, l_writeResponse);
		}

		byte[] l_readRequest = new byte[] { (byte) 0xE0, (byte) 0x80, 0x00 };
		byte[] l_readResponse = new byte[3];
		setParamFlowControl(l_readRequest, (byte) 0);
		long l_iWaitingStart = System.currentTimeMillis();

		// Every poll also updates process input and fires a notification, so a slow slave produces
		// a notification about every 3 ms.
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

			// Length rule: low nibble of the first byte, or the second byte unsigned when the
			// nibble is 1. Example: first byte 0x11 with second byte 0x05 gives 5 bytes, read at
			// indices 2 to 4.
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
		byte[] l_readResponse = new byte[3];
		transfer(l_readRequest, l_readResponse);
		// The parameter value is byte 0 of the three-byte response; byte 1 is the process input
		// picked up by transfer.
		return l_readResponse[0];
	}

	@Override
	public synchronized byte[] readDiagnosis(byte byAddress)
			throws FrameHandlerException, InterruptedException {
		byte[] l_readRequest = new byte[] { (byte) (0xC0 | byAddress),
				(byte) 0x80, 0x00 };
		byte[] l_readResponse = new byte[3];
		transfer(l_readRequest, l_readResponse);
		return new byte[] { l_readResponse[0] };
	}

	@Override
	public synchronized void writeParameter(byte byAddress, byte byData)
			throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest = new byte[] { (byte) (0x20 | byAddress),
				(byte) 0x80, 0x00, byData };
		transfer(l_writeRequest, new byte[2]);
	}

	@Override
	public synchronized void writeDiagnosis(byte byAddress, byte byData)
			throws FrameHandlerException, InterruptedException {
		byte[] l_writeRequest = new byte[] { (byte) (0x40 | byAddress),
				(byte) 0x80, 0x00, byData };
		transfer(l_writeRequest, new byte[2]);
	}

	@Override
	void doCycle() throws FrameHandlerException, InterruptedException {
		// Because each idle frame updates process input, this loop keeps the input value current
		// between other operations until the thread is interrupted.
		while (!Thread.currentThread().isInterrupted()) {
			interruptCycle();
			transferIdleRequest();
		}
	}

	private synchronized void transferIdleRequest()
			throws FrameHandlerException, InterruptedException {
		byte[] l_idleRequest = new byte[] { (byte) 0xF1, (byte) 0x80, 0x00 };
		byte[] l_idleResponse = new byte[3];
		transfer(l_idleRequest, l_idleResponse);
	}

	private void transfer(byte[] request, byte[] response)
			throws FrameHandlerException, InterruptedException {
		transfer(request, response, 5);
	}

	private synchronized void transfer(byte[] request, byte[] response,
			int maxTries) throws FrameHandlerException, InterruptedException {
		request[2] = m_byProcessOut;
		doTransfer(request, response, maxTries);
		// Takes the second-to-last response byte: index 1 of the three-byte read, idle and
		// SPDU-read responses, and index 0 of the two-byte write responses. Listeners are notified
		// after every exchange, even when the value is unchanged.
		m_byProcessIn = response[response.length - 2];
		fireNewProcessIn();
	}
}
