package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * A action that prints the currently selected device to pdf.
 *
 */
public class PrintActiveDeviceDocAction extends PrintProjectDocAction {
	private static final long serialVersionUID = -5034693454407524902L;

	/** Static logger instance */
	private static final Logger LOG = Logger.getLogger(PrintActiveDeviceDocAction.class.getName());

	/**
	 * Source of the error dialog texts.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PrintActiveDeviceDocAction.class);

	/**
	 * Visibility of this action, changed via {@link #putValue(String, Object)} with the "ETVisibleKey".
	 */
	private  boolean m_visible = true;

	
	/**
	 * Element to be used in xml for the header section.
	 */
	private static final String HEADER_OPEN_TAG = "<Header>";
	
	/**
	 * Matching close to {@link #HEADER_OPEN_TAG}
	 */
	private static final String HEADER_CLOSE_TAG = "</Header>";

	
	/**
	 * Element to be used in xml for the caption.
	 */
	private static final String CAPTION_OPEN_TAG = "<Caption>";
	

	/**
	 * Matching close to {@link #CAPTION_OPEN_TAG}
	 */
	private static final String CAPTION_CLOSE_TAG = "</Caption>";

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.actions.PrintProjectDocAction#prepare()
	 */
	@Override
	public void prepare() {
		boolean l_bEnabled = false;
		// Only with SAVEASPDF does enabling depend on an active device; any other option,
		// including none, leaves the action enabled.
		if (m_printOption != null && m_printOption.equals(SAVEASPDF)) {	
			// we have to check if we have a active device and only enable the toolaction if we have one.
			if (m_viewController.getActiveDevice() != null) {
				l_bEnabled = true;
			}
		} else {
			l_bEnabled = true;
		}
		setEnabled(l_bEnabled);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.actions.PrintProjectDocAction#putValue(java.lang.String, java.lang.Object)
	 */
	@Override
	public void putValue(String key, Object newValue) {
		// "ETVisibleKey" is handled here instead of in the superclass. A null or non-Boolean value
		// counts as false, and listeners get the old and new value.
		if ("ETVisibleKey".equals(key)) { // $NON-NLS-1$
			if (newValue == null || !(newValue instanceof Boolean)) {
				newValue = Boolean.FALSE;
			}

			Boolean l_oldValue = m_visible;
			m_visible = (Boolean) newValue;
			firePropertyChange(key, l_oldValue, newValue);
		} else {
			super.putValue(key, newValue);
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.ui.api.tools.IToolAction#isVisible()
	 */
	@Override
	public boolean isVisible() {		
		// Changed only through putValue; setVisible has no effect.
		return m_visible;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.device.integration.internal.menu.IToolAction#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// ignore
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		m_viewController.getStatusBar().setProgressText(Resources.getText("TOOL_ACTION_PRINT_PROJECT_DOC_ACTION_PROCESSING"));
		m_viewController.getStatusBar().setProgressVisible(true);
		m_viewController.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		setProgress(0);
		// Fetches the view controller again so the status bar and active device are current.
		initialize();
		
		// Printables are collected now on the calling thread, before the deferred task runs.
		final List<PrintDeviceInfoAction.DevicePrintable> l_devicePrintables = getDevicePrintables();
		
		// The conversion runs on a background thread; the cursor and progress are reset
		// on the UI thread once it has finished.
		GlobalExecutor.executeAsDaemon(new Runnable() {
			
			@Override
			public void run() {
				String l_xmlData = getXML(l_devicePrintables);
				
				try {
					// The intermediate XML is kept until the JVM exits, then deleted.
					File l_tmpDevicePrint = File.createTempFile("tmp-device-content-", ".xml");
					l_tmpDevicePrint.deleteOnExit();
					FileUtils.writeStringToFile(l_tmpDevicePrint, l_xmlData, "UTF-8");
					setProgress(50);
					
					// convertion to pdf is started now
					
					if (SAVEASPDF.equals(m_printOption)) {
						// we have to ask for PDF file
						final String l_projectPath = ETPrefs.getUserSetting("Path/PDF");
						// The active device is queried again when the task runs, not when the
						// action fired.
						final String l_projectName = m_viewController.getActiveDevice().getDeviceName() + ".pdf";
						// The file chooser is shown on the UI thread.
						final String[] l_chosen = new String[1];
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override public void run() {
								l_chosen[0] = showFileChooserDialog(l_projectPath, l_projectName);
							}
						});
						String l_fileName = l_chosen[0];
						if (l_fileName != null) {
							File l_targetPdf = new File(l_fileName);
							
							// store selected path
							String l_selectedPath = l_targetPdf.getParentFile().getAbsolutePath();
							ETPrefs.setUserSetting("Path/PDF", l_selectedPath);
							
							// The converter is "FopToPdfConverter.exe", or
							// "FopToPdfConverter64.exe" on a 64-bit runtime (".sh" on Linux),
							// resolved relative to the working directory.
							StringBuilder l_exeFileName = new StringBuilder("FopToPdfConverter");
							if (RuntimeInfo.is64bit()) {
								l_exeFileName.append("64");
							}
							l_exeFileName.append("Linux".equalsIgnoreCase(System.getProperty("os.name")) ? ".sh" : ".exe");
							
							File l_exe = new File(l_exeFileName.toString());
							
							// Arguments: -l gives the default locale's language code (e.g. "de"),
							// -c the temporary XML input, -p the target PDF.
							final Process l_process = new ProcessBuilder(l_exe.getAbsolutePath(),
									"-l", Locale.getDefault().getLanguage(),
									"-c", l_tmpDevicePrint.getPath(),
									"-p", l_targetPdf.getPath()
									).start();
							
							// stderr is drained on a daemon thread, each line logged as a warning,
							// so the converter cannot stall on a full error pipe while stdout is
							// read below.
							GlobalExecutor.executeAsDaemon(new Runnable() {
								@Override public void run() {
									BufferedReader l_bre = new BufferedReader(new InputStreamReader(l_process.getErrorStream()));
									
									try {
										String s = null;
										while ((s = l_bre.readLine()) != null) {
											LOG.warning(s);
										}
									} catch (IOException e) {
										LOG.severe(e.getMessage());
									}
								}
								
							});
							
							// Blocks until the converter closes its stdout.
							String l_output = IOUtils.toString(l_process.getInputStream());
							setProgress(100);
							
							// Success is judged only by "SUCCESS" appearing in stdout. Any other
							// output is logged and shown as the details of the error dialog.
							if (!l_output.contains("SUCCESS")) {
								LOG.log(Level.WARNING, "Failed to create PDF: " + l_output);
								String l_deviceName = m_viewController.getActiveDevice().getDeviceName();
								
								MessageBoxContent l_messageBoxContent = null;
								l_messageBoxContent = MessageBoxContent.ErrorBuilder.create()
										.dialogTitle(RES.getString("PrintActiveDeviceDocAction.dialogtitle"))
										.title(RES.getString("PrintActiveDeviceDocAction.error.title"))
										.message(RES.getMessage("PrintActiveDeviceDocAction.error.message", l_deviceName))
										.detailsTxt(l_output)
										.build();

								new SwingMessageBoxHandler(getContext().getCommonContext().getContainer()).handleAndWait(l_messageBoxContent);
							}
						}
					}
				} catch (IOException e) {
					// Reached for failures writing the temp file, starting the converter or
					// reading its output.
					String l_deviceName = m_viewController.getActiveDevice().getDeviceName();
					
					MessageBoxContent l_messageBoxContent = null;
					l_messageBoxContent = MessageBoxContent.ErrorBuilder.create()
							.dialogTitle(RES.getString("PrintActiveDeviceDocAction.dialogtitle"))
							.title(RES.getString("PrintActiveDeviceDocAction.error.title"))
							.message(RES.getMessage("PrintActiveDeviceDocAction.error.message", l_deviceName))
							.details(e)
							.build();

					new SwingMessageBoxHandler(getContext().getCommonContext().getContainer()).handleAndWait(l_messageBoxContent);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (InvocationTargetException e) {
					LOG.log(Level.SEVERE, "Failed to show the file chooser", e);
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						@Override public void run() {
							m_viewController.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							setProgress(0);
							m_viewController.getStatusBar().setProgressVisible(false);
						}
					});
				}
			}
		});
	}

