/*
 * Reads the XML parameter file handed over on a TCI call and turns it into an InvocationInterface
 * made of a GeneralItem, SubsystemItems and DeviceItems. One shared instance holds the result of
 * the last load: load replaces it, and isLoaded and getInvocationInterface read it. All three
 * methods are synchronized on that instance. Elements are matched by name without regard to case
 * and only among direct children, so the nesting shown in the class comment is required.
 */
package de.galrivio.sopas.etlogic.tci;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the temporary parameter file (TPF) of a TCI call into an {@link InvocationInterface}.
 * <p>
 * The file is XML:
 * <pre>
 * &lt;InvocationInterface&gt;
 *   &lt;General ProjectRelatedPath="C:\Projects\Line1"/&gt;
 *   &lt;SubSystem&gt;
 *     &lt;Device Selected="true"&gt;
 *       &lt;Parameter Name="IPAddress" Value="192.168.0.1"/&gt;
 *     &lt;/Device&gt;
 *   &lt;/SubSystem&gt;
 * &lt;/InvocationInterface&gt;
 * </pre>
 * General and ProjectRelatedPath are optional; a device without <code>Selected="true"</code> is
 * not selected.
 */
public final class TPFLoader {
	private static final Logger LOG = Logger.getLogger(TPFLoader.class.getName());

	private static final TPFLoader INSTANCE = new TPFLoader();

	private InvocationInterface m_invocationInterface;

	private TPFLoader() {
	}

	public static TPFLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads the file. Afterwards {@link #isLoaded()} tells whether it could be read; a failed load
	 * drops the result of an earlier one.
	 */
	public synchronized void load(URL url) {
		// Cleared before parsing starts; the field is set again only at the end of the try block,
		// once the whole file has been read.
		m_invocationInterface = null;
		try (InputStream l_in = url.openStream()) {
			DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder l_builder = l_factory.newDocumentBuilder();
			Element l_root = l_builder.parse(l_in).getDocumentElement();

			String l_path = null;
			Element l_general = firstChild(l_root, "General");
			// getAttribute gives an empty string for a missing attribute, so hasAttribute is what
			// keeps the path null when none is given. An attribute written as empty still yields
			// an empty path.
			if (l_general != null && l_general.hasAttribute("ProjectRelatedPath")) {
				l_path = l_general.getAttribute("ProjectRelatedPath");
			}

			ArrayList<SubsystemItem> l_subsystems = new ArrayList<>();
			for (Element l_subsystem : children(l_root, "SubSystem")) {
				ArrayList<DeviceItem> l_devices = new ArrayList<>();
				for (Element l_device : children(l_subsystem, "Device")) {
					HashMap<String, String> l_parameters = new HashMap<>();
					for (Element l_parameter : children(l_device, "Parameter")) {
						// A missing Name or Value becomes an empty string; if two parameters share
						// a name, the later one wins.
						l_parameters.put(l_parameter.getAttribute("Name"), l_parameter.getAttribute("Value"));
					}
					// parseBoolean accepts only true, in any letter case; a missing attribute
					// reads as an empty string and so gives false.
					l_devices.add(new DeviceItem(Boolean.parseBoolean(l_device.getAttribute("Selected")), l_parameters));
				}
				l_subsystems.add(new SubsystemItem(l_devices));
			}
			m_invocationInterface = new InvocationInterface(new GeneralItem(l_path), l_subsystems);
		} catch (Exception e) {
			// Any failure, from opening the URL to malformed XML, is only logged here; the caller
			// has to ask isLoaded.
			LOG.log(Level.SEVERE, "Could not read temporary parameter file " + url, e);
		}
	}

	public synchronized boolean isLoaded() {
		return m_invocationInterface != null;
	}

	/**
	 * @return the content of the last loaded file, null if it could not be loaded
	 */
	public synchronized InvocationInterface getInvocationInterface() {
		return m_invocationInterface;
	}

	/**
	 * Only the first matching child counts; a second General element is ignored.
	 */
	private static Element firstChild(Element parent, String name) {
		ArrayList<Element> l_children = children(parent, name);
		return l_children.isEmpty() ? null : l_children.get(0);
	}

	/**
	 * Collects the element children of parent whose name equals the given one ignoring case, so
	 * subsystem and SUBSYSTEM both match SubSystem. Text, comments and grandchildren are skipped.
	 */
	private static ArrayList<Element> children(Element parent, String name) {
		ArrayList<Element> l_result = new ArrayList<>();
		NodeList l_nodes = parent.getChildNodes();
		for (int i = 0; i < l_nodes.getLength(); i++) {
			Node l_node = l_nodes.item(i);
			if (l_node.getNodeType() == Node.ELEMENT_NODE && name.equalsIgnoreCase(l_node.getNodeName())) {
				l_result.add((Element) l_node);
			}
		}
		return l_result;
	}
}
