package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.plate.DragExitedHandler;
import de.galrivio.sopas.et.view.plate.IDeviceDragConsumer;
import de.galrivio.sopas.et.view.plate.PlateDragDroppedHandler;
import de.galrivio.sopas.et.view.plate.PlateDragOverHandler;
import de.galrivio.sopas.et.view.plate.PseudoPlate;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectViewSettings;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.tasks.rearranger.RearrangeResultHandler;
import de.galrivio.sopas.etlogic.topology.ITopologyView;
import de.galrivio.sopas.etlogic.view.topology.ConnectionMatcher;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Line;

/**
 * This is custom GUI-component is derived from {@link StackPane} prepared to hold the topology view.
 */
public class TopologyPane extends StackPane implements IDeviceDragConsumer, ITopologyView {

	/**
	 * Horizontal distance between a hub level's line and its leftmost plate.
	 */
	private static final int PLATE_GAP = 6;

	private final PseudoPlate m_pseudoPlate;
	private final TopologyRoot m_roots;
	private final Project m_project;

	public static class DeselectAllDevicesHandler implements EventHandler<MouseEvent> {

		private final Project m_project;
		private TopologyPane m_topologyPane;

		/**
		 * @param project
		 *            whose selection is cleared.
		 * @param topologyPane
		 *            to request the focus for.
		 */
		public DeselectAllDevicesHandler(Project project, TopologyPane topologyPane) {
			super();
			m_project = project;
			m_topologyPane = topologyPane;
		}

		/*
		 * @see javafx.event.EventHandler#handle(javafx.event.Event)
		 */
		@Override
		public void handle(MouseEvent event) {
			m_project.clearSelection();
			m_topologyPane.requestFocus();
		}
	}

	private final Pane m_drawPane;

	/**
	 * @param project
	 *            whose devices are shown.
	 * @param projectViewSettings
	 *            the view settings of the project.
	 */
	public TopologyPane(Project project, ProjectViewSettings projectViewSettings) {
		super();
		m_project = project;
		setId("TopologyView");
		
		m_pseudoPlate = new PseudoPlate();
		// The pseudo plate starts disabled.
		m_pseudoPlate.disable();

		m_roots = new TopologyRoot();

		setFocusTraversable(true);

		ScanResultRepository l_scanResultRepository = AppContext.getBean("ScanResultRepository",
				ScanResultRepository.class);

		IDeviceMatcher l_deviceMatcher = (IDeviceMatcher) AppContext.getBean("DeviceMatcher", DeviceMatcher.class);

		final ConnectionMatcher l_connectionMatcher = new ConnectionMatcher(l_scanResultRepository, l_deviceMatcher);
		// Boxes and plates built by the roots use this setup's matcher and result handler.
		m_roots.setSetup(new TopologyViewSetup(this, l_connectionMatcher, new RearrangeResultHandler(this)));

		// Child order sets paint order: the roots, then the pseudo plate, with the draw pane added
		// last so its lines paint on top.
		getChildren().add(m_roots);
		getChildren().add(m_pseudoPlate);

		// Keeps the roots updated as the project's device list changes.
		project.getDevices().addListener(new TopologyProjectObserver(m_roots, this));

		setOnDragOver(new PlateDragOverHandler(this));
		setOnDragDropped(new PlateDragDroppedHandler(this));
		setOnDragExited(new DragExitedHandler(this));

		// A click reaching the pane clears the project selection and takes focus.
		setOnMouseClicked(new DeselectAllDevicesHandler(project, this));

		m_drawPane = new Pane();
		getChildren().add(m_drawPane);
	}

	/**
	 * @return the pseudoPlate
	 */
	@Override
	public PseudoPlate getPseudoPlate() {
		return m_pseudoPlate;
	}

	/**
	 * @see de.galrivio.sopas.et.view.plate.IDeviceDragConsumer#clearSelection()
	 */
	@Override
	public void clearSelection() {
		m_project.clearSelection();
	}

