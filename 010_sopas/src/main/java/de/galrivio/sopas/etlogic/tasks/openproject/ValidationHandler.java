/*
 * Checks a project file before it is opened and collects the user's parameter-set choice along the
 * way. isValid opens the file with an SPC reader and tries to read ETSettings.xml, treating a read
 * failure as a protected project. It then checks the project password, rejects single-device
 * projects whose settings name a target device, and asks the selection callback for parameter
 * sets. Every failure path shows its own modal dialog and returns false. getSelectedParameterset
 * only gives results after isValid has stored a selection, so the two must be called in that order
 * on the same instance.
 */
package de.galrivio.sopas.etlogic.tasks.openproject;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.RecentProjectList;
import de.galrivio.sopas.etlogic.spc.ETSettings;
import de.galrivio.sopas.etlogic.spc.ProjectSettings;
import de.galrivio.sopas.etlogic.tasks.IProjectPasswordCallback;
import de.galrivio.sopas.etlogic.util.UnsupportedCommunicationHandler;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParametersets;
import de.galrivio.sopas.zero.apiimpl.spc.meta.SPCNotCompatibleException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javafx.stage.Window;

import javax.xml.bind.JAXBException;

/**
 * Performs a validation of a project during reading. If the project is not valid, the progress is disrupted and
 * an error message is presented to the user. In addition, this handler provides the selected parameter set for each
 * device.
 */
class ValidationHandler implements IValidationHandler {
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(ValidationHandler.class);
    private static final Logger LOG = Logger.getLogger(ValidationHandler.class.getName());
    private final Window m_parent;
    private final IProjectPasswordCallback m_pwCallback;
    private final File m_file;
    private final IParametersetSelectionCallback m_parametersetSelectionCallback;
    /**
     * Written only by isValid when at least one device offers parameter sets; otherwise it stays
     * null and every lookup returns null.
     */
    private Map<ISpcDeviceInfo, List<ISpcParameterset>> m_selectedParametersets;
    /**
     * Detects and strips communication entries from the settings before the password check sees
     * them.
     */
    private UnsupportedCommunicationHandler m_unsupportedCommunicationsHandler = new UnsupportedCommunicationHandler();

    /**
     * Creates a new validation handler.
     * 
     * @param parent GUI parent
     * @param passwordCallback callback for requesting a password from the user
     * @param fileLocation the location of the file to be checked.
     * @param parametersetSelectionCallback callback for handling the parameter set selection
     */
    public ValidationHandler(Window parent, IProjectPasswordCallback passwordCallback, File fileLocation, IParametersetSelectionCallback parametersetSelectionCallback) {
        m_parent = parent;
        m_pwCallback = passwordCallback;
        m_file = fileLocation;
        m_parametersetSelectionCallback = parametersetSelectionCallback;
    }

