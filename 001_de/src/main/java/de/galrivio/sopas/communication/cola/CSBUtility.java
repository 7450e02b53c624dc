package de.galrivio.sopas.communication.cola;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for the CSB serial bus. Each public operation opens its own port, sends one
 * telegram, and closes every stream and the port in a finally block, so no port stays open between
 * calls.
 */
public class CSBUtility {

	private final static byte		BROADCAST_ADDRESS								= (byte) 0xAA;

	private final static int		SET_NEW_ADDRESS_RESPONSE_TIMEOUT	= 1000;

	private final static int		FINDME_ANSWER_TIMEOUT							= 1000;
	private final static int		TMP_BUFFER_SIZE										= 1024;

	private static final byte		CSB_CONTROL_ACK_MASK							= (byte) 0x01;
	private static final byte		CSB_CONTORL_FUL_MASK							= (byte) 0x02;

	private static final int		INIT_WAIT_INTERVALL								= 1000;
	private static final int		RESET_WAIT_INTERVALL							= 1000;

	protected final static long	HELLO_TIMEOUT											= 1000;

	private final static Logger	LOG																= Logger.getLogger(CSBUtility.class.getName());

	/**
	 * Only bit 0 of the control byte is tested. All other bits are ignored.
	 */
	public static boolean									isACK(final byte csbControlByte) {
		// CSB_CONTROL
		/**
		 * <pre>
		 * CSB_CONTROL
		 * Bit 0    1: The CSB Slave has acknowledged the Serial Interface Master.
		 *          0: The CSB Slave has not received any acknowledge.
		 * </pre>
		 */

		int l_isACK = csbControlByte & CSB_CONTROL_ACK_MASK;
		if (l_isACK == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Only bit 1 of the control byte is tested.
	 */
	public static boolean isFUL(final byte csbControlByte) {
		// CSB_CONTROL
		/**
		 * <pre>
		 * CSB_CONTROL
		 * Bit 1    1: Sequence time job failed at the CSB Slave. No clean telegram was received. Repeat the old telegram.
		 *          0: The sequence time job was positive at the CSB Slave.
		 * </pre>
		 */

		int l_isFUL = csbControlByte & CSB_CONTORL_FUL_MASK;
		// The mask leaves 0 or 2, never 1, so the comparison is against 2. For example, 0x03 gives
		// 2 and 0x01 gives 0.
		if (l_isFUL == 2) {
			return true;
		}
		return false;
	}

	/**
	 * The last two bytes of packet are the received CRC16, and everything before them is the
	 * checked data. packet must hold at least two bytes, otherwise the array allocation throws
	 * NegativeArraySizeException.
	 */
	public static boolean isCRC16Correct(final byte[] packet) {
		byte[] l_tmpBuffer = new byte[packet.length - 2];
		l_tmpBuffer = Arrays.copyOfRange(packet, 0, packet.length - 2);
		byte[] l_calcCRC16 = CRC16.calcCRC16(l_tmpBuffer);
		// The CRC bytes are compared in the order calcCRC16 returns them, so a CRC with its two
		// bytes swapped gives false.
		if (l_calcCRC16[0] == packet[packet.length - 2] && l_calcCRC16[1] == packet[packet.length - 1]) {
			return true;
		} else {
			LOG.severe("CRC16 wrong! CRC16 should be: " + Arrays.toString(l_calcCRC16) + ", but is: " + "["
					+ packet[packet.length - 2] + ", " + packet[packet.length - 1] + "]");
			return false;
		}
	}

	/**
	 * Recalculated the CRC16
	 * 
	 * @param bytes
	 * @return byte array containing the bytes with the recalculated CRC16
	 */
	public static byte[] recalculateCRC16(byte[] bytes) {
		// Returns a new array and leaves bytes unchanged. For a 6-byte input the CRC is computed
		// over bytes 0..3 and written into positions 4 and 5, whatever those held before. Input
		// shorter than two bytes throws.
		byte[] l_tmpBuffer = new byte[bytes.length - 2];
		byte[] l_anotherTmpBuffer = new byte[bytes.length];
		l_tmpBuffer = Arrays.copyOfRange(bytes, 0, bytes.length - 2);
		l_anotherTmpBuffer = Arrays.copyOfRange(bytes, 0, bytes.length);

		byte[] l_calcCRC16 = CRC16.calcCRC16(l_tmpBuffer);

		l_anotherTmpBuffer[l_anotherTmpBuffer.length - 2] = l_calcCRC16[0];
		l_anotherTmpBuffer[l_anotherTmpBuffer.length - 1] = l_calcCRC16[1];

		return l_anotherTmpBuffer;

	}

	/**
	 * Builds and sends a set baudrate telegram on the COM port with the name portName.
	 * 
	 * The COM port is opened with the default baudrate code 8.
	 * 
	 * After 1s, this method returns.
	 * 
	 * @param busAddress
	 * @param baudrate
	 * @param portName
	 * @throws IOException
	 */
	public static void setBaudrate(short busAddress, CSBSetBaudrateDescription.CSBBaudrate baudrate, String portName) throws IOException {
		// 8 is the same default the other overloads pass to openPort, where it goes unchanged to
		// SerialConfig.setBitRate.
		setBaudrate(busAddress, 8, baudrate, portName);
	}

	/**
	 * Builds and sends a set baudrate telegram on the COM port with the name portName.
	 * 
	 * The devices with the address addresses will received it if their current baudrate is {@code currentBaudrate}.
	 * 
	 * After 1s, this method returns.
	 * 
	 * @param busAddress
	 * @param currentBaudrate
	 * @param baudrate
	 * @param portName
	 * @throws IOException
	 */
	public static void setBaudrate(short busAddress, int currentBaudrate, CSBSetBaudrateDescription.CSBBaudrate baudrate, String portName)
			throws IOException {
		// The port is opened at the devices' present rate, since they only receive the telegram at
		// that rate. This call never reopens the port at the new rate.
		SerialPortProxy l_port = openPort(portName, currentBaudrate);
		SerOutputStream l_outputStream = new SerOutputStream(l_port);

		try {
			l_outputStream.write(getSetBaudrateTelegram(busAddress, baudrate));

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt during the wait restores the interrupt flag and surfaces as
				// IOException. The stream and port are still closed by finally.
				Thread.currentThread().interrupt();
				throw new IOException("Interrupted while waiting after set baudrate");
			}

		} finally {

			if (l_outputStream != null) {
				l_outputStream.close();
			}
			if (l_port != null) {
				l_port.close();
			}
		}
	}

	/**
	 * Builds and sends a find me telegram for the device with the UDI {@code udi} on the COM port with the name {@code portName}.
	 * 
	 * @param udi
	 *          The device's UDI (unique device identifier)
	 * @param portName
	 *          The name of the COM port
	 * @throws IOException
	 */
	public static void findMe(byte[] udi, String portName) throws IOException {
		findMe(udi, portName, 8);
	}

	/**
	 * Builds and sends a find me telegram for the device with the UDI {@code udi} on the COM port with the name {@code portName}.
	 * 
	 * @param udi
	 *          The device's UDI (unique device identifier)
	 * @param portName
	 *          The name of the COM port
	 * @param baudrate
	 *          The baudrate of the COM port
	 * @throws IOException
	 */
	public static void findMe(byte[] udi, String portName, int baudrate) throws IOException {

		SerialPortProxy l_port = openPort(portName, baudrate);
		SerOutputStream l_output = new SerOutputStream(l_port);
		SerInputStream l_input = new SerInputStream(l_port);
		ByteBuffer l_answerBuffer = new ByteBuffer();

		try {
			// The reader polls available() for the full FINDME_ANSWER_TIMEOUT and does not stop
			// early on a complete answer, so findMe takes about one second unless a read fails.
			Thread l_findMeResponseWorker = new Thread() {
				@Override
				public void run() {
					// reading the responses
					byte[] l_buf = new byte[TMP_BUFFER_SIZE];
					try {

						long l_currentTimeMillis = System.currentTimeMillis();
						// reading the first device answer
						while ((System.currentTimeMillis() - l_currentTimeMillis) < FINDME_ANSWER_TIMEOUT) {
							if (l_input.available() > 0) {
								int l_bytesRead = l_input.read(l_buf);
								// read may return fewer bytes than TMP_BUFFER_SIZE, so only
								// l_bytesRead bytes are appended.
								l_answerBuffer.append(l_buf, 0, l_bytesRead);
							}
						}
					} catch (IOException e) {
						LOG.log(Level.SEVERE, e.getMessage(), e);
					}
				};
			};
			// Started before the write so that its one-second window already covers the time the
			// telegram is on the wire.
			l_findMeResponseWorker.start();

			// sending the findMe telegram
			l_output.write(getFindMeTelegramm(udi));

			try {
				l_findMeResponseWorker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException("Interrupted while waiting");
			}

		} finally {
			if (l_output != null) {
				l_output.close();
			}
			if (l_input != null) {
				l_input.close();
			}
			if (l_port != null) {
				l_port.close();
			}
		}
	}

	/**
	 * set_new_address Description | CSB_DIR_OUT: 0xAA | CSB_SET_ADDRESS | original UDI | new CSB_Address | CRC16 |
	 * 
	 * This command is used to broadcast to all devices the call to set a new address and takes the original address 0xAA. The device with number UDI between the CSB directive and the
	 * CSB_ADDRESS is regarded as chosen and gets patched to be a node. The node answers with identical bytes as the input to verify this. This node is then addressed directly with the CSB bus
	 * address with full generality until the setup might be switched off or reconfigured with a reset_node or another set_new_node telegram. This command might be implemented as asynchronous
	 * interrupt necessary to change the bus address quickly of an unplugged devices in a machine to design the machine to be a plug play device.
	 * 
	 * @param newAddress
	 * @param udi
	 * @param portName
	 */
	public static boolean setNewAddress(short newAddress, byte[] udi, String portName) throws IOException {
		return setNewAddress(newAddress, udi, portName, 8);
	}

	/**
	 * set_new_address Description | CSB_DIR_OUT: 0xAA | CSB_SET_ADDRESS | original UDI | new CSB_Address | CRC16 |
	 * 
	 * This command is used to broadcast to all devices the call to set a new address and takes the original address 0xAA. The device with number UDI between the CSB directive and the
	 * CSB_ADDRESS is regarded as chosen and gets patched to be a node. The node answers with identical bytes as the input to verify this. This node is then addressed directly with the CSB bus
	 * address with full generality until the setup might be switched off or reconfigured with a reset_node or another set_new_node telegram. This command might be implemented as asynchronous
	 * interrupt necessary to change the bus address quickly of an unplugged devices in a machine to design the machine to be a plug play device.
	 * 
	 * @param newAddress
	 * @param udi
	 * @param portName
	 * @param baudrate
	 */
	public static boolean setNewAddress(short newAddress, byte[] udi, String portName, int baudrate) throws IOException {
		SerialPortProxy l_port = openPort(portName, baudrate);
		SerOutputStream l_outputStream = new SerOutputStream(l_port);
		SerInputStream l_inputStream = new SerInputStream(l_port);

		try {
			// Only the low 8 bits of newAddress are sent, because getSetNewAddressTelegram casts
			// it to byte.
			byte[] l_setAddressTelegram = getSetNewAddressTelegram(newAddress, udi);
			final ByteBuffer l_answerBuffer = new ByteBuffer();
			// creating a thread which is listening to responses
			Thread l_setNewAddressResponseWorker = new Thread() {
				@Override
				public void run() {
					byte[] l_buf = new byte[TMP_BUFFER_SIZE];
					try {

						long l_startTime = System.currentTimeMillis();
						while ((System.currentTimeMillis() - l_startTime) < SET_NEW_ADDRESS_RESPONSE_TIMEOUT) {
							if (l_inputStream.available() > 0) {
								int l_bytesRead = l_inputStream.read(l_buf);
								l_answerBuffer.append(l_buf, 0, l_bytesRead);
							}
						}
						// The worker closes the input stream itself when its window ends, and the
						// finally block closes it again.
						l_inputStream.close();
					} catch (IOException e) {
						LOG.log(Level.SEVERE, e.getMessage(), e);
					}
				};
			};
			l_setNewAddressResponseWorker.start();
			// The worker is already polling when the telegram goes out, so an immediate echo falls
			// inside its window.
			l_outputStream.write(l_setAddressTelegram);

			// wainting for the worker thread to die
			l_setNewAddressResponseWorker.join();

			byte[] l_answerBufferAsBytes = new byte[l_answerBuffer.getSize()];
			l_answerBuffer.copyInto(l_answerBufferAsBytes, 0, 0, l_answerBuffer.getSize());

			// if the old telegraph is the same as the response received, the operation was successful
			if (!Arrays.equals(l_setAddressTelegram, l_answerBufferAsBytes)) {
				return false;
			}
		} catch (InterruptedException e) {
			// An interrupt while joining is logged and reported as false rather than thrown, with
			// the interrupt flag restored.
			LOG.log(Level.SEVERE, e.getMessage(), e);
			Thread.currentThread().interrupt();
			return false;
		} finally {
			if (l_outputStream != null)
				l_outputStream.close();
			if (l_inputStream != null)
				l_inputStream.close();
			if (l_port != null)
				l_port.close();
		}
		return true;
	}

	/**
	 * Builds and sends a hello telegram on the COM port with the name portName,
	 * then listens for the hello answers from the devices. Returns the list of the hello results or null;
	 * @param portName
	 *          The name of the COM port
	 * @return The list of the hello results or null.
	 * @throws IOException
	 */
	public static List<ReducedDeviceInformation> hello(String portName) throws IOException {
		return	hello(portName, 8); 
	}

	/**
	 * Builds and sends a "reset node" telegram for the device with the UDI {@code udi} on the COM port with the name portName.
	 * 
	 * @param portName
	 *          The name of the COM port
	 * @param udi
	 *          The device's UDI (unique device identifier)
	 * @throws IOException
	 */
	public static void reset(String portName, byte[] udi) throws IOException {
		reset(portName, 8, udi);
	}

	/**
	 * Builds and sends a "reset node" telegram for the device with the UDI {@code udi} on the COM port with the name portName.
	 * 
	 * @param portName
	 *          The name of the COM port
	 * @param baudrate
	 *          The current baudrate of the COM port (the device will receive the reset telegram at this baudrate)
	 * @param udi
	 *          The device's UDI (unique device identifier)
	 * @throws IOException
	 */
	public static void reset(String portName, int baudrate, byte[] udi) throws IOException {
		SerialPortProxy l_port = openPort(portName, baudrate);
		SerOutputStream l_outputStream = new SerOutputStream(l_port);
		try {
			l_outputStream.write(getResetTelegramm(udi));

			try {
				Thread.sleep(RESET_WAIT_INTERVALL);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException("Interrupted while waiting");
			}
		} finally {
			if (l_outputStream != null) {
				l_outputStream.close();
			}

			if (l_port != null) {
				l_port.close();
			}
		}
	}

	/**
	 * Builds and sends a hello telegram on the COM port with the name portName,
	 * then listens for the hello answers from the devices. Returns the list of the hello results or null;
	 * @param portName
	 *          The name of the COM port
	 * @param baudrate
	 *          The baudrate the COM port uses
	 * @return The list of the hello results or null.
	 * 
	 * @throws IOException
	 */
	public static List<ReducedDeviceInformation> hello(String portName, int baudrate) throws IOException {
		List<ReducedDeviceInformation> l_deserializeHelloResults = null;
		List<ByteBuffer> l_resultList = new ArrayList<ByteBuffer>();
		ExecutorService l_singleThreadedExecutor = Executors.newSingleThreadExecutor();
		SerialPortProxy l_port = openPort(portName, baudrate);
		final SerInputStream l_inputStream = new SerInputStream(l_port);
		SerOutputStream l_outputStream = new SerOutputStream(l_port);

		try {

			// The same callable serves the first hello and every follow-up. Each run reads for the
			// full HELLO_TIMEOUT, so every round takes about one second. It returns an empty array
			// when nothing arrived, and null only when reading fails.
			Callable<byte[]> l_callable = new Callable<byte[]>() {

				@Override
				public byte[] call() throws Exception {
					ByteBuffer l_buf = new ByteBuffer();
					long l_startTime = System.currentTimeMillis();
					try {
						while ((System.currentTimeMillis() - l_startTime) < HELLO_TIMEOUT) {
							if (l_inputStream.available() > 0) {
								byte[] l_tmpBuf = new byte[TMP_BUFFER_SIZE];
								int l_read = l_inputStream.read(l_tmpBuf);
								l_buf.append(l_tmpBuf, 0, l_read);
							}

						}
						byte[] l_ret = new byte[l_buf.getSize()];
						l_buf.copyInto(l_ret, 0, 0, l_buf.getSize());
						return l_ret;
					} catch (IOException e) {
						LOG.log(Level.SEVERE, e.getMessage(), e);
					}
					return null;
				}
			};

			// Submitted before the write so the read window starts before the telegram goes out.
			// The executor has one thread, so each follow-up read starts only after the previous
			// one has finished.
			Future<byte[]> l_responseCallable = l_singleThreadedExecutor.submit(l_callable);
			l_outputStream.write(getHelloTelegram());

			try {
				// The wait is twice HELLO_TIMEOUT (2000 ms) because the callable runs for the full
				// HELLO_TIMEOUT, leaving 1000 ms of slack.
				byte[] l_helloResponse = l_responseCallable.get(CSBUtility.HELLO_TIMEOUT * 2, TimeUnit.MILLISECONDS);
				// Byte 1 of the first answer must be the DEVICE_ANSWER command; otherwise no
				// follow-ups are sent and an empty list is returned. A one-byte answer throws
				// ArrayIndexOutOfBoundsException, which the catch below rethrows as IOException.
				if (l_helloResponse != null && l_helloResponse.length > 0 && l_helloResponse[1] == CSBCommand.DEVICE_ANSWER.getByte()) {
					l_resultList.add(new ByteBuffer().append(l_helloResponse));

					// Bekommen wir Antwort auf die hello_followup?
					boolean l_finished = false;

					// Follow-up hellos continue until a round yields no bytes or null, or exceeds
					// the 2000 ms wait. Follow-up answers are not checked for DEVICE_ANSWER.
					while (!l_finished) {
						// sending a follow up hello telegram then receiving
						Future<byte[]> l_followUpCallable = l_singleThreadedExecutor.submit(l_callable);
						l_outputStream.write(getFollowUpHelloTelegram());

						try {
							byte[] l_followUpResponse = l_followUpCallable.get(CSBUtility.HELLO_TIMEOUT * 2, TimeUnit.MILLISECONDS);
							if (l_followUpResponse != null && l_followUpResponse.length != 0) {
								l_resultList.add(new ByteBuffer().append(l_followUpResponse));
							} else {
								l_finished = true;
							}
						} catch (TimeoutException e) {
							l_finished = true;
						}
					}

				}
			} catch (Exception e) {
				// Any failure, including a timeout on the first answer, is logged and wrapped as
				// IOException.
				LOG.log(Level.SEVERE, e.getMessage(), e);
				throw new IOException(e);
			}

			// Each collected answer becomes one entry, so the list is empty rather than null when
			// no device answered.
			l_deserializeHelloResults = deserializeHelloResults(l_resultList);
		} finally {
			// shutdownNow removes any queued read before the streams and port are closed.
			l_singleThreadedExecutor.shutdownNow();

			if (l_outputStream != null) {
				l_outputStream.close();
			}
			if (l_inputStream != null) {
				l_inputStream.close();
			}
			if (l_port != null) {
				l_port.close();
			}
		}

		return l_deserializeHelloResults;

	}

	/**
	 * Sends the init telegram on the COM port and waits before returning.
	 * 
	 * @param portName
	 *          The COM port's name
	 * @throws IOException
	 */
	public static void initBaudRate(String portName) throws IOException {
		// Always opens at the value 8, unlike the other operations, which accept a rate.
		SerialPortProxy l_port = openPort(portName, 8);
		SerOutputStream l_outputStream = new SerOutputStream(l_port);

		try {
			l_outputStream.write(getInitTelegramm());
			try {
				Thread.sleep(INIT_WAIT_INTERVALL);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException("Interrupted while waiting");
			}
		} finally {
			if (l_outputStream != null) {
				l_outputStream.close();
			}

			if (l_port != null) {
				l_port.close();
			}
		}
	}

	/**
	 * Every port gets the same data bits, parity and stop bits, differing only in rate and name.
	 * The transmit timeout is set after open().
	 */
	private static SerialPortProxy openPort(String portName, int baudrate) throws IOException {
		SerialPortProxy l_port = new SerialPortProxy();
		final SerialConfig l_initConfig = new SerialConfig();

		l_initConfig.setBitRate(baudrate);
		// data bits, parity and stop bits as Serialio configuration codes
		l_initConfig.setDataBits(3);
		l_initConfig.setParity(0);
		l_initConfig.setStopBits(0);

		l_initConfig.setPortName(portName);
		l_port.setConfig(l_initConfig);

		l_port.open();
		l_port.setTimeoutTx(100);
		return l_port;
	}

	/**
	 * One ReducedDeviceInformation per buffer, in arrival order. The first entry is the answer to
	 * the initial hello.
	 */
	private static List<ReducedDeviceInformation> deserializeHelloResults(List<ByteBuffer> results) throws IOException {
		List<ReducedDeviceInformation> l_ret = new ArrayList<ReducedDeviceInformation>();
		for (ByteBuffer l_byteBuffer : results) {
			final ReducedDeviceInformation l_reducedDeviceInformation = new ReducedDeviceInformation(l_byteBuffer, false);
			l_ret.add(l_reducedDeviceInformation);
		}
		return l_ret;
	}

	/**
	 * CSB_DIR (0xAA)
	 * CSB_RESET_NODE
	 * UDI
	 * CRC16
	 * 
	 * @param udi
	 */
	private static byte[] getResetTelegramm(byte[] udi) {
		// Telegrams are built as 0xAA, command, optional payload, then two CRC16 bytes computed
		// over everything before them.
		ByteBuffer l_bb = new ByteBuffer();
		l_bb.append(BROADCAST_ADDRESS);
		l_bb.append(CSBCommand.RESET.getByte());
		l_bb.append(udi);

		// calc crc16
		l_bb.append(CRC16.calcCRC16(l_bb));

		byte[] l_ret = new byte[l_bb.getSize()];
		l_bb.copyInto(l_ret, 0, 0, l_bb.getSize());
		return l_ret;
	}

	/**
	 * CSB_DIR (0xAA)
	 * CSB_HELLO
	 * CRC16
	 */
	private static byte[] getHelloTelegram() {
		ByteBuffer l_bb = new ByteBuffer();
		l_bb.append(BROADCAST_ADDRESS);
		l_bb.append(CSBCommand.HELLO.getByte());

		// calc crc16
		l_bb.append(CRC16.calcCRC16(l_bb));

		byte[] l_ret = new byte[l_bb.getSize()];
		l_bb.copyInto(l_ret, 0, 0, l_bb.getSize());
		return l_ret;
	}

	private static byte[] getSetBaudrateTelegram(short busAddress, CSBSetBaudrateDescription.CSBBaudrate baudrate) {
		ByteBuffer l_bb = new ByteBuffer();
		// The command bytes, including the bus address, come from CSBSetBaudrateDescription; only
		// the CRC is added here.
		l_bb.append(CSBSetBaudrateDescription.getSerializedSetBaudrateCommand(busAddress, baudrate));

		// calc crc16
		l_bb.append(CRC16.calcCRC16(l_bb));

		byte[] l_ret = new byte[l_bb.getSize()];
		l_bb.copyInto(l_ret, 0, 0, l_bb.getSize());
		return l_ret;

	}

	/**
	 * CSB_DIR (0xAA)
	 * CSB_HELLO_FOLLOWUP
	 * CRC16
	 */
	private static byte[] getFollowUpHelloTelegram() {
		ByteBuffer l_bb = new ByteBuffer();
		l_bb.append(BROADCAST_ADDRESS);
		l_bb.append(CSBCommand.HELLO_FOLLOWUP.getByte());

		// calc crc16
		l_bb.append(CRC16.calcCRC16(l_bb));

		byte[] l_ret = new byte[l_bb.getSize()];
		l_bb.copyInto(l_ret, 0, 0, l_bb.getSize());
		return l_ret;
	}

	/**
	 * CSB_DIR (0xAA)
	 * CSB_FIND_ME
	 * UDI
	 * CRC16
	 */
	private static byte[] getFindMeTelegramm(byte[] udi) {
		ByteBuffer l_bb = new ByteBuffer();
		l_bb.append(BROADCAST_ADDRESS);
		l_bb.append(CSBCommand.FIND_ME.getByte());
		l_bb.append(udi);

		// calc crc16
		l_bb.append(CRC16.calcCRC16(l_bb));

		byte[] l_ret = new byte[l_bb.getSize()];
		l_bb.copyInto(l_ret, 0, 0, l_bb.getSize());
		return l_ret;
	}

	private static byte[] getSetNewAddressTelegram(short newAddress, byte[] udi) {
		ByteBuffer l_bb = new ByteBuffer();

		l_bb.append(BROADCAST_ADDRESS);
		l_bb.append(CSBCommand.SET_ADDRESS.getByte());
		l_bb.append(udi);
		// The address is truncated to one byte, e.g. 0x0105 is sent as 0x05.
		l_bb.append((byte) newAddress);

		// calc crc16
		l_bb.append(CRC16.calcCRC16(l_bb));

		byte[] l_ret = new byte[l_bb.getSize()];
		l_bb.copyInto(l_ret, 0, 0, l_bb.getSize());
		return l_ret;
	}

	private static byte[] getInitTelegramm() {
		// Four 0xFF bytes with no address, command or CRC.
		return new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	}
}
