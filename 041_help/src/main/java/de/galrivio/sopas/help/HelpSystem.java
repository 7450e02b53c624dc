package de.galrivio.sopas.help;

import de.galrivio.sopas.help.helpcontext.ContextHelpIDResolver;
import de.galrivio.sopas.help.helpcontext.IHelpIDResolver;
import de.galrivio.sopas.help.helppage.DefaultHelpPage;
import de.galrivio.sopas.help.helppage.IHelpPage;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelpIndexNavigator;
import javax.help.JHelpSearchNavigator;
import javax.help.JHelpTOCNavigator;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Helper class which embeds the JavaHelp help system. This helper finds the
 * installed help sets and puts them all under a master help set.
 * <p>
 * Usage of this class is for example:
 * <pre><code>
 * 	private final HelpSystem m_helpSystem = new HelpSystem(argsParser.isSingleDeviceMode());
 *
 * 	m_helpSystem.addPropertyChangeListener(HelpSystem.PROP_ENABLED, new PropertyChangeListener() {
 * 		public void propertyChange(PropertyChangeEvent evt) {
 * 				//evt.getSource() == m_helpSystem
 * 				//true == ((Boolean)evt.getNewValue())
 * 		}
 * 	});
 *
 * 	try {
 *	 	m_helpSystem.setEnabled(true, "./help/xxx.jar");
 *	 	System.out.println(m_helpSystem.isEnabled());
 *	} catch (Exception ex) {
 * 		System.out.println("error in loading help system:" + ex.getMessage());
 * 	}
 *
 * </code></pre>
 * </p>
 * @see javax.help.HelpSet
 * @see javax.help.HelpBroker
 */
public final class HelpSystem {
	/** Access to resources */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(HelpSystem.class);

	/** A convenience instance for log messages in this package */
	private static final Logger LOG = Logger.getLogger(HelpSystem.class.getName());

	/** {@code boolean} ; enables or disables the required help sets */
	public static final String PROP_ENABLED = "enabled";

	/** Default help page */
	private final IHelpPage m_defaultHelpPage;

	/** Helper for property changes */
	private final PropertyChangeSupport m_listeners = new PropertyChangeSupport(this);

	/** Map: helpcontext -> ContextHelpIDResolver */
	private final Map<String, ContextHelpIDResolver> m_resolvers =
		new HashMap<String, ContextHelpIDResolver>();

	/** Sopas mode */
	private final boolean m_bSingleDeviceMode;

	/** Indicates if the help system is enabled, or not */
	private boolean m_bEnabled;

	/** The help driver */
	private HelpBroker m_helpBroker;

	/** Map: device -> help set */
	private Map<String, HelpSet> m_deviceHelpSets;

	/** The SOPAS help set */
	private HelpSet m_sopasHelpSet;

	/** The master help set */
	private HelpSet m_masterHelpSet;

	/** The active device; <CODE>null</CODE> if no device is active */
	private String m_strActiveDevice;


	/**
	 * Creates a new instance of HelpSystem
	 *
	 * @param bSingleDeviceMode <CODE>true</CODE> if the single device mode is
	 *      enabled; <CODE>false</CODE> otherwise.
	 */
	public HelpSystem(final boolean bSingleDeviceMode) {
		// Fixed for the lifetime of the instance; it selects the SOPAS help set title and whether
		// "-SD" jars are used.
		m_bSingleDeviceMode = bSingleDeviceMode;

		// Returned by resolveHelpID whenever no resolver yields a page.
		m_defaultHelpPage = new DefaultHelpPage(this, null);
	}
	/**
	 * This filename filter accepts only jar files.
	 */
	private static final class JarFilenameFilter implements FilenameFilter{
		/**
		 * Accept all files ending on "jar"
		 * 
		 * @param dir ignored
		 * @param name the name of the candidate file
		 * @return true if the file is a simple jar file
		 */
		public boolean accept(final File dir, final String name) {
			// Case-sensitive: "Help.JAR" is skipped. The four characters cut off the names below
			// rely on this suffix.
			return name.endsWith(".jar");
		}
	}
	
