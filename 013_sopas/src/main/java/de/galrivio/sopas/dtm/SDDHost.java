/*
 * Hosts one device inside a Swing panel. configure looks up the device object by its ident, parses
 * the device description and the encrypted UDD from the SDD file, and queues the UI build on the
 * event dispatch thread. connect installs the communication settings and takes the device online
 * on a background thread while a busy glass pane covers the panel. The UI shows a chosen device
 * page beside a group folding bar of control groups, plus a "Device Tools" button whose popup
 * lists action beans read from the SDD's tool spec. Shared fields such as m_device, m_connected,
 * m_actionsButton and m_popupMenu link these steps, so configure must run before connect,
 * disconnect, the parameter transfers and the configuration export or import.
 */
package de.galrivio.sopas.dtm;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.DuplexMode;
import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.integration.adapter.DAActionContextAdapter;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.devices.extender.IDADeviceExtender;
import de.galrivio.sopas.devices.services.IDeviceRepository;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.extender.variants.IVariantFilterExtender;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.LegacyParameterProxy;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.webserverexport.Exporter;
import de.galrivio.sopas.framework.frontend.actions.webserverexport.Importer;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.controlcontainer.ControlGroup;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.ContextFactory;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IControlGroupContext;
import de.galrivio.sopas.framework.frontend.controlcontainer.groupinfo.IGroupInfoComponentFactory;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageFactory;
import de.galrivio.sopas.framework.frontend.groupfoldingbar.FoldableGroup;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.menu.menubar.policy.ToolMenuPolicyFactory;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sudd.SUddParser;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.FoldableGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.GroupFoldingBarInfo;
import de.galrivio.sopas.gfb.GroupFoldingBarFactory;
import de.galrivio.sopas.gfb.IFoldableGroup;
import de.galrivio.sopas.gfb.IGroupFoldingBar;
import de.galrivio.sopas.scl.ByteConnection;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaByteSettings;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.tool.Menu;
import de.galrivio.sopas.tool.MenuItem;
import de.galrivio.sopas.tool.Tool;
import de.galrivio.sopas.tools.exceptions.ErrorDisplayUtils;
import de.galrivio.sopas.udd.jaxb.adapter.et.JaxbDescriptionParser;
import de.galrivio.sopas.uiutils.BusyGlassPane;
import de.galrivio.sopas.zero.api.IZABean;
import de.galrivio.sopas.zero.api.IZAResourceDriver;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZASddAccessFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * This panel dynamically unmarshalls the received SUDD and displays the device page plus all group foldable bars using
 * the napi. Furthermore, it provides a popup menu on the actions button for each device tool. When one of these is
 * selected, the respective bean is looked up and the respective action is executed. Any ui component is brought up
 * accordingly. The SUDD is read encrypted from the SDD; the class loader for the current context is set before the
 * user interface is built.
 * 
 */
public class SDDHost extends JPanel implements IDeviceHost {

	private static final long serialVersionUID = -8115762490802190471L;
	/**
	 * Set by configure; connect refuses to run while it is still null.
	 */
	private Ident m_ident;
	/**
	 * Chosen from the dialect string in configure and handed to ColaByteSettings in connect.
	 */
	private ColaDialect m_dialect;
	private Settings m_settings;
	private ByteConnection m_byteConnection;
	/**
	 * Assigned in configure from the repository. connect, getConfiguration and setConfiguration
	 * cast it to CoreDeviceWrapper, so the repository must return that type.
	 */
	private IDeviceObject m_device;
	/**
	 * Becomes true only after goOnline and login both succeed on the connect thread; mousePressed
	 * on the tools button checks it before showing the popup.
	 */
	private boolean m_connected = false;
	private boolean m_configured = false;
	/**
	 * Stays null if the SDD access factory returns null, in which case configure throws.
	 */
	private SUddParser m_sUddParser;
	/**
	 * The status label and the progress bar are updated from the goOnline progress callbacks,
	 * always through EventQueue.invokeLater.
	 */
	private final JLabel m_statusLabel = new JLabel();
	private final JProgressBar m_progressBar = new JProgressBar();
	/**
	 * Set through setProgressListener and passed to the upload and download calls; it is null if
	 * the setter was never called.
	 */
	private IProgressListener m_progressListener;
	/**
	 * Created in buildUI, so reconfigureUI can use it only after the queued UI build has run.
	 */
	private IGroupFoldingBar m_groupFoldingBar;
	private JPopupMenu m_popupMenu;
	/**
	 * Class names of bean instances that are left out of the tools popup and its submenus; filled
	 * once in the static block.
	 */
	private static final ArrayList<String> NONSUPPORTED_ACTIONS = new ArrayList<String>();
	private JButton m_actionsButton;
	/**
	 * Created once in the constructor and reused for each connect call.
	 */
	private BusyGlassPane m_glassPane;
	private JLabel m_busyLabel;
	/**
	 * Holds the first description parsed from the SDD in configure.
	 */
	private IDeviceDescription m_description;
	private IDADevice m_idadevice;
	/**
	 * The logger with the empty name is the root logger, which is shared by all code in the JVM.
	 */
	private static final Logger ROOTLOG;

