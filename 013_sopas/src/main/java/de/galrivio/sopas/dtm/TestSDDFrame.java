package de.galrivio.sopas.dtm;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.utils.ByteBuffer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import org.apache.commons.io.FileUtils;

/**
 * This class is the test environment for an SDD device host. It connects to a
 * sensor via TCP/IP and shows the device host's user interface.
 */

public class TestSDDFrame {
	// Ethernet parameters for TCP/IP connection.
	private static final String IP_ADDRESS = "192.168.178.111";
	private static final int PORT = 2112;
	// This is the main frame class.
	private static JFrame ms_frame;

	/**
	 * Splits the stream into packets that begin with byte 2 and end with byte 3, and hands each
	 * complete packet to the receiver.
	 */
	private static class ColaAByteConnectionReceiver implements Runnable {
		private Socket m_socket;
		private IDTMByteReceiver m_receiver;

		enum PacketState {
			READING, BEGIN, END;
		};

		public ColaAByteConnectionReceiver(Socket socket,
				IDTMByteReceiver receiver) {
			m_socket = socket;
			m_receiver = receiver;
		}

		/**
		 * Only 2 and 3 have entries; every byte whose state is neither BEGIN nor END is treated as
		 * packet content.
		 */
		private static final DefaultHashMap<Integer, PacketState> STATE_MAP = new DefaultHashMap<Integer, PacketState>(
				PacketState.READING);
		static {
			STATE_MAP.put(2, PacketState.BEGIN);
			STATE_MAP.put(3, PacketState.END);
		}