	/**
	 * This method selects the jar files which are to be included in the search for help ids.
	 * 
	 * Files without language suffix or with the suffix "_en" are taken first, files with the
	 * suffix of the current language replace them. Files marked with "-SD" are only used in
	 * single device mode. The chosen files are collected in a map which drops duplicates.
	 * 
	 * @param path the path in which the jar files are located
	 * @return the chosen files to validate the help ids.
	 */
	private File[] findJarFiles(final String path) {
		final File[] helpFiles;
		
		final String currentLanguage = Locale.getDefault().getLanguage();
		final File dir = new File(path);
		// listFiles returns null if the path is not a readable directory; the result is then an
		// empty array.
		final File[] files = dir.listFiles(new JarFilenameFilter());
		// Collect the file according to topic 
		final Map<String, File> masterFiles = new HashMap<String, File>();
		final Map<String, File> currentMaster = new HashMap<String, File>();
		final Map<String, File> deviceFiles = new HashMap<String, File>();
		final Map<String, File> currentDevice = new HashMap<String, File>();
		
		final Map<String, File> chosen = new HashMap<String, File>();
		
		
		if (files != null) {
			for (int nFile = 0; nFile < files.length; ++nFile){
				File f = files[nFile];
				String fullName = f.getName();
				// Drops ".jar", e.g. "Scanner-SD_de.jar" becomes "Scanner-SD_de".
				String strippedName = fullName.substring(0, fullName.length() - 4);
				int leastIndexOfUnderscore = strippedName.lastIndexOf("_");
				int leastIndexOfManuallySD = strippedName.lastIndexOf("-SD");
				//calculate the settings
				if (-1 == leastIndexOfUnderscore) {
					if(-1 != leastIndexOfManuallySD){	// single device file without language information
						// Assumes "-SD" ends the name: "Scanner-SD" is stored under "Scanner".
						deviceFiles.put(strippedName.substring(0, strippedName.length()-3), f); // cut off the -SD
						continue;
					}
					// file without language information
						masterFiles.put(strippedName, f);
						continue;
				}
				// Text after the last underscore, e.g. "de" for "Scanner-SD_de".
				String suffix = strippedName.substring(leastIndexOfUnderscore+1);
				
				if(-1 != leastIndexOfManuallySD){	// single device file with language suffix
					// Assumes "-SD" sits directly before the underscore: "Scanner-SD_de" gives
					// "Scanner".
					String deviceName = strippedName.substring(0,leastIndexOfUnderscore-3);
					if("en".equals(suffix)){
						deviceFiles.put(deviceName, f);
					}else if(currentLanguage.equals(suffix)){
						currentDevice.put(deviceName, f);
					}
				}else {
					// file with a language suffix, ignored if neither the current language nor en

					String masterName = strippedName.substring(0,leastIndexOfUnderscore);
					// Other language suffixes fall through both branches and the file is dropped.
					if("en".equals(suffix)){
						masterFiles.put(masterName, f);
					}else if(currentLanguage.equals(suffix)){
						currentMaster.put(masterName, f);
					}
				}
			}
		}
		//fill the chosen map
		chosen.putAll(masterFiles);
		// Current-language files are put last and so replace the base file with the same key.
		// Between "Help.jar" and "Help_en.jar" the one listed later wins, and listFiles gives no
		// order.
		chosen.putAll(currentMaster);
		// Device files share the key space of the master files, so "Scanner-SD.jar" replaces
		// "Scanner.jar" in single device mode.
		if (m_bSingleDeviceMode){
			chosen.putAll(deviceFiles);
			chosen.putAll(currentDevice);
		}
		final Collection<File> chosenCollection = chosen.values();
		// HashMap order, so the files come back in no particular order.
		helpFiles = chosenCollection.toArray(new File[chosenCollection.size()]);

		return helpFiles;
	}