	static {
		// Bean instances of this class are skipped when the tools menu is built.
		NONSUPPORTED_ACTIONS.add("de.galrivio.sopas.framework.frontend.actions.DownloadFirmwareAction");
		ROOTLOG = Logger.getLogger("");
	}

	/** execute the action bean threaded or not */
	private static final boolean EXECUTE_ACTION_THREADED = false;
	private static final boolean DEBUG = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return m_connected;
	}

	/**
	 * Creates a new <code>SDDHost</code>.
	 */
	public SDDHost() {
		// Uses BorderLayout because configure adds the device UI at CENTER and the toolbar at
		// NORTH.
		super(new BorderLayout());
		// findClassLoaderForContext returns the current context loader when one is set, so this
		// line only changes the thread's loader when it was null.
		Thread.currentThread().setContextClassLoader(findClassLoaderForContext(getClass()));
		// Registers license info and a license key in the UIManager defaults under keys that the
		// look and feel library reads.
		final String[] l_licenseInfo = {"Licensee=Example Corp", "LicenseRegistrationNumber=YOUR_REGISTRATION_NUMBER", "Product=Synthetica",
		        "LicenseType=Enterprise Site License", "ExpireDate=--.--.----", "MaxVersion=2.999.999"};
		UIManager.put("Synthetica.license.info", l_licenseInfo);
		UIManager.put("Synthetica.license.key", "YOUR_SYNTHETICA_LICENSE_KEY");
		try {
			// Installs the platform look and feel. A failure is shown in a dialog and construction
			// continues with the current look and feel.
			final String l_systemLookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(l_systemLookAndFeelClassName);
		} catch (final Exception e) {
			ErrorDisplayUtils.showErrorDialog(e);
		}
		m_glassPane = BusyGlassPane.createIndeterminateInstance();
		// Raises every root handler to SEVERE, so those handlers drop lower-level records from any
		// logger in the JVM.
		for (Handler l_handler : ROOTLOG.getHandlers()) {
			l_handler.setLevel(Level.SEVERE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#configure(de.galrivio.sopas.framework.sdd.database.Ident, java.io.File,
	 * java.lang.String)
	 */
	@Override
	public void configure(final Ident ident, final File sddFile, final String colaDialect) throws Exception {
		m_ident = ident;
		final IDeviceRepository l_repository = (IDeviceRepository) AppContext.getBean("DeviceRepository");
		// A new UID is created for each configure call and passed with the ident to the repository
		// lookup.
		final IDeviceObject l_device = l_repository.getDeviceObjectByIdent(ident, new UID());
		m_device = l_device;
		final JaxbDescriptionParser l_parser = new JaxbDescriptionParser();
		// parseFromSDD returns a list and only the first description is kept; an empty list makes
		// get(0) throw.
		m_description = l_parser.parseFromSDD(sddFile.toURI().toURL()).get(0);
		// The DA device is taken from the device's "DADeviceExtender" extender.
		final IDADeviceExtender l_extender = (IDADeviceExtender) m_device.getExtender("DADeviceExtender");
		m_idadevice = l_extender.getIDADevice();
		final IVariantFilterExtender l_variantExtender = (IVariantFilterExtender) l_device
		        .getExtender("VariantFilter");
		// adapts the device's variant filter extender to the filter expected by the SUDD parser
		final IVariantFilter l_filter = new IVariantFilter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see de.galrivio.sopas.scl.IVariantFilter#accept(java.lang.String)
			 */
			public boolean accept(final String variantsMap) {
				return l_variantExtender.accept(variantsMap);
			}

		};
		// A separate access object reads the same SDD file. If the factory returns null, no parser
		// is created and the check below throws.
		final IZASddAccess l_access = ZASddAccessFactory.getInstance().createSddAccess(sddFile.toURI().toURL());
		if (l_access != null) {
			// The encrypted UDD stream is parsed together with the variant filter.
			final InputStream in = l_access.openEncryptedUdd();
			m_sUddParser = new SUddParser(in, l_filter);
		}
		if (m_sUddParser == null) {
			throw new RuntimeException("Could not initialize SUDD Parser");
		}
		// Both are raw maps that buildUI walks by key. The folding-bar map may hold values that
		// are not GroupFoldingBarInfo.
		final Map l_gfis = m_sUddParser.getVidInfo().getFoldingBarInfos();
		final Map l_devicePageInfos = m_sUddParser.getDevicePageInfos();
		// The UI is built later on the event dispatch thread, so the tools button and popup menu
		// exist only after this task has run. Exceptions inside it appear as a message dialog and
		// do not reach configure's caller.
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					// The event dispatch thread gets the same context loader rule as the
					// constructor before any UI classes are loaded.
					Thread.currentThread().setContextClassLoader(findClassLoaderForContext(SDDHost.this.getClass()));
					add(buildUI(l_device, l_gfis, l_devicePageInfos), BorderLayout.CENTER);
					final JToolBar l_toolBar = new JToolBar();
					// Must run before the toolbar add, because it creates m_actionsButton.
					setupActionsButton(sddFile, m_ident);
					l_toolBar.add(m_actionsButton);
					add(l_toolBar, BorderLayout.NORTH);
				} catch (final Exception e) {
					JOptionPane.showMessageDialog(SDDHost.this, e.getMessage());
				}
			}
		});
		// Only "COLA_A" and "COLA_B" are accepted. An unknown value throws after the UI task is
		// already queued and leaves m_configured false. A null string throws from equals.
		if (colaDialect.equals("COLA_A")) {
			m_dialect = ColaDialect.COLA_A;
		} else if (colaDialect.equals("COLA_B")) {
			m_dialect = ColaDialect.COLA_B;
		} else {
			throw new IllegalArgumentException("Unknown dialect : " + colaDialect);
		}
		// Set only when every step above has succeeded.
		m_configured = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#isConfigured()
	 */
	@Override
	public boolean isConfigured() {
		return m_configured;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#disconnect()
	 */
	@Override
	public void disconnect() throws Exception {
		// Logs out before taking the device offline, then clears the flag so mousePressed no
		// longer shows the popup.
		m_device.logout(null);
		m_device.goOffline();
		m_connected = false;
		m_actionsButton.setEnabled(false);
		m_popupMenu.setEnabled(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#connect(de.galrivio.sopas.scl.ByteConnection)
	 */
	@Override
	public void connect(final ByteConnection byteConnection) throws Exception {
		// A window the size of this panel carries the busy glass pane over the host while the
		// device goes online; it is disposed at the end of the background task.
		final TransparentWindow l_topWindow = new TransparentWindow(getWidth(), getHeight(), this);
		l_topWindow.setGlassPane(m_glassPane);
		l_topWindow.setLocationRelativeTo(this);
		l_topWindow.setVisible(true);
		m_glassPane.setMessage("Bitte warten, Parameter werden geladen.");
		m_glassPane.setShowMessage(true);
		// Starts the indeterminate animation; the background task stops it on both the success
		// path and the NapiException path.
		m_glassPane.start(0);
		m_byteConnection = byteConnection;
		// Builds Cola byte settings from the given connection and the dialect chosen in configure,
		// with by-name addressing.
		m_settings = new ColaByteSettings.Builder(m_byteConnection, m_dialect)
		        .colaAddressingMode(ColaAddressingMode.BY_NAME).build();
		final CoreDeviceWrapper l_cdw = (CoreDeviceWrapper) m_device;
		// Installs the settings on the wrapped delegate with an empty second list.
		l_cdw.getDelegate().setCommunicationSettings(m_settings, Collections.emptyList());
		// Describes the channel as key/value strings (address, timeout, port, framing and
		// serialization dialect, duplex and addressing mode, channel id and server variant) and
		// hands them to the wrapper as a ChannelInfo.
		final HashMap<String, String> l_channelMap = new HashMap<String, String>();
		l_channelMap.put("IP_ADDRESS", "192.168.10.110");
		l_channelMap.put("CONNECT_TIMEOUT", "5000");
		l_channelMap.put("TCP_PORT", "2112");
		l_channelMap.put("FRAMING_DIALECT", "Cola B");
		l_channelMap.put("SERIALIZATION_DIALECT", "Cola B");
		l_channelMap.put("DUPLEX_MODE", DuplexMode.FULL.getName());
		l_channelMap.put("HubAddress", "{0 0}");
		l_channelMap.put("ADDRESSING_MODE", AddressingMode.BY_NAME.getName());
		l_channelMap.put("!InternalCSName", "CS Internet Protocol");
		l_channelMap.put("!ChannelID", "192.168.10.110:2112");
		l_channelMap.put("COMMSERVER_VARIANT", "TCP");
		l_cdw.setChannelInfo(new ChannelInfo(l_channelMap));
		// m_ident is null until configure has run, and m_byteConnection is null only when a null
		// connection was passed.
		if (m_ident == null || m_byteConnection == null) {
			throw new IllegalStateException("You must first call the configure method.");
		}
		// Runs on its own thread so the event dispatch thread stays free to paint the glass pane
		// and the progress updates.
		final Runnable l_runnable = new Runnable() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				final CoreDeviceWrapper l_coreDeviceWrapper = (CoreDeviceWrapper) m_device;
				l_coreDeviceWrapper.setQuickstart(true);
				// goOnline calls this when the device and the local model differ. A true result
				// asks for an upload; false means no upload.
				final IDeviceObject.ISyncCheckCallback l_syncCallback = new IDeviceObject.ISyncCheckCallback() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * de.galrivio.sopas.framework.common.IDeviceObject.ISyncCheckCallback#uploadToSynchronize()
					 */
					public boolean uploadToSynchronize() {
						final String prompt = "Device not in sync. Upload or download parameters?";
						final String l_title = "Please choose";
						int l_optionType = JOptionPane.YES_NO_OPTION;
						int l_messageType = JOptionPane.QUESTION_MESSAGE;
						ImageIcon l_icon = null;
						final String[] uploadOptions = {"Upload", "Download"};
						// showOptionDialog returns the index of the chosen option: "Upload" gives
						// 0 (YES_OPTION), "Download" gives 1 (NO_OPTION), and closing the dialog
						// gives -1, which falls to default and returns false.
						int l_result = JOptionPane.showOptionDialog(SDDHost.this, prompt, l_title, l_optionType,
						        l_messageType, l_icon, uploadOptions, uploadOptions[0]);
						switch (l_result) {
						case JOptionPane.CANCEL_OPTION:
							return false;
						case JOptionPane.YES_OPTION:
							return true;
						case JOptionPane.NO_OPTION:
							try {
								// Downloads the writable parameters, then asks again only if the
								// device is still out of sync.
								final int downloadedParameters = m_device.downloadWritableParameters(m_progressListener);
								if (!m_device.isInSync()) {
									String l_message = null;
									// If zero parameters were downloaded, the no-parameters text
									// is shown; otherwise the still-not-in-sync text.
									if (downloadedParameters == 0) {
										l_message = Resources.getText("TOOL_ACTION_MSG_NO_PARAMETERS_DOWNLOADED");
									} else {
										l_message = Resources.getText("TOOL_ACTION_MSG_DEVICE_NOT_SYNC_DOWNLOAD");
									}
									String[] l_options = {"Yes", "No"};
									l_result = JOptionPane.showOptionDialog(SDDHost.this, l_message, l_title,
									        l_optionType, l_messageType, l_icon, l_options, l_options[0]);
									// Choosing "Yes" in the second dialog uploads all parameters
									// at once.
									final boolean l_uploadImmediate = (l_result == JOptionPane.YES_OPTION);
									if (l_uploadImmediate) {
										m_device.uploadAllParameters(m_progressListener);
									}
								}
							} catch (final Exception e) {
								ErrorDisplayUtils.showErrorDialog(e);
							}
							// The download branch always returns false, so goOnline itself does
							// not upload afterwards.
							return false;
						default:
							return false;
						}
					}
				};
				try {
					// The listener passed here only updates this panel's progress bar and label;
					// m_progressListener is not used for going online.
					l_coreDeviceWrapper.goOnline(new IProgressListener() {

						/*
						 * (non-Javadoc)
						 * 
						 * @see
						 * de.galrivio.sopas.framework.common.IProgressListener#progress(int)
						 */
						public void progress(final int percentage) {
							// Progress arrives on the background thread, so the widget update is
							// posted to the event dispatch thread.
							EventQueue.invokeLater(new Runnable() {

								/*
								 * (non-Javadoc)
								 * 
								 * @see java.lang.Runnable#run()
								 */
								@Override
								public void run() {
									m_progressBar.setValue(percentage);
									// At 100 percent the status text is cleared; the bar keeps
									// showing 100.
									if (percentage == 100) {
										m_statusLabel.setText("");
									}
								}
							});
						}

						/*
						 * (non-Javadoc)
						 * 
						 * @see
						 * de.galrivio.sopas.framework.common.IProgressListener#progress(java.lang.String)
						 */
						public void progress(final String text) {
							EventQueue.invokeLater(new Runnable() {

								/*
								 * (non-Javadoc)
								 * 
								 * @see java.lang.Runnable#run()
								 */
								@Override
								public void run() {
									m_statusLabel.setText(text);
								}
							});
						}
					}, l_syncCallback);
					// After going online, logs in at AUTHORIZEDCLIENT, the same level the
					// visibility constraints in executeAction report.
					l_coreDeviceWrapper.login(UserLevel.AUTHORIZEDCLIENT, "client", null);
				} catch (NapiException e) {
					m_glassPane.stop();
					l_topWindow.dispose();
					ErrorDisplayUtils.showErrorDialog(e);
					return;
				}
				// Reached only when goOnline and login have both completed without an exception.
				m_connected = true;
				m_actionsButton.setEnabled(true);
				m_popupMenu.setEnabled(true);
				m_glassPane.stop();
				l_topWindow.dispose();
			}
		};
		// go online in the background while the glass pane is shown
		Thread l_thread = new Thread(l_runnable);
		l_thread.start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#getContentPane()
	 */
	@Override
	public JPanel getContentPane() {
		// The host panel itself is the content pane.
		return this;
	}

	/**
	 * Builds the user interface with the device pages and the group folding bar.
	 * 
	 * @param device The device.
	 * @param groupFoldingBarInfos The group foldable bar infos.
	 * @param devicePageInfos The infos about the device pages.
	 * 
	 * @throws InterruptedException The interrutped exception.
	 * @throws InvocationTargetException The invocation target exception.
	 */
	private JComponent buildUI(final IDeviceObject device, final Map groupFoldingBarInfos, final Map devicePageInfos)
	        throws InterruptedException, InvocationTargetException {
		// openDevicePage adds pages to this tab pane when the open button is pressed.
		final JTabbedPane l_tabpane = new JTabbedPane();
		final JPanel l_contentPanel = new JPanel(new BorderLayout());
		final JComboBox<String> l_pageSelectorBox = new JComboBox<>();
		final JPanel l_topPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		final JButton l_openUIButton = new JButton("Open selected page");
		final JComboBox<UserLevel> l_userlevelCombo = new JComboBox<>();
		final JButton l_loginButton = new JButton("Login");
		final JLabel l_passwordLabel = new JLabel("Passwort : ");
		final JPasswordField l_passwordField = new JPasswordField(20);
		final JLabel l_loggedInlabel = new JLabel("Nicht angemeldet.");
		final JSplitPane l_splitPane = new JSplitPane();
		// The login combo offers these user levels, and AUTHORIZEDCLIENT is preselected.
		l_userlevelCombo.addItem(UserLevel.AUTHORIZEDCLIENT);
		l_userlevelCombo.addItem(UserLevel.SERVICE);
		l_userlevelCombo.addItem(UserLevel.SICKSERVICE);
		l_userlevelCombo.addItem(UserLevel.PRODUCTION);
		l_userlevelCombo.addItem(UserLevel.DEVELOPER);
		l_userlevelCombo.addItem(UserLevel.RUN);
		l_userlevelCombo.addItem(UserLevel.OPERATOR);
		l_userlevelCombo.addItem(UserLevel.MAINTENANCE);
		l_userlevelCombo.setSelectedItem(UserLevel.AUTHORIZEDCLIENT);
		// Logs in with the selected level and the typed password. On success the label shows the
		// level; a NapiException is shown as a message dialog.
		l_loginButton.addActionListener(new ActionListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(final ActionEvent e) {
				final UserLevel l_level = (UserLevel) l_userlevelCombo.getSelectedItem();
				try {
					m_device.login(l_level, new String(l_passwordField.getPassword()), null);
					l_loggedInlabel.setText(l_level.toString());
				} catch (final NapiException e1) {
					JOptionPane.showMessageDialog(SDDHost.this, e1.getMessage());
				}
			}
		});
		l_openUIButton.addActionListener(new ActionListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Opening the page is posted as a further event, so the button's event handling
				// finishes first.
				EventQueue.invokeLater(new Runnable() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run() {
						openDevicePage(device, (String) (l_pageSelectorBox.getSelectedItem()), l_tabpane);
					}

				});
			}
		});
		l_topPanel.add(l_userlevelCombo);
		l_topPanel.add(l_passwordLabel);
		l_topPanel.add(l_passwordField);
		l_topPanel.add(l_loginButton);
		l_topPanel.add(l_loggedInlabel);
		l_contentPanel.add(l_topPanel, BorderLayout.NORTH);
		// A new folding bar is created on each buildUI call and replaces the field's earlier
		// value.
		m_groupFoldingBar = GroupFoldingBarFactory.createGroupFoldingBar("Main");
		// Runs once per folding-bar entry, so an empty map adds no control groups and no status
		// panel, progress bar or busy label.
		for (Object o : groupFoldingBarInfos.keySet()) {
			final String l_key = (String) o;
			final Object l_entry = groupFoldingBarInfos.get(l_key);
			if (l_entry instanceof GroupFoldingBarInfo) {
				final GroupFoldingBarInfo l_groupFoldingBarInfo = (GroupFoldingBarInfo) l_entry;
				// Each foldable group info becomes one control group. A failure is shown in a
				// dialog, and the loop continues with the next group.
				for (int i = 0; i < l_groupFoldingBarInfo.getFoldableGroupInfos().size(); i++) {
					try {
						Object l_foldableGroupInfos = l_groupFoldingBarInfo.getFoldableGroupInfos().get(i);
						final FoldableGroup fg = new FoldableGroup((FoldableGroupInfo) l_foldableGroupInfos);
						final ControlGroupInfo l_controlGroupInfo = fg.getControlGroupInfo();
						final ContextFactory l_contextFactory = new ContextFactory();
						final JPanel l_panel = new JPanel();
						// Each control group gets a new context built for its own panel and the
						// device.
						IControlGroupContext l_context = l_contextFactory.createControlGroupContext(l_controlGroupInfo, l_panel, device);
						final ControlGroup l_controlGroup = new ControlGroup(l_controlGroupInfo, l_contextFactory);
						// On-screen help is answered with a fixed placeholder label.
						l_controlGroup.initialize(l_context, new IGroupInfoComponentFactory() {

							/*
							 * (non-Javadoc)
							 * 
							 * @see
							 * de.galrivio.sopas.framework.frontend.controlcontainer
							 * .groupinfo.IGroupInfoComponentFactory#createOnScrHelpWText
							 * (java.lang.String,
							 * de.galrivio.sopas.framework.common.IDeviceObject)
							 */
							public Component createOnScrHelpWText(String onScrHelp, IDeviceObject deviceObject) {
								return new JLabel("Dummy");
							}

						});
						// Enables each direct child of the control group's component.
						for (int j = 0; j < l_controlGroup.getComponent().getComponents().length; j++) {
							l_controlGroup.getComponent().getComponents()[j].setEnabled(true);
						}
						// The control group caption is passed for three of the string arguments,
						// with null for the fourth.
						IFoldableGroup l_foldableGroup = GroupFoldingBarFactory.createFoldableGroup(
						        l_controlGroup.getCaption(), l_controlGroup.getCaption(), null,
						        l_controlGroup.getComponent(), l_controlGroup.getCaption());
						m_groupFoldingBar.addGroup(l_foldableGroup);
					} catch (final Exception e) {
						ErrorDisplayUtils.showErrorDialog(e);
					}
				}
			}
			final JPanel l_statusPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			l_statusPanel.add(m_statusLabel);
			l_statusPanel.add(m_progressBar);
			m_busyLabel = new JLabel();
			l_statusPanel.add(m_busyLabel);
			l_contentPanel.add(l_statusPanel, BorderLayout.SOUTH);
		}
		// Collects page names. A value that is not a DevicePageInfo fails the cast; the dialog is
		// shown and that page is skipped.
		final ArrayList<String> l_pages = new ArrayList<String>();
		for (Object k : devicePageInfos.keySet()) {
			try {
				final DevicePageInfo l_pageInfo = (DevicePageInfo) devicePageInfos.get(k);
				l_pages.add(l_pageInfo.getName());
			} catch (final Exception e) {
				ErrorDisplayUtils.showErrorDialog(e);
			}
		}
		// Sorting makes the page chosen below depend only on the set of names.
		Collections.sort(l_pages);
		for (String p : l_pages) {
			l_pageSelectorBox.addItem(p);
			// If PAGE_MONITOR_FIELDEVAL is present it becomes the left page. Otherwise every name
			// containing "QUICK" is created in sorted order and the last one wins, e.g. [A_QUICK,
			// B_QUICK] leaves B_QUICK. With no match the split pane keeps its default left
			// component.
			if (l_pages.contains("PAGE_MONITOR_FIELDEVAL")) {
				if (p.equals("PAGE_MONITOR_FIELDEVAL")) {
					l_splitPane.setLeftComponent(createDevicePage(device, p));
				}
			} else {
				if (p.contains("QUICK")) {
					l_splitPane.setLeftComponent(createDevicePage(device, p));
				}
			}
		}
		final JPanel l_innerPanel = new JPanel(new BorderLayout());
		l_innerPanel.add(m_groupFoldingBar.getGroupFoldingBarComponent(), BorderLayout.CENTER);
		l_splitPane.setRightComponent(l_innerPanel);
		l_contentPanel.add(l_splitPane, BorderLayout.CENTER);
		// Places the divider 640 pixels from the left edge.
		l_splitPane.setDividerLocation(640);
		return l_contentPanel;

	}

	/**
	 * Open a device page with the given title and add it to the tab pane.
	 * 
	 * @param device The device.
	 * @param pageName The name of the page to be displayed.
	 * @param tabPane The tab pane to which the page should be added.
	 */
	private void openDevicePage(final IDeviceObject device, final String pageName, JTabbedPane tabPane) {
		// The created page is cast to JScrollPane. A failed initialize or cast shows a generic
		// message and no tab is added.
		final IDevicePage l_page = DevicePageFactory.createDevicePage(device, null, pageName);
		l_page.setDevice(device);
		try {
			l_page.initialize();
			tabPane.addTab(pageName, (JScrollPane) l_page);
			// The new tab is the last one, so selecting the last index brings it to the front.
			tabPane.setSelectedIndex(tabPane.getTabCount() - 1);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Could not open device page.");
		}
	}

	/**
	 * Creates the device page.
	 * 
	 * @param device The device.
	 * @param pageName The page name.
	 * 
	 * @return The respective JScrollPane with the device page.
	 */
	private JScrollPane createDevicePage(final IDeviceObject device, final String pageName) {
		// Returns null after printing the stack trace if initialization or the cast fails; buildUI
		// then sets a null left component.
		final IDevicePage l_page = DevicePageFactory.createDevicePage(device, null, pageName);
		l_page.setDevice(device);
		try {
			l_page.initialize();
			return (JScrollPane) l_page;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#uploadAllParameters()
	 */
	@Override
	public void uploadAllParameters() {
		// Runs on the caller's thread with m_progressListener. Failures appear as a message dialog
		// rather than being thrown.
		try {
			m_device.uploadAllParameters(m_progressListener);
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#downloadWritableParameters()
	 */
	@Override
	public void downloadWritableParameters() {
		// Failures appear as an error dialog; the count of downloaded parameters is not returned.
		try {
			m_device.downloadWritableParameters(m_progressListener);
		} catch (final Exception e) {
			ErrorDisplayUtils.showErrorDialog(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#setProgressListener(de.galrivio.sopas.framework.common.IProgressListener)
	 */
	@Override
	public void setProgressListener(IProgressListener listener) {
		m_progressListener = listener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#reconfigureUI()
	 */
	@Override
	public void reconfigureUI() {
		// Invalidates and repaints only the folding bar component.
		m_groupFoldingBar.getGroupFoldingBarComponent().invalidate();
		m_groupFoldingBar.getGroupFoldingBarComponent().repaint();
	}

	/**
	 * Returns the device.
	 * 
	 * @return The device.
	 */
	public IDeviceObject getDevice() {
		return m_device;
	}

	/**
	 * Set up actions to run the tool actions defined in the SDD. The <code>sddAccess</code> is needed to open the
	 * respective file.
	 * 
	 * @param sddFile The sdd file
	 * @param ident The ident of the device.
	 */
	private void setupActionsButton(final File sddFile, Ident ident) {
		// The button stays disabled until connect succeeds, and disconnect disables it again.
		m_actionsButton = new JButton("Device Tools");
		m_actionsButton.setEnabled(false);
		m_actionsButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		try {
			// The icon is loaded through the system class loader. A missing resource makes
			// ImageIO.read throw, which leaves the button without an icon.
			InputStream is = ClassLoader.getSystemResourceAsStream("icons/wrench.png");
			final BufferedImage bi = ImageIO.read(is);
			final ImageIcon l_icon = new ImageIcon(bi);
			m_actionsButton.setIcon(l_icon);
		} catch (final Exception e) {
			// do nothing.
		}
		// The popup opens at the press position, but only while connected.
		m_actionsButton.addMouseListener(new MouseAdapter() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
			 */
			@Override
			public void mousePressed(final MouseEvent e) {
				if (m_connected) {
					m_popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		m_popupMenu = new JPopupMenu();
		final ZASddAccessFactory l_factory = ZASddAccessFactory.getInstance();
		try {
			final IZASddAccess l_sddAccess = l_factory.createSddAccess(sddFile.toURI().toURL());
			// The "ToolSpec" property names the file inside the SDD that holds the tool XML, which
			// JAXB then reads as a Tool.
			String l_toolSpec = l_sddAccess.getProperties().get("ToolSpec");
			InputStream l_is = l_sddAccess.openFile(l_toolSpec);
			String l_content = inputStreamToString(l_is);
			Unmarshaller unmarshaller = JAXBContext.newInstance(Tool.class).createUnmarshaller();
			Tool l_tool = (Tool) unmarshaller.unmarshal(new StringReader(l_content));
			for (final Menu m : l_tool.getMenu()) {
				// Only menus whose ident is "DeviceMenu" in any letter case are used.
				if (m.getIdent().equalsIgnoreCase("DeviceMenu")) {
					for (final MenuItem i : m.getMenuItem()) {
						// Leaf items become actions. Items with children are handed to addItems,
						// which adds submenus.
						if (i.getMenuItem().size() == 0) {
							final IZABean l_bean = getActionBeanClass(l_sddAccess, i.getActionName());
							// A failed bean lookup (null) or an excluded bean class leaves the
							// item out.
							if (l_bean != null && !NONSUPPORTED_ACTIONS.contains(l_bean.getBeanInstance().getClass().getName())) {
								final String l_caption = l_sddAccess.getResources().getString(i.getCaption());
								m_popupMenu.add(createAction(l_bean, l_caption));
							}
						} else {
							addItems(i, l_sddAccess);
						}
					}
				}
			}
		} catch (final Exception e) {
			// Any exception stops building the menu; items already added stay in the popup.
			ErrorDisplayUtils.showErrorDialog(e);
		}
	}

	/**
	 * Adds popup menu items recursively.
	 * 
	 * @param item The respective menu item.
	 * @param sddAccess The sdd access.
	 * @throws Exception The exception.
	 */
	private void addItems(final MenuItem item, final IZASddAccess sddAccess) throws Exception {
		// The submenu caption is looked up in the SDD resources.
		final JMenu l_subMenu = new JMenu(sddAccess.getResources().getString(item.getCaption()));
		for (final MenuItem mi : item.getMenuItem()) {
			if (mi.getMenuItem().size() == 0) {
				final IZABean l_bean = getActionBeanClass(sddAccess, mi.getActionName());
				if (l_bean != null && !NONSUPPORTED_ACTIONS.contains(l_bean.getBeanInstance().getClass().getName())) {
					final String l_caption = sddAccess.getResources().getString(mi.getCaption());
					l_subMenu.add(new JMenuItem(createAction(l_bean, l_caption)));
				}
			} else {
				// A nested submenu is added by the recursive call straight to the popup before
				// this submenu is. For A holding B holding leaf x, the popup gets B with x first,
				// then A.
				addItems(mi, sddAccess);
			}
		}
		m_popupMenu.add(l_subMenu);
	}

	/**
	 * Instantiates an abstract action for the popup menu and calls the execute action method on button click.
	 * 
	 * @param bean The action class.
	 * @param caption The caption for the abstract action.
	 * @return The respective abstract action with the caption.
	 */
	private AbstractAction createAction(final IZABean bean, final String caption) {
		// When chosen, the action calls executeAction on the event dispatch thread; exceptions are
		// shown in a dialog.
		return new AbstractAction(caption) {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent
			 * )
			 */
			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					executeAction(bean);
				} catch (final Exception e1) {
					ErrorDisplayUtils.showErrorDialog(e1);
				}
			}
		};
	}

	/**
	 * Returns the action bean with the given name from the resources of the SDD.
	 * 
	 * @param sddAccess The sdd access.
	 * @param beanName The name of the action bean.
	 * 
	 * @return The bean, or <code>null</code> if it could not be looked up.
	 */
	private IZABean getActionBeanClass(final IZASddAccess sddAccess, final String beanName) {
		// Any exception from the resource driver becomes null, which the menu builders treat as
		// "skip this item".
		try {
			final IZAResourceDriver l_driver = sddAccess.getResources();
			return l_driver.getBean(beanName);
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Returns the instance of the action bean and executes the respective action.
	 * 
	 * @param actionBean The action bean.
	 */
	private void executeAction(final IZABean actionBean) {
		// The policy factory draws on the app state manager of the "ViewControllerHost" bean.
		final ToolMenuPolicyFactory l_policyFactory = new ToolMenuPolicyFactory(
		        AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
		                .getViewController().getAppStateManager());
		// The common context pairs this panel with the current device for the action.
		final InternalCommonContext l_commonContext = new InternalCommonContext(this, getDevice(), l_policyFactory, null);
		try {
			final Object l_action = actionBean.getBeanInstance();
			// Answers with fixed values: not project or device related, minimum and maximum level
			// AUTHORIZEDCLIENT, and "CurrentlyOnline" for both conditions. Any other name gets a
			// fresh Object.
			final IVisibilityConstraints l_constraints = new IVisibilityConstraints() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints#getConstraint(java
				 * .lang.String)
				 */
				public Object getConstraint(final String constraintName) {
					if (constraintName.equals("ProjectRelated") || constraintName.equals("DeviceRelated")) {
						return Boolean.FALSE;
					} else if (constraintName.equals("minUserLevel")) {
						return UserLevel.AUTHORIZEDCLIENT;
					} else if (constraintName.equals("maxUserLevel")) {
						return UserLevel.AUTHORIZEDCLIENT;
					} else if (constraintName.equals("Condition")) {
						return "CurrentlyOnline";
					} else if (constraintName.equals("VisibilityCondition")) {
						return "CurrentlyOnline";
					} else {
						return new Object();
					}
				}

			};
			final InternalContext l_internalContext = new InternalContext(l_commonContext, l_constraints, new NamedValues());
			// DAAction beans go through initialize, actionPerformed with a null event, and
			// terminate, in that order.
			if (l_action instanceof DAAction) {
				((DAAction) l_action).initialize(new DAActionContextAdapter(l_internalContext));
				((DAAction) l_action).actionPerformed(null);
				((DAAction) l_action).terminate();

			} else if (l_action instanceof IToolAction) {
				// Tool actions get the device under "KEY_DEVICE", then run prepareExecution,
				// execute and finished. Bean instances of any other type do nothing.
				NamedValues l_arguments = new NamedValues();
				l_arguments.setValue("KEY_DEVICE", m_device);
				((IToolAction) l_action).setArguments(l_arguments);
				((IToolAction) l_action).prepareExecution();
				((IToolAction) l_action).execute();
				((IToolAction) l_action).finished();
			}
		} catch (final Exception e) {
			ErrorDisplayUtils.showErrorDialog(e);
		}
	}

	/**
	 * Reads the whole input stream into a String.
	 * 
	 * @param in The input stream to be read from.
	 * 
	 * @return A string containing the whole input stream.
	 */
	private static String inputStreamToString(final InputStream in) throws Exception {
		// A null stream, e.g. a ToolSpec file that could not be opened, is rejected before
		// reading.
		if (in == null) {
			throw new IllegalArgumentException("Inputstream must not be null.");
		}
		StringBuffer l_out = new StringBuffer();
		final byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			// Reads in chunks of up to 4096 bytes; each chunk is decoded with the platform default
			// charset.
			l_out.append(new String(buffer, 0, count));
		}
		return l_out.toString();
	}

	/**
	 * Returns the selected class loader.
	 * 
	 * @param c The class whose class loader should be determined as fallback if neither the custom class loader nor the
	 *            context class loader is primed by the system.
	 * @return The respective class loader. One of the following: if neither the context nor the me are set the system
	 *         class loader is returned. if the context class loader is not set then the me class loader is returned. if
	 *         the context class loader is set then this is returned.
	 */
	private ClassLoader findClassLoaderForContext(final Class<?> c) {
		// Prefers the thread's context loader, then the class's own loader, then the system
		// loader. For example, with no context loader and a class whose getClassLoader returns
		// null, the system loader is returned.
		final ClassLoader l_context = Thread.currentThread().getContextClassLoader();
		final ClassLoader me = c.getClassLoader();
		final ClassLoader l_system = ClassLoader.getSystemClassLoader();
		return l_context == null ? me == null ? l_system : me : l_context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#getConfiguration()
	 */
	@Override
	public byte[] getConfiguration() {
		// Export works on the core device held by the wrapper's delegate.
		final ICoreDevice l_coreDevice = ((CoreDeviceWrapper) m_device).getDelegate().getCoreDevice();
		final List l_allParameters = m_device.getAllParameters();
		ArrayList<String> l_parameterNames = new ArrayList<String>();
		// Each parameter must be a LegacyParameterProxy; its core variable name is added to the
		// export list.
		for (final Object l_object : l_allParameters) {
			final LegacyParameterProxy l_pp = (LegacyParameterProxy) l_object;
			l_parameterNames.add(l_pp.getCoreVariable().getName());
		}
		final ByteArrayOutputStream l_bos = new ByteArrayOutputStream();
		final Exporter l_exporter = new Exporter();
		try {
			// Writes the named parameters into memory. On failure a dialog is shown and null is
			// returned instead of bytes.
			l_exporter.exportData(l_parameterNames, l_coreDevice, l_bos);
		} catch (final Exception e) {
			ErrorDisplayUtils.showErrorDialog(e);
			return null;
		}
		return l_bos.toByteArray();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.dtm.IDeviceHost#setConfiguration(byte[])
	 */
	@Override
	public void setConfiguration(byte[] config) {
		// Imports the given bytes into the same core device that getConfiguration exports from;
		// failures appear as an error dialog.
		final ICoreDevice l_coreDevice = ((CoreDeviceWrapper) m_device).getDelegate().getCoreDevice();
		final ByteArrayInputStream l_bis = new ByteArrayInputStream(config);
		final Importer l_importer = new Importer();
		try {
			l_importer.importData(l_bis, l_coreDevice);
		} catch (final Exception e) {
			ErrorDisplayUtils.showErrorDialog(e);
		}
	}
}