	private void turnOffPickOnBoundsFor(Node n) {
		n.setPickOnBounds(false);
		if (n instanceof Parent) {
			for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
				turnOffPickOnBoundsFor(c);
			}
		}
	}

	/*
	 * @see de.galrivio.sopas.etlogic.topology.ITopologyView#rebuildTopology()
	 */
	@Override
	public void rebuildTopology() {

		// The whole rebuild runs on the FX thread and waits, reading positions of plates already
		// laid out.
		FXUtil.runLaterAndWait(() -> {
			// Old lines are dropped so each rebuild draws from scratch.
			m_drawPane.getChildren().clear();
			// group the devices into hub levels and draw a line next to every hub level with more than one device

			Map<String, TopologyDeviceBox> l_devices = m_roots.getDevices();

			ArrayList<HubLevel> l_hublevels = new ArrayList<HubLevel>();
			getHubLevels(l_devices, l_hublevels);

			for (HubLevel l_hubLevel : l_hublevels) {
				// if there are only 1 or no devices connected to this hub, continue
				if (l_hubLevel.m_devices.size() < 2) {
					continue;
				}

				// vertical line left of the hub level's plates
				double l_minY = getMinYFor(l_hubLevel) + 100 + 15 + 1;
				double l_maxY = getMaxYFor(l_hubLevel) + 100 + 15;
				double l_x = getMinXFor(l_hubLevel) - PLATE_GAP;
				Line l_line = new Line(l_x, l_minY, l_x, l_maxY);

				l_line.setStyle("-fx-stroke-width: 0.166667em;-fx-stroke: #FE9D38;");

				m_drawPane.getChildren().add(l_line);

			}
			// necessary, because otherwise we cannot get the mouse events in TopologyPane
			// and the click event on the pane will not deselect all devices
			turnOffPickOnBoundsFor(m_drawPane);
		});
	}

	/**
	 * @param hubLevel
	 *            to look at.
	 * @return the smallest x position of the hub level's plates.
	 */
	private double getMinXFor(HubLevel hubLevel) {
		// Called only for levels with two or more boxes.
		double x = Double.MAX_VALUE;
		for (TopologyDeviceBox l_tdb : hubLevel.m_devices) {
			// Positions are relative to this pane, the parent of the draw pane, so lines and
			// plates share coordinates.
			Point2D l_pos = FXUtil.getPositionRelativeToParent(this, l_tdb.getPlate());
			if (l_pos.getX() < x) {
				x = l_pos.getX();
			}
		}
		return x;
	}

	/**
	 * @param hubLevel
	 *            to look at.
	 * @return the smallest y position of the hub level's plates.
	 */
	private double getMinYFor(HubLevel hubLevel) {
		double y = Double.MAX_VALUE;
		for (TopologyDeviceBox l_tdb : hubLevel.m_devices) {
			Point2D l_pos = FXUtil.getPositionRelativeToParent(this, l_tdb.getPlate());
			if (l_pos.getY() < y) {
				y = l_pos.getY();
			}
		}
		return y;
	}

	/**
	 * @param hubLevel
	 *            to look at.
	 * @return the largest y position of the hub level's plates.
	 */
	private double getMaxYFor(HubLevel hubLevel) {
		double y = Double.MIN_VALUE;
		for (TopologyDeviceBox l_tdb : hubLevel.m_devices) {
			Point2D l_pos = FXUtil.getPositionRelativeToParent(this, l_tdb.getPlate());
			if (l_pos.getY() > y) {
				y = l_pos.getY();
			}
		}
		return y;
	}

	/**
	 * @param devices
	 *            the root device boxes.
	 * @param hublevels
	 *            to collect the hub levels of all sub devices in.
	 */
	private void getHubLevels(final Map<String, TopologyDeviceBox> devices, ArrayList<HubLevel> hublevels) {
		// Only sub devices are grouped. The root boxes themselves never enter a hub level.
		Set<String> l_keySet = devices.keySet();
		for (String l_key : l_keySet) {
			TopologyDeviceBox l_box = devices.get(l_key);
			TreeMap<Integer, TopologyDeviceBox> l_subDevices = l_box.getSubDevices().getSubDevices();
			getSubDevices(hublevels, l_subDevices);
		}
	}

	/**
	 * Depth first: each box joins every level it matches, or starts a new level when none match,
	 * then its own sub devices are visited.
	 */
	private void getSubDevices(ArrayList<HubLevel> hublevels, TreeMap<Integer, TopologyDeviceBox> subDevices) {
		Set<Map.Entry<Integer, TopologyDeviceBox>> l_entrySet = subDevices.entrySet();
		for (Map.Entry<Integer, TopologyDeviceBox> l_entry : l_entrySet) {
			TopologyDeviceBox l_box = l_entry.getValue();

			boolean l_match = false;

			for (HubLevel l_hub : hublevels) {
				if (this.matchesHubLevel(l_box, l_hub)) {
					l_hub.add(l_box);
					l_match = true;
				}
			}

			if (!l_match) {
				HubLevel l_hub = new HubLevel();
				l_hub.add(l_box);
				hublevels.add(l_hub);
			}

			getSubDevices(hublevels, l_box.getSubDevices().getSubDevices());
		}
	}

	/**
	 * A box matches when both it and the level's first box hold devices whose hub addresses have
	 * equal length and equal elements except the last, and the connections share a type and
	 * endpoint. Example: [1, 2, 3] and [1, 2, 5] compare only [1, 2].
	 */
	private boolean matchesHubLevel(final TopologyDeviceBox t, HubLevel h) {
		
		if (h == null || h.isEmpty())
			return false;
		if (h.m_devices == null || h.m_devices.size() == 0)
			return false;
		// Boxes without a device never match, so each forms its own level.
		if (h.m_devices.get(0).getDevice() == null || t.getDevice() == null) {
			return false;
		}
		if (h.m_devices.get(0).getDevice().getHubAddress().size() != t.getDevice().getHubAddress().size()) {
			return false;
		}

		// The last element is the position under the hub and is excluded.
		for (int i = 0; i < (h.m_devices.get(0).getDevice().getHubAddress().size() - 1); i++) {
			if (h.m_devices.get(0).getDevice().getHubAddress().get(i) != t.getDevice().getHubAddress().get(i)) {
				return false;
			}

		}

		// check if this device is connected to the same hub as the given hub
		if (h.m_devices.get(0).getDevice().getSettings() instanceof ColaTCPSettings) {
			// this device uses a TCP/IP connection
			ColaTCPSettings l_settings = (ColaTCPSettings) h.m_devices.get(0).getDevice().getSettings();
			if (t.getDevice().getSettings() instanceof ColaTCPSettings) {
				ColaTCPSettings l_otherSettings = (ColaTCPSettings) t.getDevice().getSettings();
				if (l_settings.getIpAddress().equals(l_otherSettings.getIpAddress())) {
					if (l_settings.getPort() == l_otherSettings.getPort()) {
						return true;
					}
				}
			}
		} else if (h.m_devices.get(0).getDevice().getSettings() instanceof ColaUSBSettings) {
			ColaUSBSettings l_settings = (ColaUSBSettings) h.m_devices.get(0).getDevice().getSettings();
			if (t.getDevice().getSettings() instanceof ColaUSBSettings) {
				ColaUSBSettings l_otherSettings = (ColaUSBSettings) t.getDevice().getSettings();
				if (l_settings.getUSBDevicePath().equals(l_otherSettings.getUSBDevicePath())) {
					return true;
				}
			}
		} else if (h.m_devices.get(0).getDevice().getSettings() instanceof ColaSerialSettings) {
			ColaSerialSettings l_settings = (ColaSerialSettings) h.m_devices.get(0).getDevice().getSettings();
			if (t.getDevice().getSettings() instanceof ColaSerialSettings) {
				ColaSerialSettings l_otherSettings = (ColaSerialSettings) t.getDevice().getSettings();
				if (l_settings.getPortName().equals(l_otherSettings.getPortName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Boxes that share one vertical line. The first box is the reference for matching.
	 */
	private static class HubLevel {

		ArrayList<TopologyDeviceBox> m_devices = new ArrayList<TopologyDeviceBox>();

		/**
		 * Constructs a new, empty {@link HubLevel}.
		 */
		HubLevel() {
			super();
		}

		/**
		 * @return true if this hub level has no devices.
		 */
		boolean isEmpty() {
			return m_devices.isEmpty();
		}

		void add(TopologyDeviceBox b) {
			m_devices.add(b);
		}

		/*
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {

			if (this.isEmpty()) {
				return "empty hub";
			}

			StringBuffer sb = new StringBuffer();
			sb.append("----------------------------------------------------------------\n");
			sb.append("Hub : " + m_devices.get(0).getDevice().getIdent().getName());
			sb.append("\n");
			sb.append("----------------------------------------------------------------\n");

			for (TopologyDeviceBox l_box : m_devices) {
				sb.append(l_box.getDevice().getIdent().getName() + " : " + (l_box.localToScene(l_box.getBoundsInLocal())));
				sb.append("\n");
				sb.append(l_box.getDevice().getHubAddress());
				sb.append("\n");
			}

			sb.append("----------------------------------------------------------------\n");
			sb.append("\n");

			return sb.toString();
		}

	}
}