	/**
	 * The master jar is searched in the directory "help" relative to the working directory, not in
	 * strPathHelp; strPathHelp only supplies the topic jars.
	 */
	private void initialize(final String strPathHelp) throws HelpSetException, HelpDisabledException {
		try {
			final File dir = new File("help");
			final URLClassLoader loader = new URLClassLoader(new URL[] {
					dir.toURI().toURL(),
				});

			final URL url = HelpSet.findHelpSet(loader, "Master", ".jar", Locale.getDefault());
			// Points into the found jar, e.g. "jar:file:/opt/app/help/Master.jar!/Master.hs".
			final URL masterUrl = new URL("jar:" + url + "!/Master.hs");

			m_masterHelpSet = new HelpSet(loader, masterUrl);

			if (m_masterHelpSet == null) {
				String msg = RES.getMessage("help.default.file.not.found", "Master.jar");
				terminate();
				LOG.log(Level.SEVERE, msg);
				throw new HelpDisabledException(msg);
			}
		} catch (MalformedURLException e) {
			String msg = RES.getMessage("help.default.file.not.found", "Master.jar"); //TODO define magic string
			terminate();
			LOG.log(Level.SEVERE, msg);
			throw new HelpDisabledException(msg);
		}

		//we do have a master help page   
		File[] files = findJarFiles(strPathHelp);
		// Fills m_resolvers, m_sopasHelpSet and m_deviceHelpSets, which initializeMasterHelpSet
		// reads, so it must run first.
		findHelpSets(files);

		initializeMasterHelpSet();
		// The broker is created after the subsets are merged, so it is built on the combined
		// master help set.
		m_helpBroker = m_masterHelpSet.createHelpBroker();

		
		// Resolvers are added even for jars without Help.hs, so this fails only when no jar could
		// be read at all.
		if (m_resolvers.isEmpty()) {
			String msg = RES.getMessage("help.error.loading.index", strPathHelp);
			terminate();
			LOG.log(Level.SEVERE, msg);
			throw new HelpDisabledException(msg);
		}

		// Set here as well because main calls initialize directly, without setEnabled.
		m_bEnabled = true;

	}

	private void findHelpSets(final File[] files) {
		// Keyed by title, sorted; a second jar with the same title replaces the first.
		final Map<String, HelpSet> mapHelpSets = new TreeMap<String, HelpSet>();

		for (int i = 0; i < files.length; i++) {
			try {
				// One class loader per jar, so each lookup of Help.hs only sees that jar.
				final URLClassLoader loader = new URLClassLoader(new URL[] {files[i].toURI().toURL(),});
				
				final URL hsURL = HelpSet.findHelpSet(loader, "Help.hs");
				if (hsURL != null) {
					final HelpSet hs = new HelpSet(loader, hsURL);
					mapHelpSets.put(hs.getTitle(), hs);
				} else {
					if(LOG.isLoggable(Level.FINE)){
						LOG.fine("HelpSet not found in JAR file " + files[i]);
					}
				}
				
				// A HelpSetException from the help set above jumps past this, so such a jar gets
				// no resolver either.
				final ContextHelpIDResolver resolver = new ContextHelpIDResolver(this, files[i].getAbsolutePath());
				final String deviceLabel = resolver.getHelpContext();
				
				//the resolver is always added, also if no help set was found
				m_resolvers.put(deviceLabel == null ? "" : deviceLabel, resolver);
			} catch (HelpSetException e) {
				LOG.log(Level.WARNING, "Failed to load HelpSet for JAR file " + files[i], e);
			} catch (MalformedURLException e) {
				LOG.log(Level.WARNING, "Failed to load HelpSet for JAR file " + files[i], e);
			} catch (HelpException e) {
				LOG.log(Level.WARNING, "Error initializing help resolver for file " + files[i].getAbsolutePath(), e);
			}
		}

		//
		// Compile data structures
		//
		m_sopasHelpSet = mapHelpSets.remove(m_bSingleDeviceMode ?  "SOPAS-SD" : "SOPAS-ET");
		// The remaining titles serve as device labels for initializeMasterHelpSet.
		m_deviceHelpSets = mapHelpSets;
	}

	private void initializeMasterHelpSet() {
		// Requires initialize to have run; it reads m_masterHelpSet and m_deviceHelpSets.
		if (m_bSingleDeviceMode) {
			//
			// Add device, if device is active
			//
			if (m_strActiveDevice != null) {
				// For device "Scanner" the title "Scanner-SD" is tried first, then "Scanner".
				HelpSet helpDevice = m_deviceHelpSets.get(m_strActiveDevice + "-SD");
				// first look for the single device help set of the device
				if (helpDevice == null) {
					//if there is no single device help set, the regular one
					//of the device is taken.
					helpDevice = m_deviceHelpSets.get(m_strActiveDevice);
				}
				if (helpDevice != null) {
					m_masterHelpSet.add(helpDevice);
				}
			}

			//
			// Add SOPAS help set
			//
			if (m_sopasHelpSet != null) {
				m_masterHelpSet.add(m_sopasHelpSet);
			}

		} else {
			//
			// Add all devices
			//
			if (m_sopasHelpSet != null) {
				m_masterHelpSet.add(m_sopasHelpSet);
			}

			// Added in title order, because the map is a TreeMap.
			for (HelpSet deviceHelpSet : m_deviceHelpSets.values()) {
				m_masterHelpSet.add(deviceHelpSet);
			}

		}
	}

