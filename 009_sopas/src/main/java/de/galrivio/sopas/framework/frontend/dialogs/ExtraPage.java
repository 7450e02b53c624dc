package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.StringHelper;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.extrapage.ParameterProperty;
import de.galrivio.sopas.framework.frontend.extrapage.PropertyTree;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IPrintable;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This is a page that displays parameters that devices sometimes contribute
 * besides the normal configuration parameters, grouped in a tree by the
 * components of their full names.
 */
public class ExtraPage extends JPanel
		implements IDevicePage, IPrintable {
	
	/**
	 * you can construct an extra page with either mode:
	 *  MODE_EXTRAPAGE -> renders a tree with all extra parameters contributed by the device.
	 *  MODE_PROJECT_EXTRAPAGE -> renders a tree with all extra project parameters contributed by the device.
	 */
	public final static int MODE_EXTRAPAGE = 1;
	public final static int MODE_PROJECT_EXTRAPAGE = 2;

	/**
	 * Fixed at construction. It selects which parameter list is read and which change event
	 * rebuilds the page. Any value other than MODE_EXTRAPAGE or MODE_PROJECT_EXTRAPAGE gives a
	 * tree with only an unlabeled root.
	 */
	private final int m_mode;
	
	/** The device the extra parameters belong to */
	private IDeviceObject m_device;
	/** Arguments to this page */
	private INamedValues m_arguments;
	
	/** page id */
	private DevicePageIdent m_pageIdent = null;
	
	/** use this as argument to getExtraParameters() or getProjectExtraParameters() to 
	 * get only the parameters belonging to the named subdevice. */
	private String m_subDevicePrefix;

	private InnerDeviceListener m_deviceListener;
	private PropertyTree m_propertyTree;
	private JScrollPane m_sp;
	private JLabel m_errorLabel;

	private boolean m_bInitialized;
	
	/**
	 * Listen for parameter changes.
	 */
	class InnerDeviceListener extends DeviceListenerAdapter {
		
		/**
		 * Fired when device contributed extra parameters are changed.
		 */
		public void extraPageChanged(Object src) {
			// The listener receives both kinds of change event, and only the one matching this
			// page's mode triggers a rebuild.
			if (m_mode == MODE_EXTRAPAGE) {
				createOrRecreate();
			}
		}
		
		/**
		 * Fired when device contributed extra project parameters are changed.
		 */
		public void projectExtraPageChanged(Object src) {
			if (m_mode == MODE_PROJECT_EXTRAPAGE) {
				createOrRecreate();
			}
		}
	}
	

	/**
	 * For explanations of mode and subDevicePrefix see above.
	 */
	public ExtraPage(IDeviceObject device, String subDevicePrefix, int mode) {
		m_mode = mode;
		// The device is stored before the listener is registered, because any change event
		// rebuilds the page from m_device.
		this.setDevice(device);
		m_subDevicePrefix = subDevicePrefix;
		m_deviceListener = new InnerDeviceListener();
		
		// The listener stays registered until terminate() removes it.
		device.addDeviceListener(m_deviceListener);
		
		/** remove the default drop handler */
		setDropTarget(null);
	}

	/**
	 * Set the device.
	 */
	public void setDevice(IDeviceObject deviceObject) {
		m_device = deviceObject;
	}

	/**
	 * Builds the page.
	 */
	public void initialize() {
		createOrRecreate();
		m_bInitialized = true;
	}

	public boolean isInitialized() {
		return m_bInitialized;
	}

	/**
	 * (Re)Create GUI for the page
	 */
	public void createOrRecreate() {
		// Clearing first makes a rebuild replace the previous tree, scroll pane and error label
		// instead of adding more beside them.
		this.removeAll();
		setLayout(new BorderLayout());
		
		/* label for error messages */
		m_errorLabel = new JLabel();
		m_errorLabel.setForeground(new Color(220, 10, 32));
		add(m_errorLabel, BorderLayout.SOUTH);
		
		String rootLabel = null;
		List params = null;
		switch (m_mode) {
		case MODE_EXTRAPAGE:
			params = m_device.getExtraParameters(m_subDevicePrefix);
			rootLabel = Resources.getMessage("EXTRAPAGE_ROOT", m_device.getInstanceName());
			break;
		case MODE_PROJECT_EXTRAPAGE:
			params = m_device.getProjectExtraParameters(m_subDevicePrefix);
			rootLabel = Resources.getMessage("PROJECTEXTRAPAGE_ROOT", m_device.getInstanceName());
			break;
		default:
			m_errorLabel.setText(Resources.getText("")); 
			// With an unknown mode no parameters are read.
			params = Collections.EMPTY_LIST;
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootLabel);
		Map<String, Object> rootMap = new LinkedHashMap<String, Object>();
		// iterate over all parameters we got and check if they are visible for the current user level
		int paramIndex = 0;
		// The user level is read once per rebuild. A parameter is shown only if this level is
		// valid for both its visibility level and its access level. A later change of level shows
		// up only after the next rebuild.
		UserLevel currentUserLevel = m_device.getAuthenticator().getCurrentUserLevel();
		for (Iterator iter=params.iterator();iter.hasNext();) {
			IDeviceParameter param = (IDeviceParameter)iter.next();
			if (
				!currentUserLevel.isValidFor(param.getVisibilityUserLevel()) ||
				!currentUserLevel.isValidFor(param.getUserLevel())) {
				continue;
			}
			Map<String, Object> nodesMap = rootMap;
			// The full name is split on dots. For example, "a.b.c" is stored in map "a", then in
			// map "b", under the key "@paramN". The last token is not used as a key. The full name
			// needs at least one non-dot character, or nextToken throws NoSuchElementException.
			StringTokenizer path = new StringTokenizer(param.getFullName(), ".");
			String token;
			for (;;) {
				token = path.nextToken();
				if (!path.hasMoreTokens()) {
					/** end of path, insert the parameter itself */
					nodesMap.put(new StringBuilder("@param").append(paramIndex++).toString(), param);
					break;
				}
				// LinkedHashMap keeps insertion order, so groups and parameters appear in the
				// order they are first met in the list.
				Object pathComponent = nodesMap.get(token);
				if (pathComponent == null) {
					/** component of the path not known (unknown hierarchy level) -> create one */
					pathComponent = new LinkedHashMap<String, Object>();
				}
				// Putting an existing key again does not move it in a LinkedHashMap, so the
				// first-seen order holds.
				nodesMap.put(token, pathComponent);
				nodesMap = (Map<String, Object>)pathComponent;
			}
		}

		/** build tree from map */
		buildTreeFromMap(rootMap, root);
		m_propertyTree = new PropertyTree(root);
		m_propertyTree.setDropTarget(null);
		
		/** expand tree (not deeper than 3 levels) */
		for (int i = 0; i < m_propertyTree.getRowCount(); i++)
		{
		    TreePath treePath = m_propertyTree.getPathForRow(i);
		    // getRowCount grows as paths expand, so newly shown rows are visited in the same loop.
		    // A path count below 4 expands the root and two group levels. For example, root is 1,
		    // "a" is 2 and "a.b" is 3, so the children of "a.b" show but are not expanded.
		    if (treePath.getPathCount() < 4)
		    {
		    	m_propertyTree.expandPath(treePath);
		    }
		}

		m_sp = new JScrollPane(m_propertyTree);
		add(m_sp, BorderLayout.CENTER);
		// A page that is already shown lays out and paints the new children only when asked to.
		revalidate();
		repaint();
	}
	
	/**
	 * Construct the tree nodes recursively.
	 */
	private void buildTreeFromMap(Map<String, Object> rootMap, DefaultMutableTreeNode node) {
		// Entries keyed "@param..." become parameter leaves. Every other entry becomes a group
		// node named by its token and is filled recursively.
		for (Iterator iter=rootMap.entrySet().iterator();iter.hasNext();) {
			Map.Entry entry = (Map.Entry)iter.next();
			String key = (String)entry.getKey();
			if (key.startsWith("@param")) {
				IDeviceParameter param = (IDeviceParameter)entry.getValue();
				// Each property gets the error label created by this rebuild.
				node.add(new DefaultMutableTreeNode(new ParameterProperty(m_device, param, m_errorLabel)));
				continue;
			}
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(key);
			node.add(newNode);
			buildTreeFromMap((Map)entry.getValue(), newNode);
		}
	}

	/**
	 * Free all allocated Resources.
	 *
	 */
	public void terminate() {
		// Only unregisters the listener and clears the flag. The tree stays in place.
		m_device.removeDeviceListener(m_deviceListener);
		m_bInitialized = false;
	}

    public void setArguments(INamedValues param) {
		m_arguments = param;
	}

	public INamedValues getArguments() {
		return m_arguments;
	}

	public INamedValues getResults() {
		// no results
		return null;
	}
	
	/**
	 * Sets the pageIdent, the unique identification of this page type.
	 *
	 * @param ident The DevicePageIdent
	 */
	public void setIdent(DevicePageIdent ident) {
		m_pageIdent = ident;
	}

	/**
	 * Gets the pageIdent, the unique identification of this page type.
	 *
	 * @return The DevicePageIdent
	 */
	public DevicePageIdent getIdent() {
		return m_pageIdent;
	}

	/**
	 * Pages are compared by ident. A page without an ident is never equal to any page, not even
	 * itself.
	 */
	public boolean equals(IDevicePage devicePage) {
		if (getIdent() != null) {
			return getIdent().equals(devicePage.getIdent());
		} else {
			return false;
		}
	}

	/**
	 * (Re)create XML from the tree.
	 */
	private int getParameterXMLFromTree(StringBuffer xmlBuffer) {
		// Needs a tree built by createOrRecreate() first.
		TreeModel model = m_propertyTree.getModel();
		return getParameterXMLFromTreeRek(xmlBuffer, model, (DefaultMutableTreeNode)model.getRoot());
	}

	/**
	 * (Re)create XML from the tree (recursively).
	 * @return number of parameters processed
	 */
	private int getParameterXMLFromTreeRek(StringBuffer xmlBuffer, TreeModel model, DefaultMutableTreeNode node) {
		int numParams = 0;
		Object userObject = node.getUserObject();
		if (userObject instanceof ParameterProperty) {
			xmlBuffer.append("<PrintCell>");
			ParameterProperty prop = (ParameterProperty)userObject;
			xmlBuffer.append("<Label>");
			xmlBuffer.append(StringHelper.escapeXML(prop.getName()));
			xmlBuffer.append("</Label>");
			xmlBuffer.append("<Value>");
			xmlBuffer.append(prop.getValue());
			xmlBuffer.append("</Value>");
			xmlBuffer.append("</PrintCell>");
			// Only parameter leaves are counted. The root and group nodes hold plain strings.
			numParams++;
		}
		for (int i=0;i<model.getChildCount(node);i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)model.getChild(node, i);
			numParams += getParameterXMLFromTreeRek(xmlBuffer, model, child);
		}
		return numParams;
	}

	/**
	 * The current extra paramters declared by the device as an XML 
	 * description. */
	public String getXML() {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append("<Page>");
		xmlBuffer.append("<Header>").append("<Caption>");
		xmlBuffer.append("ExtraPage");
		xmlBuffer.append("</Caption>").append("</Header>");
		xmlBuffer.append("<Group>");
		xmlBuffer.append("<EditElementContrib>");

		// With no parameters the whole page yields "" instead of an empty group, and the partly
		// filled buffer is dropped.
		if (getParameterXMLFromTree(xmlBuffer) == 0) {
			return "";
		}

		xmlBuffer.append("</EditElementContrib>");
		xmlBuffer.append("</Group>");
		xmlBuffer.append("</Page>");
		return xmlBuffer.toString();
	}

	/**
	 * m_sp exists only after createOrRecreate() has run.
	 */
	public Point getScrollPos() {
		return new Point(
				m_sp.getHorizontalScrollBar().getValue(),
				m_sp.getVerticalScrollBar().getValue()
				);
	}

	public void setScrollPos(Point p) {
		m_sp.getHorizontalScrollBar().setValue(p.x);
		m_sp.getVerticalScrollBar().setValue(p.y);
		
	}

	public void ensureComponentIsVisible(Component component) {
	}

	public void setEnvironment() {
	}

	public Dimension getDimension() {
		// no dimension
		return null;
	}

	public void setParentView(IViewElement parentView) {
	}

	public IViewElement getParentView() {
		// no parents
		return null;
	}

	public void setName(String name) {
	}

	public String getName() {
		return null;
	}

	public void setLabel(String label) {
		// no label
	}

	public String getLabel() {
		return null;
	}

	public String getCurrentHelpID() {
		// no help
		return null;
	}

	public Component getComponent(String componentName) {
		return null;
	}


}