		@Override
		public void run() {
			ByteBuffer l_buffer = null;

			// wait as long as the socket is not closed
			while (!m_socket.isClosed()) {
				// read the byte and convert it into an integer
				try {
					int l_currentByte;
					// read blocks until a byte arrives; -1 means end of stream, after which the
					// outer loop retries every 100 ms until the socket is closed.
					while (!m_socket.isClosed()
							&& (l_currentByte = m_socket.getInputStream()
									.read()) != -1) {
						// get the status of the packet
						PacketState l_state = STATE_MAP.get(l_currentByte);

						// do different things depending upon the state of the
						// packet
						if (l_state == PacketState.BEGIN) {
							// A new start byte discards any unfinished packet.
							l_buffer = new ByteBuffer(); // start a new buffer

							// add the byte to the packet
							l_buffer.append((byte) l_currentByte);

						} else if (l_buffer == null) {
							// Bytes before the first start byte belong to no packet.
						} else if (l_state == PacketState.END) {
							// add the byte to the packet
							l_buffer.append((byte) l_currentByte);

							// give the packet to the receiver
							m_receiver.receive(l_buffer);

						} else {
							l_buffer.append((byte) l_currentByte);
						}
					}
				} catch (IOException e) {
					System.out.println("Exception : " + e.getMessage());
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static final Dimension SIZE = new Dimension(1024, 768);

	private static JToggleButton ms_connectButton;

	private static JPanel ms_buttonPanel;

	/**
	 * The same object under both types: the reader thread pushes into it as receiver, and the
	 * device host uses it as its connection.
	 */
	private static final IDTMByteReceiver RECEIVER = new DTMByteConnection();
	private static final DTMByteConnection BYTE_CONNECTION = (DTMByteConnection) RECEIVER;

	private static volatile Socket ms_sensorSocket;
	private static IDTMByteSender ms_sender;
	private static IDeviceHost ms_deviceHost;

	/**
	 * This method starts the main method of the test suite. It initializes the
	 * different components before they are used.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		configureFrame();

		// try to set the system look and feel if this is possible
		try {
			String l_systemLookAndFeelClassName = UIManager
					.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(l_systemLookAndFeelClassName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.setProperty("user.dir", "c:\\Users\\All Users\\SICK\\SOPAS\\");

		RuntimeInfo.setMode(RuntimeInfo.MODE_SWING);
		IDeviceDatabase db = (IDeviceDatabase) AppContext
				.getBean("DeviceDatabase");

		List<Ident> l_idents = db.getAvailableIdents();
		ms_deviceHost = new SDDHost();

		int i = 0;
		// Prints each ident with its index, the number used to pick the device below.
		for (Ident id : l_idents) {
			System.out.println(i + " " + id.getName() + " " + id.getVersion());
			i++;
		}

		// Fixed index into that list; the database must hold at least 42 idents.
		Ident l_ident = l_idents.get(41);
		ms_frame.setTitle(l_ident.getName());
		// Configure the device host for this connection (SDD database, name of
		// the sdd and what kind of protocol is used (e.g. COLA_A or COLA_2)
		ms_deviceHost.configure(l_ident, db.getPackageFile(l_ident), "COLA_A");
		// Needs the frame from configureFrame and the configured device host for its content pane.
		setupUI();
		// Must follow setupUI, which creates the connect button.
		configureListeners();
		ms_frame.setVisible(true);

		JMenuBar l_menuBar = new JMenuBar();
		JMenu l_menu = new JMenu("File");
		JMenuItem l_loadItem = new JMenuItem("Load configuration");
		l_loadItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser l_chooser = new JFileChooser(System
						.getProperty("user.home"));
				int l_result = l_chooser.showOpenDialog(ms_frame);
				if (l_result == JFileChooser.CANCEL_OPTION) {
					return;
				} else {
					File l_file = l_chooser.getSelectedFile();
					try {
						byte[] l_config = FileUtils.readFileToByteArray(l_file);
						((SDDHost) ms_deviceHost).setConfiguration(l_config);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
			}
		});
		l_menu.add(l_loadItem);

		JMenuItem l_saveItem = new JMenuItem("Save configuration");
		l_saveItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Fetched before the dialog opens, so it reflects the state when the menu item was
				// chosen.
				byte[] l_config = ((SDDHost) ms_deviceHost).getConfiguration();
				JFileChooser l_chooser = new JFileChooser(System
						.getProperty("user.home"));
				int l_result = l_chooser.showOpenDialog(ms_frame);
				if (l_result == JFileChooser.CANCEL_OPTION) {
					return;
				} else {
					File l_file = l_chooser.getSelectedFile();
					try {
						FileUtils.writeByteArrayToFile(l_file, l_config);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
			}
		});
		l_menu.add(l_saveItem);
		l_menuBar.add(l_menu);
		ms_frame.setJMenuBar(l_menuBar);

	}

	/**
	 * This method initializes the button panel with the connect toggle button
	 * and the caption panel
	 */
	private static void setupUI() {
		ms_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		ms_connectButton = new JToggleButton("Connect");
		ms_connectButton.setForeground(Color.BLACK);
		ms_connectButton.setBackground(Color.RED);
		ms_connectButton.setFocusable(false);
		ms_connectButton.setToolTipText("Hit button to connect to device");
		ms_connectButton.setFont(new Font("SansSerif", Font.BOLD, 12));

		/*
		 * This will add a toggle button which is used to connect or disconnect
		 * to a sensor. As soon these buttons are set the ActionListener will be
		 * called.
		 */
		ms_buttonPanel.add(ms_connectButton);

		ms_frame.add(ms_buttonPanel, BorderLayout.SOUTH);
		ms_deviceHost.getContentPane().setBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		ms_frame.add(ms_deviceHost.getContentPane(), BorderLayout.CENTER);

		// Adds caption panel on top.
		JPanel l_bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// Title for the test suite.

		Font f = new Font("SansSerif", Font.BOLD, 24);
		JLabelAA l_caption = new JLabelAA("SICK SDD Host Test application");
		l_caption.setFont(f);
		l_bottomPanel.add(l_caption);
		ms_frame.add(l_bottomPanel, BorderLayout.NORTH);
	}

	/**
	 * Configures listeners for button, key and window events
	 */
	private static void configureListeners() {
		ms_connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// isSelected already holds the new toggle state when the listener runs.
					if (ms_connectButton.isSelected()) {
						InetAddress l_addr = InetAddress.getByName(IP_ADDRESS);
						int l_port = PORT;
						SocketAddress l_sockaddr = new InetSocketAddress(
								l_addr, l_port);
						// connect blocks the event thread until the sensor answers or the attempt
						// fails.
						ms_sensorSocket = new Socket();
						ms_sensorSocket.connect(l_sockaddr);
						ms_sender = new DTMByteSender(ms_sensorSocket);
						// The reader thread starts before the device host is connected, so it is
						// already running when the first request goes out.
						new Thread(new ColaAByteConnectionReceiver(
								ms_sensorSocket, RECEIVER)).start();

						/*
						 * This will activate the TCP connection. From now on
						 * the client can send bytes to the device and receive
						 * Answers from the device.
						 */
						BYTE_CONNECTION.setByteSender(ms_sender);
						// Called after setByteSender so requests the device host sends while
						// connecting reach the socket.
						ms_deviceHost.connect(BYTE_CONNECTION);

						ms_connectButton.setText("Disconnect");
						ms_connectButton.setBackground(Color.GREEN);
					} else {
						/*
						 * Disconnect from the sensor.
						 */
						ms_deviceHost.disconnect();
						// Only the device host is disconnected here; the socket stays open until
						// exit.
						ms_connectButton.setText("Connect");
						ms_connectButton.setBackground(Color.RED);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		ms_frame.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F10) {
					exit();
				}
			}
		});

		ms_frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				exit();
			}
		});

	}

	/*
	 * Configure main frame.
	 */
	private static void configureFrame() throws IOException {

		// TODO Replace with own Java Look and Feel
		try {
			UIManager
					.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("failed to set look and feel.");
		}

		ms_frame = new JFrame("SICK CLV 63x BarcodeReader");

		ms_frame.setSize(SIZE);
		ms_frame.setBounds(new Rectangle(SIZE));
		ms_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The root pane is not showing yet, so the frame is centered on the screen.
		ms_frame.setLocationRelativeTo(ms_frame.getRootPane());
		ms_frame.setLayout(new BorderLayout());
		ms_frame.setBackground(Color.BLACK);

	}

	/**
	 * Exit method of application. Disconnect the socket connection.
	 */
	private static void exit() {
		try {
			// The socket is closed only while the device host reports a connection; closing it
			// ends the reader loop.
			if (ms_deviceHost.isConnected()) {
				ms_deviceHost.disconnect();
				ms_sensorSocket.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Frames packets by position: 4 header bytes, a 4-byte big-endian length, that many bytes from
	 * index 8 on, then one more byte. For length 3: 4 + 4 + 3 + 1 = 12 bytes.
	 */
	private static class ColaBByteConnectionReceiver implements Runnable {
		private Socket m_socket;
		private IDTMByteReceiver m_receiver;

		public ColaBByteConnectionReceiver(Socket socket,
				IDTMByteReceiver receiver) {
			m_socket = socket;
			m_receiver = receiver;
		}

		@Override
		public void run() {
			ByteBuffer l_buffer = null;
			int l_packetNum = 0;
			byte[] l_sizeData = new byte[4];
			int l_chunkSize = 0;

			// wait as long as the socket is not closed
			while (!m_socket.isClosed()) {
				// read the byte and convert it into an integer
				try {
					int l_currentByte;
					while (!m_socket.isClosed()
							&& (l_currentByte = m_socket.getInputStream()
									.read()) != -1) {

						if (l_packetNum == 0) {
							l_buffer = new ByteBuffer();
							l_buffer.append((byte) l_currentByte);
							l_packetNum++;
						} else if (l_packetNum < 4) {
							l_buffer.append((byte) l_currentByte);
							l_packetNum++;
						} else if (l_packetNum < 8) {
							l_sizeData[l_packetNum - 4] = (byte) l_currentByte;
							l_buffer.append((byte) l_currentByte);
							l_packetNum++;
						} else if (l_packetNum == 8) {
							// Byte 8 is the first byte after the length, so the length is complete
							// and decoded here.
							l_chunkSize = msbFourByteArrayToInt(l_sizeData);
							l_buffer.append((byte) l_currentByte);
							l_packetNum++;
						} else if (l_packetNum < (8 + l_chunkSize)) {
							l_buffer.append((byte) l_currentByte);
							l_packetNum++;
						} else {
							// Not incremented: the next byte starts a new packet at index 0.
							l_packetNum = 0; // reset packet number
							l_sizeData = new byte[4]; // reset size data
							l_buffer.append((byte) l_currentByte);
							m_receiver.receive(l_buffer);
						}
					}
				} catch (IOException e) {
					System.out.println("Exception : " + e.getMessage());
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * method for converting an array of 4 big endian bytes (most
		 * significant byte first) to an integer value
		 * 
		 * @param data
		 *            byte array with byte data that will be converted to a
		 *            4-byte integer value
		 * @return integer value of byte[]
		 */
		private int msbFourByteArrayToInt(byte[] data) {
			// Masking with 0xFF stops sign extension of negative bytes. Example: {0x00, 0x00,
			// 0x01, 0x02} gives 258; a first byte of 0x80 or more gives a negative result.
			return (data[0] & 0xFF) << 24 | ((data[1] & 0xFF) << 16)
					| ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
		}
	}

	/**
	 * Writes each packet to the socket in one call; on an IOException the trace is printed and the
	 * packet is lost.
	 */
	private static class DTMByteSender implements IDTMByteSender {
		private Socket m_socket;

		public DTMByteSender(Socket socket) {
			m_socket = socket;
		}

		@Override
		public void send(ByteBuffer packet) {
			// convert the ByteBuffer to a byte[]
			byte[] l_data = new byte[packet.getSize()];
			for (int i = 0; i < packet.getSize(); i++) {
				l_data[i] = packet.getByteAt(i);
			}
			// send the byte[] representation of the packet to the target
			try {
				m_socket.getOutputStream().write(l_data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
