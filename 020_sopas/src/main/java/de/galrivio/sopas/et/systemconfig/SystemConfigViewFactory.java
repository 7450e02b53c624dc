package de.galrivio.sopas.et.systemconfig;

import de.galrivio.sopas.framework.device.view.IETSystem;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

/**
 * Every call builds a new view with one control per system slot, in the order returned by
 * getSystemSlots.
 */
public class SystemConfigViewFactory implements ISystemConfigViewFactory {

	private final IETSystem m_system;

	/**
	 * SystemConfigViewFactory::DefaultSystemConfigView
	 * <p>
	 * System-Konfigurationsview.
	 * </p>
	 */
	private class DefaultSystemConfigView implements ISystemConfigView {

		private final FlowPane m_contentArea = new FlowPane();
		private final ArrayList<DFXSlotControl> m_slotControls;

		/**
		 * Konstruktor von
		 * SystemConfigViewFactory::DefaultSystemConfigView.
		 * 
		 * @param system
		 *            System, welches ein Steckplatzlayout benötigt
		 */
		public DefaultSystemConfigView(IETSystem system) {
			// Slotview erstellen
			m_slotControls = new ArrayList<>(system.getSystemSlots().size());
			// One slot view for each system slot
			system.getSystemSlots().forEach(slot -> {
				// Add View control
				DFXSlotControl l_slotControl = new DFXSlotControl(slot.getId());
				// Each control gets 8 px below and 10 px to its left inside the flow; top and
				// right stay 0.
				FlowPane.setMargin(l_slotControl, new Insets(0, 0, 8, 10));
				m_slotControls.add(l_slotControl);
			});
			m_contentArea.getChildren().addAll(m_slotControls);
		}

		/**
		 * @return ISystemConfigView::getSlotControls
		 * @see de.galrivio.sopas.et.systemconfig.ISystemConfigView#getSlotControls()
		 */
		@Override
		public List<DFXSlotControl> getSlotControls() {
			// Returns the internal list itself, so callers share it with the view and must not
			// assume a copy.
			return m_slotControls;
		}

		/**
		 * @return ISystemConfigView::getContent
		 * @see de.galrivio.sopas.et.systemconfig.ISystemConfigView#getContent()
		 */
		@Override
		public Node getContent() {
			return m_contentArea;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see de.galrivio.sopas.et.systemconfig.ISystemConfigView#release()
		 */
		@Override
		public void release() {
			// unbinding of view from model
			m_slotControls.forEach(slot -> slot.unbind());
		}

	}

	/**
	 * Konstruktor von SystemConfigViewFactory.
	 * 
	 * @param system
	 */
	public SystemConfigViewFactory(IETSystem system) {
		this.m_system = system;
	}

	/**
	 * @return ISystemConfigViewFactory::newSystemConfigView
	 * @see de.galrivio.sopas.et.systemconfig.ISystemConfigViewFactory#newSystemConfigView()
	 */
	@Override
	public ISystemConfigView newSystemConfigView() {
		return new DefaultSystemConfigView(m_system);
	}

}
