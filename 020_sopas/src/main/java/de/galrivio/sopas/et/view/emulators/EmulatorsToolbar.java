package de.galrivio.sopas.et.view.emulators;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.management.softsensors.SoftsensorsDialog;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.installation.SoftsensorIdent;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.emulator.InstallEmulatorsResultHandler;
import de.galrivio.sopas.etlogic.tasks.emulator.InstallEmulatorsTask;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.InstallableSoftsensor;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * The toolbar for the emulators pane.
 */
public class EmulatorsToolbar extends AnchorPane {

	@FXML
	private Button addEmulatorButton;

	private EmulatorsPane m_emulatorsPane;

	public EmulatorsToolbar(final EmulatorsPane emulatorsPane) {
		super();

		try {
			// Injects addEmulatorButton, which the binding below needs. A load failure is rethrown
			// unchecked.
			FXUtil.loadFXML(this, this);
		}
		catch (IOException l_ex) {
			throw new RuntimeException(l_ex);
		}

		m_emulatorsPane = emulatorsPane;

		// listen to changes
		FXUtil.bindEnabled(m_emulatorsPane.getEmulatorSelectedProperty(), addEmulatorButton);
	}

	@FXML
	public void onAddEmulator(final ActionEvent event) {
		m_emulatorsPane.onAddEmulator(event);
	}
	
	/**
	 * Looks for new pending ET GUI SoftSensors by means of the device database.
	 * If there are new pending softsensors the software checks whether these softsensors were installed
	 * previously. If not a dialog will appear asking for approvement or disapprovement of the softsensors.
	 * Which softsensors were accepted or denied will then be stored in the ETSoftsensors file.
	 */
	public void checkForEmulators(Stage owner) {

		// Keys are pending idents. The map is changed in place further down.
		IDeviceDatabase l_deviceDatabase = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
		Map<Ident, InstallableSoftsensor> l_pendingSoftsensorsMap = l_deviceDatabase.getPendingSoftsensors();

		//check if pending softsensors 
		if (l_pendingSoftsensorsMap.isEmpty()) {
			// Nothing pending means nothing is stored, no dialog is shown and nothing is
			// installed.
			return;
		}

		ISoftSensorManager l_softsensorManager = AppContext.getBean("SoftSensorManager", SoftSensorManager.class);

		// Looks up the stored decision for each pending ident and drops idents that have none.
		// Denied idents are then removed from the map. An approved ident is installed without
		// asking only if its stored fingerprint equals the pending one. One whose fingerprint
		// changed stays in the map and is asked about again.
		List<SoftsensorIdent> l_softsensorDecisions = 
				l_pendingSoftsensorsMap.keySet()
				.stream()
				.map(ident -> l_softsensorManager.getSoftsensorIdentFromETSoftsensors(ident))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());

		// Softsensors that are not to be installed as ET-GUI softsensors
		// are removed from the pending softsensors.
		l_softsensorDecisions.stream()
		.filter(d -> !d.isInstallSoftsensor())
		.forEach(ident -> l_pendingSoftsensorsMap.remove(new Ident(ident.getName(), ident.getVersion())));

		// Only install if fingerprints match
		List<Ident> l_softsensorIdentsToBeInstalled = l_softsensorDecisions.stream()
				.filter(d -> d.isInstallSoftsensor())
				.filter(d -> d.getFingerprint()
						.equals(l_pendingSoftsensorsMap.get(new Ident(d.getName(), d.getVersion())).getFingerprint()))
				.map(ident -> new Ident(ident.getName(), ident.getVersion()))
				.collect(Collectors.toList());

		// Store all pending softsensors to the ETSoftsensors file.
		List<InstallableSoftsensor> l_pendingSoftsensors = new ArrayList<>(l_pendingSoftsensorsMap.values());
		// Saves the remaining pending entries with false before any dialog. Denied ones are
		// already gone.
		l_softsensorManager.updateETSoftsensors(false, l_pendingSoftsensors);

		// Ask for installation decisions and install the softsensors which were approved.
		SoftsensorsDialog l_softsensorsDialog = null;
		// The map is empty here when every pending ident was previously denied.
		if (!l_pendingSoftsensorsMap.isEmpty()) {
			// Only ask for decisions if no previous decision was found.
			List<Ident> l_softsensorIdentsWithoutDecisions =
					new ArrayList<Ident>(l_pendingSoftsensorsMap.keySet());
			// What remains is pending idents with no stored decision or with a changed
			// fingerprint.
			l_softsensorIdentsWithoutDecisions.removeAll(l_softsensorIdentsToBeInstalled);

			if (!l_softsensorIdentsWithoutDecisions.isEmpty()) {

				// Show the softsensor dialog and add the approved softsensors.
				l_softsensorsDialog =
						new SoftsensorsDialog(owner, l_softsensorIdentsWithoutDecisions,
								ISDDUpdate.TriggeredBy.DROPIN);

				// Blocks until the dialog closes. Its approved idents join the ones approved
				// earlier.
				l_softsensorsDialog.showModal();

				l_softsensorIdentsToBeInstalled.addAll(l_softsensorsDialog.getResult());

			}

			// The approved entries are taken from the map and saved with true.
			List<InstallableSoftsensor> l_softsensorsToBeInstalled =
					l_softsensorIdentsToBeInstalled.stream()
					.map(ident -> l_pendingSoftsensorsMap.get(ident))
					.collect(Collectors.toList());

			// Store decisions into the ETSoftsensors file.
			l_softsensorManager.updateETSoftsensors(true, l_softsensorsToBeInstalled);
		}

		if (!l_softsensorIdentsToBeInstalled.isEmpty()) {

			InstallEmulatorsTask l_installEmulatorsTask = null;

			// The message-box result handler is used only when the dialog approved something.
			// Installs that rest on earlier decisions use the plain constructor.
			if (l_softsensorsDialog != null && !l_softsensorsDialog.getResult().isEmpty()) {
				// Have permission to install.
				final IResultHandler<Void> l_installEmulatorResultHandler =
						(IResultHandler) new InstallEmulatorsResultHandler(new FXMessageBoxHandler(owner));
				l_installEmulatorsTask =
						new InstallEmulatorsTask(l_softsensorIdentsToBeInstalled, l_installEmulatorResultHandler);
			} else {
				l_installEmulatorsTask =
						new InstallEmulatorsTask(l_softsensorIdentsToBeInstalled);
			}

			// Installation runs later through the global task queue, not in this call.
			AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_installEmulatorsTask);
		}
	}
}