	/** 
	 * Sets the visible state of this help system; if this state is set to true
	 * then the help window is to the front, else it is hidden.
	 *
	 * @param bVisible boolean true: show the window; else: hide
	 */
	public void setVisible(final boolean bVisible) {
		// Only a DefaultHelpBroker gives access to the window; other brokers just get
		// setDisplayed.
		if (bVisible && m_helpBroker instanceof DefaultHelpBroker) {
			//
			//  Initialize window, if not earlier done
			//
			final DefaultHelpBroker l_broker = (DefaultHelpBroker)m_helpBroker;
			// The window is built lazily, once; adjustUI is applied only at that first creation.
			if (l_broker.getWindowPresentation().getHelpWindow() == null) {
				l_broker.initPresentation();
				adjustUI(l_broker.getWindowPresentation().getHelpWindow());
			}

			//
			// Cause the help window to display
			//
			m_helpBroker.setDisplayed(true);
			// Deferred to the event thread so toFront runs after the window has been displayed.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					l_broker.getWindowPresentation().getHelpWindow().toFront();
				}
			});
		} else if (m_helpBroker.isDisplayed() != bVisible) {
			m_helpBroker.setDisplayed(bVisible);
		}
	}

	/**
	 * Sets the active device label.
	 *
	 * @param strActiveDevice the active device label; <CODE>null</CODE>
	 *      possible.
	 */
	public void setActiveDevice(final String strActiveDevice) {
		// The reference check covers the same string or both null; equals covers equal strings.
		// Only a real change rebuilds the master set.
		if (m_strActiveDevice != strActiveDevice
				&& (m_strActiveDevice == null || !m_strActiveDevice.equals(strActiveDevice))) {
			m_strActiveDevice = strActiveDevice;

			removeSubHelpSets();
			initializeMasterHelpSet();
		}
	}

	/**
	 * Removes the SOPAS and device help sets from the master help set, so that
	 * they can be added again for the active device.
	 */
	private void removeSubHelpSets() {
		if (m_deviceHelpSets != null) {
			if (m_sopasHelpSet != null) {
				m_masterHelpSet.remove(m_sopasHelpSet);
			}
			for (HelpSet deviceHelpSet : m_deviceHelpSets.values()) {
				m_masterHelpSet.remove(deviceHelpSet);
			}
		}
	}

	/**
	 * Shows a help page based on help item (URL).
	 *
	 * @param source the source object that determines the context of the help
	 *      page.
	 * @param strHelpID the current help item.
	 */
	public void showHelpItemId(final Object source, String strHelpID) {
		try {
			// A null ID is only logged; the window is still shown on its current page.
			if (strHelpID != null) {
				//
				// Replace blanks in the help ID by "%20".
				//
				strHelpID = strHelpID.replace(" ", "%20");

				// The anchor is dropped: "file:/h/a.html#sec" sets "file:/h/a.html".
				if (strHelpID.contains("#")) {
					String strURL = strHelpID.substring(0, strHelpID.indexOf("#"));
					m_helpBroker.setCurrentURL(new URL(strURL));
				} else {
				m_helpBroker.setCurrentURL(new URL(strHelpID));
				}
			} else {
				LOG.log(Level.WARNING, "no help page for current topic ");
			}
		} catch (MalformedURLException e) {
			// A malformed ID is logged, and the window is still shown.
			LOG.log(Level.WARNING, "Failed to set help URL " + strHelpID, e);
		}

		//
		// Set the activation window of the help window and show the window
		//
		setVisible(false);
		// The window is hidden first and shown again below, so the new activation window applies
		// when it reappears.
		if (m_helpBroker instanceof DefaultHelpBroker) {
			if (source instanceof Window) {
				((DefaultHelpBroker)m_helpBroker).setActivationWindow((Window)source);
			} else if (source instanceof Component) {
				((DefaultHelpBroker)m_helpBroker).setActivationWindow(SwingUtilities.getWindowAncestor((Component)source));
			}
		}
		setVisible(true);
	}

	/**
	 * Sets if the help system is enabled, or not.
	 *
	 * @param bEnabled <CODE>true</CODE> to enable the help system;
	 * <CODE>false</CODE> to disable the help system.
	 * @param strPathHelp the defualt location for the helsets
	 *
	 * @throws HelpDisabledException if the help system cannot be enabled.
	 */
	public void setEnabled(final boolean bEnabled, final String strPathHelp) throws HelpDisabledException {
		// Nothing happens and no event fires when the state is unchanged.
		if (bEnabled != m_bEnabled) {
			if (bEnabled) {
				try {
					// If initialize throws, m_bEnabled stays false and no event is fired.
					initialize(strPathHelp);
					m_bEnabled = true;
				} catch (HelpSetException ex) {
					// HelpDisabledException from initialize passes through unchanged; only
					// HelpSetException is wrapped.
					throw new HelpDisabledException("Please check if your classpath contains the path to the master help set", ex);
				}
			} else {
				terminate();
				m_bEnabled = false;
			}

			// The old value is the negation, because this is reached only on a real change.
			m_listeners.firePropertyChange(PROP_ENABLED, !m_bEnabled, m_bEnabled);
		}
	}

	/**
	 * Returns if the help system is enabled, or not.
	 *
	 * @return <CODE>true</CODE> if the help system is enabled;
	 * <CODE>false</CODE> otherwise.
	 */
	public boolean isEnabled() {
		return m_bEnabled;
	}

	/**
	 * Cleans up the data structures, frees internal resources.
	 */
	private void terminate() {
		// m_bEnabled and the loaded help sets are left as they are; callers set the flag.
		m_helpBroker = null;
		m_resolvers.clear();
	}

	/**
	 * Resolves a help identifier.
	 *
	 * @param strHelpID the help identifier.
	 *
	 * @return a <CODE>IHelpPage</CODE> instance; the default help page if the help
	 *      identifier cannot be resolved.
	 *
	 * @throws HelpDisabledException if the help system is disabled.
	 */
	public IHelpPage resolveHelpID(final String strHelpID) throws HelpDisabledException {
		// Precondition: the help system must have been enabled by setEnabled or initialize.
		if (!isEnabled()) {
			throw new HelpDisabledException(RES.getString("help.disabled")); //TODO define magic string
		}

		if (strHelpID != null) {
			String strDevice = "";
			// The prefix before the first "::" picks the resolver: "Scanner::topic" uses
			// "Scanner". Without "::" the key "" is used, the one for resolvers without a help
			// context.
			if (strHelpID.indexOf("::") != -1) {
				strDevice = strHelpID.substring(0, strHelpID.indexOf("::"));
			}

			IHelpIDResolver helpIDResolver = m_resolvers.get(strDevice);
			if (helpIDResolver != null) {
				// The full ID, prefix included, is passed on.
				IHelpPage helpPage = helpIDResolver.resolveHelpID(strHelpID);
				if (helpPage != null) {
					return helpPage;
				}
			}
		}

		//
		// Last resort: return default help page
		//
		LOG.log(Level.WARNING, "Error resolving HelpID ''{0}''.", strHelpID);

		// Also reached for a null ID or an unknown device prefix.
		return m_defaultHelpPage;
	}


	/**
	 * Adds a PropertyChangeListeners to this help page.
	 *
	 * @param listener add this PropertyChangeListener
	 */
	public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
		m_listeners.addPropertyChangeListener(listener);
	}

	/**
	 * Adds the specified property change listener for the specified property.
	 *
	 * @param strProperty the property that has to be observed.
	 * @param listener the listener which listens for changes.
	 *
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.lang.String, PropertyChangeListener)
	 */
	public synchronized void addPropertyChangeListener(final String strProperty, final PropertyChangeListener listener) {
		m_listeners.addPropertyChangeListener(strProperty, listener);
	}

	/**
	 * Removes a PropertyChangeListener from this help page.
	 *
	 * @param listener remove this PropertyChangeListener
	 */
	public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
		m_listeners.removePropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener from this help page.
	 *
	 * @param strProperty the property, which has to be removed
	 * @param listener remove this PropertyChangeListener
	 */
	public synchronized void removePropertyChangeListener(final String strProperty, final PropertyChangeListener listener) {
		m_listeners.removePropertyChangeListener(strProperty, listener);
	}

	/**
	 * Adjusts the UI of the window according the guidelines.
	 *
	 * @param window the given help window.
	 */
	private static void adjustUI(final Window window) {
		// Walks JavaHelp's own component tree by index and cast. Any mismatch throws, is caught
		// below, and leaves the default look.
		try {
			//
			// A) Frame
			//
			window.setSize(800, 600);
			// Any window that is not a JFrame is cast to JDialog.
			JRootPane rootPane = (window instanceof JFrame)? ((JFrame)window).getRootPane() : ((JDialog)window).getRootPane();
			rootPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

			//
			// B) Splitpane from main area
			//
			JComponent contentPane = (JComponent)((window instanceof JFrame)? ((JFrame)window).getContentPane() : ((JDialog)window).getContentPane());

			// -> Content pane
			JComponent comp = (JComponent)contentPane.getComponent(0);

			// -> Content pane root; is probably a split pane with two areas:
			// 1 - Left area with tabs "TOC" and "Index"
			// 2 - Right area which shows the HTML
			comp = (JComponent)comp.getComponent(0);

			// -> Adjust its appearance
			JSplitPane splitPane = (JSplitPane)comp;
			splitPane.setDividerSize(5);
			splitPane.setOneTouchExpandable(false);

			//
			// C) Left area
			//
			// -> Extract the "TOC" and "Index" tabs
			JTabbedPane tabbedPane = (JTabbedPane)splitPane.getLeftComponent();
			tabbedPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));
			for (int i=0; i<tabbedPane.getTabCount(); ++i) {
				Component tab = tabbedPane.getComponent(i);
				if (tab instanceof JHelpTOCNavigator) {
					JHelpTOCNavigator tocNavigator = (JHelpTOCNavigator)tab;
					tocNavigator.setOpaque(false);

					// -> Adjust the table of contents
					JScrollPane scrollPane = (JScrollPane)tocNavigator.getComponent(0);
					scrollPane.setOpaque(false);
					scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

					JTree tree = (JTree)scrollPane.getViewport().getView();
					tree.setShowsRootHandles(true);
				} else if (tab instanceof JHelpIndexNavigator || tab instanceof JHelpSearchNavigator) {
					JComponent navigator = (JComponent)tab;
					comp = (JComponent)navigator.getComponent(0);
					comp.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
					comp.setOpaque(false);

					comp = (JComponent)navigator.getComponent(1);
					comp.setOpaque(false);
					// Keeps the existing border inside a 2-pixel empty margin.
					comp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), comp.getBorder()));
				}
			}

			//
			// D) Right area
			//
			comp = (JComponent)splitPane.getRightComponent();
			JScrollPane scrollPane = (JScrollPane)comp.getComponent(0);
			scrollPane.setBorder(null);

			comp = (JComponent)scrollPane.getViewport().getView();
			comp.setBorder(null);
		} catch (Exception e) {
			// Logged at FINEST, so a layout mismatch stays silent by default.
			LOG.log(Level.FINEST, "Failed to adjust the UI", e);
		}
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(final String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			System.err.println("Could not set l&f");
			ex.printStackTrace();
		}

		if (args.length < 1) {
			System.err.println("Please specifiy the path of the helpset");
			System.exit(1);
		}

		try {
			HelpSystem helpSystem = new HelpSystem(false);
			// Bypasses setEnabled, so no property change event fires.
			helpSystem.initialize(args[0]);

			HelpBroker helpBroker = helpSystem.m_helpBroker;
			// Creates the window so it can be adjusted before showing; setVisible then skips its
			// own initialization because the window exists.
			helpBroker.initPresentation();

			if (helpBroker instanceof DefaultHelpBroker) {
				Window window = ((DefaultHelpBroker)helpBroker).getWindowPresentation().getHelpWindow();
				// Closing the help window ends the process.
				if (window instanceof JFrame) {
					((JFrame)window).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				}
				adjustUI(window);
				window.setLocationRelativeTo(null);
			}

			//show window
			helpSystem.setVisible(true);
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "Failed to start help viewer", ex);
		}
	}

	/**
	 * Indicates an disabled help system.
	 */
	public static class HelpDisabledException extends HelpException {
		/**
		 * Creates a new instance of <CODE>HelpDisabledException</CODE>.
		 */
		public HelpDisabledException() {
		}


		/**
		 * Creates a new instance of <CODE>HelpDisabledException</CODE> with the
		 * specified detail message.
		 *
		 * @param message the detail message.
		 */
		public HelpDisabledException(final String message) {
			super(message);
		}


		/**
		 * Creates a new instance of <CODE>HelpDisabledException</CODE> with the
		 * specified detail message and cause.
		 *
		 * @param message the detail message.
		 * @param cause the cause of this exception.
		 */
		public HelpDisabledException(final String message, final Throwable cause) {
			super(message, cause);
		}


		/**
		 * Creates a new instance of <CODE>HelpDisabledException</CODE> with the
		 * specified cause.
		 *
		 * @param cause the cause of this exception.
		 */
		public HelpDisabledException(final Throwable cause) {
			super(cause);
		}
	}
}
