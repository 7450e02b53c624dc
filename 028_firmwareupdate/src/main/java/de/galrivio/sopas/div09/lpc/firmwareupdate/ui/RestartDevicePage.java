/*
 * Runs the firmware-update wizard page that finds the device on the sheet's serial port. Each
 * activation resets the page to invalid and starts a worker thread. The worker waits until the
 * sheet has a COM port, then opens and closes a CoLa-B connection with wakeup enabled. It then
 * sends an MI telegram every 50 ms until a listener sees the expected AI reply, and after that
 * reads the root device, stores a new FwUpdateModel, validates the page and asks the sheet to
 * continue. The worker and the telegram listener share m_WaitingMagicSymbol; deactivating,
 * cancelling or terminating the page stops the worker.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.CoLaTelegram;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.DataTelegram;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.div09.lpc.firmwareupdate.UIRunner;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.DeviceAdapter;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.FwUpdateModel;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.utils.ByteBuffer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

final class RestartDevicePage extends AbstractPropertyPage {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(RestartDevicePage.class);
	/**
	 * Null until the page is activated and set back to null after a successful run; load on
	 * deactivate, doCancel and terminateThread stop it while it is set.
	 */
	private Thread m_worker; // worker thread
	private String m_comport;
	/**
	 * Set to true on each activation and cleared only by the telegram listener in
	 * receiveMagicSymbol; both the send loop and run() read it to decide whether to go on.
	 */
	private boolean m_WaitingMagicSymbol = true;
	/**
	 * Created by the worker and used for the wakeup connect, for reading the root device and
	 * inside the Connectable given to the model; terminateThread disconnects it.
	 */
	private IConnection m_connection;
	private final FirmwareUpdateSheet m_firmwareUpdateSheet;
	ITelegramConnection				m_telegramConnection = null;


	/**
	 * The sheet supplies the COM port and the monitor object that the worker waits on.
	 */
	public RestartDevicePage(FirmwareUpdateSheet firmwareUpdateSheet) {
		m_firmwareUpdateSheet = firmwareUpdateSheet;
		m_worker = null;
	}

	@Override
	protected void createControls() {
		// empty
	}

	@Override
	protected void createLayout() {
		// property sheet title/subtitle
		setTitle(RES.getString("RestartDevice.Title"));
		setSubTitle(RES.getString("RestartDevice.SubTitle"));
		
		// standard layout is GridBagLayout
		setLayout(new GridBagLayout());
		GridBagConstraints l_constraints = new GridBagConstraints();
		l_constraints.anchor = GridBagConstraints.LINE_START;
		l_constraints.insets = new Insets(10, 10, 10, 10);
		l_constraints.fill = GridBagConstraints.NONE;
		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 0;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		this.add(new JLabel(new ImageIcon(RES.getImage("GeneralWarning.Warning"))), l_constraints);

		l_constraints.gridwidth = 1;
		l_constraints.gridheight = 1;
		l_constraints.gridx = 1;
		l_constraints.gridy = 0;
		l_constraints.fill = GridBagConstraints.BOTH;
		JTextPane l_textArea = new JTextPane();
		l_textArea.setEditable(false);

		// Create a scrollpane for the area
		JScrollPane l_ScrollPane = new JScrollPane(l_textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Unlike the width, which is fixed at 250, the height of 180 matches the preferred height
		// used on the warning page.
		l_ScrollPane.setPreferredSize(new Dimension(250, 180));

		// append the text to the text area
		l_textArea.setText(RES.getString("RestartDevice.Instruction"));

		this.add(l_ScrollPane, l_constraints);
	}

	@Override
	protected void load() {
		// empty
	}
	
	/**
	 * Called only from the worker, after the model has been filled with the device.
	 */
	private void validatePage() {
		getSheet().setValidated(this, true);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void load(int reason) {
		super.load(reason);
		// Every load call, deactivation included, marks the page invalid, so it stays invalid
		// until the worker calls validatePage.
		this.getSheet().setValidated(this, false);

		if (reason == REASON_PAGE_DEACTIVATE) {
			if (m_worker != null) {
				// Stops the worker when the page is left so that it does not keep sending
				// telegrams on the port.
				m_worker.stop();
			}
		}
		
		if (reason == REASON_PAGE_ACTIVATE) {
			// Resetting the flag makes a re-activation wait for a new reply instead of reusing the
			// result of an earlier run.
			m_WaitingMagicSymbol = true;
			m_worker = new Thread("sendMagicSymbol") {

				public void run() {
					// Polls every 100 ms while holding the sheet's monitor; on interrupt the
					// thread sets its interrupt flag again and leaves the loop.
					synchronized (m_firmwareUpdateSheet.getSync()) {
						try {
							while (m_firmwareUpdateSheet.getComport() == null) {
								m_firmwareUpdateSheet.getSync().safeWait(100);
							}
						}
						catch (InterruptedException ie) {
							Thread.currentThread().interrupt();
						}
					}
					m_comport = m_firmwareUpdateSheet.getComport();

					// send Magic Symbol
					ColaSerialSettings l_settings = new ColaSerialSettings.Builder(m_comport, Baudrate._38400, Databits._8, Parity.NONE, Stopbits._1, ColaDialect.COLA_B).siLinkWakeupEnabled(true).build();
					// DescProvider makes this factory use the bundled bootloader description for
					// whatever device answers.
					ConnectionFactory l_factory = new ConnectionFactory(new DescProvider());
					m_connection = l_factory.createConnection(l_settings);
					
					try {
						// Opening and at once closing the wakeup-enabled connection releases the
						// port before receiveMagicSymbol opens its own connection on the same port
						// name.
						m_connection.connect();
						m_connection.disconnect();
					} 
					catch (IOException e) {
						// A failed wakeup is only printed; the worker still goes on to the
						// telegram loop.
						e.printStackTrace();
					}
					
					// The wait cursor stays while the loop runs; the finally block restores it on
					// every exit, the early returns included.
					getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						receiveMagicSymbol();
						// A flag that is still set means the send loop ended on an exception, so
						// the worker returns and the page stays invalid.
						if (m_WaitingMagicSymbol) {
							return;
						}

						// retrieve the device
						IDADevice l_dev = null;
						// If connect or getRootDevice fails, the worker stops here and the page
						// stays invalid.
						try {
							m_connection.connect();
							l_dev = m_connection.getRootDevice();
						} 
						catch (IOException e) {
							e.printStackTrace();
							return;
						}
						finally {
							try {
								// The connection is disconnected whether or not reading the device
								// worked; the model then receives it in this disconnected state.
								m_connection.disconnect();
							} 
							catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						// fill the model with the device
						FirmwareUpdateSheet.setModel(new FwUpdateModel(new DeviceAdapter(l_dev, new Connectable(m_connection))));
						
						validatePage();
						// The sheet is asked to continue only after the page is marked valid.
						getSheet().doAutoContinue();
						// Clearing the reference keeps a later deactivate or cancel from stopping
						// a thread that has already finished.
						m_worker = null;
					}
					finally {
						getComponent().setCursor(java.awt.Cursor.getDefaultCursor());
					}
				}
			};
			m_worker.start();
		}
	}

	@SuppressWarnings("deprecation")
	public void doCancel() {
		if (m_worker != null) {
			m_worker.stop();
		}
	}

	@Override
	public void store(int reason) {
		super.store(reason);
	}

	@Override
	protected void store() {
		// not needed
	}

	@Override
	public String getHelpItemId() {
		return null;
	}

	public void terminateThread() {
		if(m_worker!=null)
			m_worker.stop();
	    // The catch of Exception also takes the NullPointerException thrown when no worker has
	    // created the connection yet.
	    try {m_connection.disconnect();} catch(Exception e){/*ignore*/}
	}

	/**
	 * Ignores the device info and the reader and always returns the first description found in the
	 * bundled LPCBootloader.xml.
	 */
	private final static class DescProvider extends DescriptionProvider {
		@Override
		public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader reader) throws IOException {
			URL l_url = UIRunner.class.getResource("/de/galrivio/sopas/div09/lpc/firmwareupdate/udd/LPCBootloader.xml");
			return createFromCID(l_url, false).get(0);
		}
	}
	

	
	/**
	 * Sends the same MI telegram every 50 ms until the listener clears m_WaitingMagicSymbol, then
	 * disconnects. An exception is printed and stops the sending; the method returns normally with
	 * m_WaitingMagicSymbol still set, which the caller checks before carrying on.
	 */
	public void receiveMagicSymbol() {
		// These settings match the serial settings used in run(): 38400 baud, 8 data bits, no
		// parity, 1 stop bit and the CoLa-B dialect, with addressing by index.
		HashMap<String, String> l_tmp = new HashMap<String, String>();
		l_tmp.put("PORTNAME", m_firmwareUpdateSheet.getComport());
		l_tmp.put("BAUDRATE", "38400");
		l_tmp.put("DATABITS", "8");
		l_tmp.put("PARITY", "none");
		l_tmp.put("STOPBITS", "1");
		l_tmp.put("SERIALIZATION_DIALECT", CoLaDialect.COLA_B.getName());
		l_tmp.put("FRAMING_DIALECT", CoLaDialect.COLA_B.getName());
		l_tmp.put("ADDRESSING_MODE", AddressingMode.BY_INDEX.getName());
		l_tmp.put("COMMSERVER_VARIANT", "RS232");
		ConnectInfo l_commInfo = new ConnectInfo(l_tmp);
		try {
			// Create a new connection
			de.galrivio.sopas.communication.cola.ConnectionFactory l_connectionFactory = new de.galrivio.sopas.communication.cola.ConnectionFactory();
			IPacketConnection l_packetConnection = l_connectionFactory.createPacketConnection(l_commInfo);
			m_telegramConnection = l_connectionFactory.createTelegramConnection(l_packetConnection, l_commInfo);
			m_telegramConnection.addTelegramConnectionListener(new TelegramConnectionListener() {
				@Override
				public void receivingTelegram(Telegram telegram) {
					// Only AI telegrams whose text form equals this exact string clear the flag;
					// every other telegram is ignored.
					if (((CoLaTelegram)telegram).m_command.equals(Command.AI)) {
						String answer = telegram.toString();
						
						if (answer
								.equals("command=AI ; sopasIndex=67 ; data=[1/1]{0}")) {
							m_WaitingMagicSymbol = false;
						}
					}
				}
			});
			ByteBuffer l_args = new ByteBuffer();
			// A fixed 11-byte payload; all of it is appended as the arguments of the MI telegram
			// to index 67.
			byte[] buf = { Byte.decode("-1"), Byte.decode("-1"),
					Byte.decode("0"), Byte.decode("0"), 
					Byte.decode("0"),Byte.decode("0"),
					Byte.decode("0"),
					Byte.decode("3"),
					Byte.decode("1"),
					Byte.decode("2"),
					Byte.decode("0")};

			l_args.append(buf, 0, 11);
			m_telegramConnection.connect();
			DataTelegram l_txTelegram = new DataTelegram(Command.MI, 67, l_args);
			// The same telegram object is sent again every 50 ms; the only ways out of the loop
			// are the listener clearing the flag, an exception, or the thread being stopped.
			while (m_WaitingMagicSymbol) {
				m_telegramConnection.sendTelegram(l_txTelegram);
				Thread.sleep(50);
			}
		}

		catch (Exception e1) {
			e1.printStackTrace();
		}
		finally {
			try {
				// The telegram connection is closed on every path out of the method, and a failure
				// to close it is ignored.
				m_telegramConnection.disconnect();
			} catch (IOException e) {
				// unable to disconnect port
			}
		}
	}
}