	/**
	 * Extracts content from {@code devicePrintables} as an xml document
	 * with a project root element.
	 * 
	 * @param devicePrintables the printable extracts aka children of the xml root.
	 * @return an xml snippet for the project
	 */
	protected String getXML (List<PrintDeviceInfoAction.DevicePrintable> devicePrintables) {
		// The result has the form
		// <Project><Header><Caption>title</Caption></Header>devices…</Project>. The caption is
		// left out when the project has no name.
		Project l_project = (Project)AppContext.getBean(Project.class.getSimpleName());
		String l_projectTitle = l_project.getName();
		StringBuffer l_xmlData = new StringBuffer();
		
		// create xml from collected devices
		l_xmlData.append(PROJECT_OPEN_TAG);

		l_xmlData.append(HEADER_OPEN_TAG);
		
		if (l_projectTitle != null) {
			l_xmlData.append(CAPTION_OPEN_TAG);
			// The project name is escaped so markup characters cannot break the document.
			l_xmlData.append(StringHelper.escapeXML(l_projectTitle));
			l_xmlData.append(CAPTION_CLOSE_TAG);
		}

		l_xmlData.append(HEADER_CLOSE_TAG);

		for (PrintDeviceInfoAction.DevicePrintable p : devicePrintables) {
			l_xmlData.append(p.getXML());
		}

		l_xmlData.append(PROJECT_CLOSE_TAG);
		
		return l_xmlData.toString();
	}

	/**
	 * Creates a list of {@link PrintDeviceInfoAction.DevicePrintable} for
	 * the current active device.
	 * 
	 * @return the device printables of the active device
	 */
	private List<PrintDeviceInfoAction.DevicePrintable> getDevicePrintables() {
		// Always a one-element list holding only the active device.
		List<PrintDeviceInfoAction.DevicePrintable> l_devicePrintables = new ArrayList<PrintDeviceInfoAction.DevicePrintable>();
		IDeviceObject l_activeDevice = m_viewController.getActiveDevice();
		PrintDeviceInfoAction l_printDeviceInfoAction = new PrintDeviceInfoAction(l_activeDevice);
		l_devicePrintables.add(l_printDeviceInfoAction.getDevicePrintable());
		return l_devicePrintables;
	}
}