    /**
     * Performs the validation.
     * 
     * @return true if the content is valid, false if not or it could not be checked
     * @throws InterruptedException if the progress has been interrupted
     */
    @Override
    public boolean isValid() throws InterruptedException {
        boolean l_isValid = false;
        ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();
        // The reader is opened in try-with-resources, so it is closed on every return; an
        // exception thrown while closing also lands in the catch block below.
        try (ISpcReader l_reader = l_spcAccess.createSpcReader(m_file)) {
				// ETSettings of a protected project can not be read here
				ETSettings l_settings = null;
				// Only SpcException is swallowed here and leaves the settings null; IOException
				// and JAXBException from reading go to the outer catch and show the generic error
				// dialog.
				try {
					l_settings = readEtSettingsFrom(l_reader);

					// The user is told about the change before the unsupported entries are
					// removed, and the stripped settings replace the ones read.
					if (m_unsupportedCommunicationsHandler.containsUnsupportedCommunications(l_settings)) {
						showConnectionAlteredDialog();
						l_settings = m_unsupportedCommunicationsHandler.removeUnsupportedCommunications(l_settings);
					}
				} catch (SpcException e) {
					// swallow as project is protected
				}
				// Null settings skip the password check, so a protected project passes to the
				// meta-info step without a password prompt.
				if (l_settings == null || isProjectSettingsValid(l_settings)) {
					ISpcMetaInfo l_spcMetaInfo = l_reader.readSpcMetaInfo();
					// The rejection needs readable settings: exactly one device in the meta info
					// and one settings device that has a target device, as in an exported
					// single-device project. Null settings never trigger it.
					if (l_spcMetaInfo.getDeviceInfos().size() == 1 && l_settings != null && l_settings.getDevices().size() == 1
							&& l_settings.getDevices().get(0).getTargetDevice() != null) {
						String l_title = RES.getString("project.open.protectedexportvalidation.title");
						String l_message = RES.getString("project.open.protectedexportvalidation.message");
						
						MessageBox.ErrorBuilder.create().owner(m_parent).dialogTitle(RES.getString("OpenProjectTask.title")).title(l_title).message(l_message).build().showModal();
						return false;
					}

					Map<ISpcDeviceInfo, List<ISpcParameterset>> l_parametersetDevices = new HashMap<ISpcDeviceInfo, List<ISpcParameterset>>();

					// Devices whose parameter set container is missing, null or empty are left
					// out, so the callback only sees real choices.
					for (ISpcDeviceInfo d : l_spcMetaInfo.getDeviceInfos()) {
						ISpcParametersets l_parametersets = d.getParametersets();
						if (l_parametersets != null && l_parametersets.getParametersets() != null && !l_parametersets.getParametersets().isEmpty()) {
							l_parametersetDevices.put(d, l_parametersets.getParametersets());
						}
					}

					// No selectable sets means no dialog and a valid result; otherwise a cancelled
					// selection (null) makes the project invalid.
					if (l_parametersetDevices.isEmpty()) {
						l_isValid = true;
					} else {
						// let the user choose the parameter sets to be loaded
						m_selectedParametersets = m_parametersetSelectionCallback.handleAvailableParametersets(l_parametersetDevices);
						l_isValid = m_selectedParametersets != null;
					}
				} else {
					// Reached when the password prompt was cancelled or did not match; l_isValid
					// stays false, so isValid returns false after this dialog.
					String l_dialogTitle = RES.getString("project.validationhandler.loginerror.title");
					String l_title = RES.getString("project.open.passwordvarification.loginerror.title");
					String l_message = RES.getString("project.open.passwordvarification.loginerror.message");
					MessageBox.ErrorBuilder.create().owner(m_parent).dialogTitle(l_dialogTitle).title(l_title).message(l_message).build().showModal();
				}
			} catch (Exception e) {
				// A missing file is recognised only by the SpcException message text; the user may
				// then drop the path from the recent project list, and the result is only logged.
				if (e instanceof SpcException && e.getMessage().toLowerCase().contains("file not found")) {
					String l_dialogTitle = RES.getString("project.validationhandler.error.title");
					String l_title = RES.getString("project.open.passwordvarification.error.filenotfound.title");
					String l_message = RES.getMessage("project.open.passwordvarification.error.filenotfound.message", m_file.getAbsoluteFile());
					DialogOption l_result = MessageBox.QuestionBuilder.create().owner(m_parent).dialogTitle(l_dialogTitle).title(l_title).message(l_message).build().showModal();
					if (l_result == DialogOption.YES) {						
						RecentProjectList l_rpl = AppContext.getBean("RecentProjectList", RecentProjectList.class);
						boolean l_removedSuccess = l_rpl.removeRecentProject(m_file.getAbsolutePath());
						LOG.info("Removed recent project successfully: " + l_removedSuccess);
					}
				} else if (e instanceof SPCNotCompatibleException) {
					String l_dialogTitle = RES.getString("project.validationhandler.error.title");
					String l_title = RES.getString("project.open.passwordvarification.error.title");
					String l_message = RES.getString("project.open.spcverification.version.invalid.error.message");
					MessageBox.ErrorBuilder l_messageBoxBuilder = MessageBox.ErrorBuilder.create().owner(m_parent).dialogTitle(l_dialogTitle).title(l_title).message(l_message);
					
					l_messageBoxBuilder.detailsTxt(e.getMessage());
					
					l_messageBoxBuilder.build().showModal();
				} else {
					String l_dialogTitle = RES.getString("project.validationhandler.error.title");
					String l_title = RES.getString("project.open.passwordvarification.error.title");
					String l_message = RES.getString("project.open.passwordvarification.error.message");
					
					MessageBox.ErrorBuilder l_messageBoxBuilder = MessageBox.ErrorBuilder.create().owner(m_parent).dialogTitle(l_dialogTitle).title(l_title).message(l_message);
					
					l_messageBoxBuilder.details(e); 
					
					l_messageBoxBuilder.build().showModal();
				}
				// Every exception path ends as invalid, whatever the user answered in the dialog.
				return false;
			}
			return l_isValid;
    }

    /**
     * Shows a info dialog to the user.
     */
	private void showConnectionAlteredDialog() {
        String l_dialogTitle = RES.getString("project.validationhandler.error.title");
        String l_title = RES.getString("project.open.unsupportedconnection.info.title");
        String l_message = RES.getString("project.open.unsupportedconnection.info.message");
        MessageBox.InfoBuilder.create().dialogTitle(l_dialogTitle).title(l_title).message(l_message).owner(m_parent).build().showModal();
	}

	/**
	 * Returns the selected parameter set for a given device.
	 * 
	 * @param deviceInfo for which device the parameter set will be returned
	 * 
	 * @return null if none of the parameter sets stored inside the project file is selected, otherwise
	 * the selected parameter set.
	 */
    ISpcParameterset getSelectedParameterset(ISpcDeviceInfo deviceInfo) {
        // Devices are matched by UID rather than by object identity, so a device info from another
        // reading of the same file still finds its entry. The first selected set of the first
        // matching entry is returned.
        if (m_selectedParametersets != null) {
            for (Map.Entry<ISpcDeviceInfo, List<ISpcParameterset>> l_entry : m_selectedParametersets.entrySet()) {
                ISpcDeviceInfo l_key = l_entry.getKey();
                if (deviceInfo.getUID().equals(l_key.getUID())) {
                    for (ISpcParameterset s : l_entry.getValue()) {
                        if (s.isSelected()) {
                            return s;
                        }
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * A missing project settings block or a null or empty password means the project is open, and
     * true is returned without prompting.
     */
    private boolean isProjectSettingsValid(ETSettings settings) {
        ProjectSettings l_projectSettings = settings.getProjectSettings();
        if (l_projectSettings != null) {
            String l_prjPassword = l_projectSettings.getPassword();
            if (l_prjPassword != null && l_prjPassword.length() > 0) {
                // The entered password is compared by exact, case-sensitive string equality with
                // the stored one; a null reply from the callback means the prompt was cancelled.
                String l_userPassword = m_pwCallback.handleProjectPassword();
                if (l_userPassword == null) {
                    // canceled
                    return false;
                }
                if (!l_prjPassword.equals(l_userPassword)) {
                    // password mismatch
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the ETSettings.xml contribution from the project file; the stream is closed after
     * parsing, whether parsing succeeds or throws.
     */
    private ETSettings readEtSettingsFrom(ISpcReader reader) throws IOException, JAXBException, SpcException {
        try (InputStream l_fromInputStream = reader.openContribution("ETSettings.xml")) {
            return ETSettings.create(l_fromInputStream);
        }
    }

}
