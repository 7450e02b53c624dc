/*
 * Builds the list of communication components for the scan wizard from the scan profiles the user
 * ticked. The constructor creates one component instance per id, all selected and disabled. bind()
 * attaches the visible list and ties the serial component's selection to the model's serial-scan
 * flag. activate() refills the list each time the page is shown: each selected profile adds the
 * component for every kind of scan settings it has, a set removes duplicates, and the result is
 * sorted before display. The serial component is the only one activate() enables.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaSerialComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaTCPComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaUsbComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponentId;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.HiperfaceComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.IOLinkComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ODSeriesComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.SerialLinkComponent;
import de.galrivio.sopas.etlogic.scanwizard.profiles.ScanProfile;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.MultiCheckSelectableList;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;

/**
 * Scan wizard page showing the communication components of the selected scan
 * profiles (e.g. Ethernet, Serial/USB).
 */
public final class FilteredCommComponentPage extends ScanWizardPage {

	@FXML
	private ListView<CommunicationComponent> listCommComponents;
	
	@FXML
	private CheckBox selectAll;

	/**
	 * Holds one component instance per id, created once in the constructor. activate() reuses
	 * these same instances, so their selected and disabled state carries over from one visit of
	 * the page to the next. The two Ethernet ids map to separate objects of the same class, and so
	 * do the two USB ids.
	 */
	private final Map<CommunicationComponentId, CommunicationComponent> m_allCommComponents;

	/**
	 * The list the ListView shows. It is created in bind(), so activate() relies on bind() having
	 * run first.
	 */
	private MultiCheckSelectableList<CommunicationComponent> m_usedCommComponents;

	protected FilteredCommComponentPage(ScanWizardModel model) {
		super(model);

		m_allCommComponents = new HashMap<>();
		m_allCommComponents.put(CommunicationComponentId.COLA_ETHERNET, new ColaTCPComponent());
		m_allCommComponents.put(CommunicationComponentId.COLA2_ETHERNET, new ColaTCPComponent());
		m_allCommComponents.put(CommunicationComponentId.COLA_USB, new ColaUsbComponent());
		m_allCommComponents.put(CommunicationComponentId.COLA2_USB, new ColaUsbComponent());
		m_allCommComponents.put(CommunicationComponentId.COLA_SERIAL, new ColaSerialComponent());
		m_allCommComponents.put(CommunicationComponentId.IO_LINK, new IOLinkComponent());
		m_allCommComponents.put(CommunicationComponentId.HIPERFACE, new HiperfaceComponent());
		m_allCommComponents.put(CommunicationComponentId.SERIAL_LINK, new SerialLinkComponent());
		m_allCommComponents.put(CommunicationComponentId.OD_SERIES, new ODSeriesComponent());

		// all selected and disabled by default; the serial component is enabled when a profile uses it
		for (CommunicationComponent l_cc : m_allCommComponents.values()) {
			l_cc.setSelected(true);
			l_cc.setDisabled(true);
		}
	}

	@Override
	void bind() {
		m_usedCommComponents = new MultiCheckSelectableList<>();
		listCommComponents.setCellFactory(FXUtil.createSelectableCellsFactory(listCommComponents));
		listCommComponents.setItems(m_usedCommComponents);
		
		CommunicationComponent l_serialComponent = m_allCommComponents.get(CommunicationComponentId.COLA_SERIAL);
		// bindBidirectional first copies the model's enableSerialScan value into the component, so
		// after bind() the serial entry's tick follows the model rather than the true set in the
		// constructor. Later changes on either side reach the other.
		l_serialComponent.selectedProperty().bindBidirectional(getModel().enableSerialScanProperty());
	}

	@Override
	protected void
	activate(Wizard.Direction dir) {

		// A set, because several profiles can need the same component. For example, two profiles
		// that both have Cola TCP settings still yield one Ethernet entry, since both lookups
		// return the same map instance.
		Set<CommunicationComponent> l_usedComponents = new HashSet<>();

		for (ScanProfile l_profile : getModel().getScanProfiles()) {
			if (l_profile.isSelected()) {
				ScanProfile.Settings l_settings = l_profile.getSettings();
				// Any of the four network scan kinds (AutoIP, Cola TCP, Cola2 discovery, HTTP)
				// leads to the one COLA_ETHERNET entry, so a profile with several of them adds it
				// only once.
				if (l_settings.getAutoIPScanSettings() != null || l_profile.getSettings().getColaTCPScanSettings() != null ||
						  l_settings.getCola2DiscoveryScanSettings() != null || l_profile.getSettings().getHttpScanSettings() != null) {
					
					l_usedComponents.add(m_allCommComponents.get(CommunicationComponentId.COLA_ETHERNET));
				}
				
				if (l_settings.getColaUsbScanSettings() != null) {
					l_usedComponents.add(m_allCommComponents.get(CommunicationComponentId.COLA_USB));
				}
				if (l_settings.getCola2usbScanSettings() != null) {
					l_usedComponents.add(m_allCommComponents.get(CommunicationComponentId.COLA2_USB));
				}
				
				if (l_settings.getColaSerialScanSettings() != null) {
					CommunicationComponent l_component = m_allCommComponents.get(CommunicationComponentId.COLA_SERIAL);
					// The other entries stay disabled. The serial entry becomes editable once any
					// selected profile has serial settings, and through the binding made in
					// bind(), unticking it clears the model's serial-scan flag.
					l_component.setDisabled(false);
					l_usedComponents.add(l_component);
				}
				
				if (l_settings.getHiperfaceScanSettings() != null) {
					l_usedComponents.add(m_allCommComponents.get(CommunicationComponentId.HIPERFACE));
				}
				if (l_settings.getSeriaLinkScanSettings() != null) {
					l_usedComponents.add(m_allCommComponents.get(CommunicationComponentId.SERIAL_LINK));
				}
				if (l_settings.getOdSeriesScanSettings() != null) {
					l_usedComponents.add(m_allCommComponents.get(CommunicationComponentId.OD_SERIES));
				}
				
				if (l_settings.getIOLinkScanSettings() != null) {
					l_usedComponents.add(m_allCommComponents.get(CommunicationComponentId.IO_LINK));
				}
			}		
		}
		// setAll replaces the whole content, so components needed only by profiles deselected
		// since the last visit disappear. If no profile is selected, the page shows an empty list.
		m_usedCommComponents.setAll(l_usedComponents);
		// Sorting is needed because HashSet iteration order is unspecified. It uses
		// CommunicationComponent's natural ordering and sorts the displayed list in place.
		Collections.sort(m_usedCommComponents);
	}
}
