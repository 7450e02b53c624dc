/*
 * Walks a Swing tree model looking for the node of one device and turns that device's page
 * hierarchy into an XML string. When the visitor reaches the matching DeviceNode, it first builds
 * a complete tree of immutable info objects. That tree has tree nodes, device pages, edit groups
 * or control containers, edit elements or controls, and device parameters. Once the tree is built,
 * writeTo methods are chained to serialize it as nested Device, TreeNode, DevicePage, EditGroup,
 * EditElement and Parameter elements. Branches that reach no known parameter are pruned by
 * returning null, and sibling names are made unique with numeric suffixes.
 */
package de.galrivio.sopas.framework.frontend.treeview.visitor;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.DAControlWrapper;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.resources.ResourcePack;
import de.galrivio.sopas.framework.common.resources.ResourcePackFactory;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.common.xml.XmlSerializerStrategy;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.controlcontainer.ControlContainer;
import de.galrivio.sopas.framework.frontend.devicepage.DeviceGroup;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.dynamic.GroupFoldingPage;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.IEditElement;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractDeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ConditionsNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.PageNode;
import de.galrivio.sopas.framework.frontend.treeview.render.TreeNodeLocalizer;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreeModel;

import org.xmlpull.v1.XmlSerializer;

/**
 * Visitor that stores the serialized XML for the first DeviceNode of the configured device it
 * meets; getXML is meaningful only after the traversal has reached that node.
 */
public class GetCompareXMLVisitor implements ITreeNodeVisitor
{
    /**
     * Shared, stateless use: supplies display names for tree nodes, which serve both as labels and
     * as the base of unique names.
     */
    protected static final TreeNodeLocalizer TNL = new TreeNodeLocalizer();
    
    /**
     * Passed down into UseDevicePageStrategy so page nodes can be turned into live device pages.
     */
    private final ITreeController m_controller;
    /**
     * Compared by reference, not equals, against each node's device to decide which subtree
     * belongs to this export.
     */
    private final IDeviceObject m_device;
    /**
     * Stays null until a matching DeviceNode has been serialized.
     */
    private String m_result;
    
    /**
     * Runs once at class load, so the TreeXMLBuilder.* texts used by the info classes can be
     * looked up before any instance builds XML.
     */
    static
    {
        String l_resourceName = "de/galrivio/sopas/framework/frontend/services/common/devicecompare/TreeXMLBuilder";
        ResourcePack l_pack = ResourcePackFactory.buildTextResourcePack(l_resourceName);
        Resources.registerResourcePack(l_pack);
    }
    
    
    /**
     * Neither argument is checked; device is dereferenced only when a matching DeviceNode is
     * found.
     */
    public GetCompareXMLVisitor(ITreeController controller, IDeviceObject device)
    {
        m_controller = controller;
        m_device = device;
    }
    
    /**
     * Returns null if the traversal never reached a DeviceNode whose device is the configured one.
     */
    public String getXML()
    {
        return m_result;
    }
    
    /**
     * Return codes: 0 keeps descending, 1 skips a foreign device's subtree, 2 stops once the XML
     * is stored; nodes that are not AbstractDeviceNode are passed through with 0.
     */
    @Override
    public int visit(TreeModel model, Object node)
    {
        if (node instanceof AbstractDeviceNode)
        {
            AbstractDeviceNode l_deviceNode = (AbstractDeviceNode)node;
            
            // nodes of other devices: skip the subtree
            if (l_deviceNode.getDevice() != m_device)
                return 1;
            
            // Other AbstractDeviceNode kinds of the same device fall through to 0, so traversal
            // continues until it reaches the DeviceNode.
            if (l_deviceNode instanceof DeviceNode)
            {
                // The whole info tree is collected here, before serialization starts; the local is
                // final so the anonymous serializer can capture it.
                final DeviceNodeInfo l_deviceNodeInfo = DeviceNodeInfo.getDeviceNodeInfo(model, m_device, m_controller, (DeviceNode)l_deviceNode);
                    // addContent supplies the document body: the single Device element with
                    // everything beneath it.
                    XmlSerializerStrategy l_serializer = new XmlSerializerStrategy()
                    {
                        @Override
                        protected void addContent(XmlSerializer out) throws IOException
                        {
                            l_deviceNodeInfo.writeTo(out);
                        }
                    };
                m_result = l_serializer.serializeToString();
                // result found: terminate the traversal
                return 2;
            }
        }
        
        return 0;
    }
    
    /**
     * Common base for a tree node export: an optional page description for the node itself plus
     * the exported child nodes, in tree order.
     */
    private static abstract class PageNodeInfoBase
    {
        protected final String m_name;
        protected final String m_label;

        /**
         * May be null when the node's page has no edit groups that reach a parameter.
         */
        protected final DevicePageInfo m_devicePageInfo;
        /**
         * Never null; empty when no child produced content.
         */
        protected final PageNodeInfo[] m_pageNodeInfos;
        
        /**
         * Recursive with PageNodeInfo.getPageNodeInfo, so the depth of recursion follows the depth
         * of the tree under root.
         */
        protected static List<PageNodeInfo> getPageNodeInfos(TreeModel model, PageNode root, ITreeController treeController)
        {
            Set<String> l_usedNames = new HashSet<String>();
            List<PageNodeInfo> l_pageNodeInfos = new ArrayList<PageNodeInfo>();
            
            int l_childCount = model.getChildCount(root);
            for (int i = 0; i < l_childCount; i++)
            {
                // Every child of a page node must be a PageNode; the cast throws
                // ClassCastException otherwise.
                PageNode l_child = (PageNode) model.getChild(root, i);
                // Conditions nodes are left out of the export and also take no name from the
                // uniqueness set.
                if (l_child instanceof ConditionsNode)
                    continue;
                String l_nodeName = TNL.getNodeName(l_child);
                String l_alias = l_nodeName;
                // Example: three children all named "Status" get "Status", "Status0" and
                // "Status1"; the counter restarts for each child.
                int l_suffix = 0;
                while (l_usedNames.contains(l_alias))
                {
                    l_alias = l_nodeName + l_suffix++;
                }
                // The alias is reserved even if the child turns out empty below, so the suffixes
                // depend on tree position, not on which siblings are emitted.
                l_usedNames.add(l_alias);
                PageNodeInfo l_pageNodeInfo = PageNodeInfo.getPageNodeInfo(model, l_child, l_alias, treeController, root.getDevice());
                // Children with neither page content nor non-empty descendants come back null and
                // are dropped here.
                if (l_pageNodeInfo != null)
                {
                    l_pageNodeInfos.add(l_pageNodeInfo);
                }
            }
            
            return l_pageNodeInfos;
        }
        
        /**
         * Returns null when the page exists but has no exportable groups; any exception while
         * opening or reading the page becomes a placeholder instead.
         */
        protected static DevicePageInfo getDevicePageInfo(PageNode root, ITreeController treeController)
        {
            try
            {
                DevicePageInfo l_devicePageInfo = (DevicePageInfo) new UseDevicePageStrategy(treeController) 
                {
                    @Override
                    protected Object usePage(IDevicePageContext devicePageContext, IDevicePage page, boolean doTerminate)
                    {
                        // Gets the page together with its context, so the parameters are resolved
                        // against the context's device.
                        return DevicePageInfo.getDevicePageInfo(page, devicePageContext.getDevice());
                    }
                }.useDevicePage(root);
                return l_devicePageInfo;
            }
            catch (Exception e)
            {
                // The placeholder is non-null, so a node whose page failed is still kept and
                // written as a DevicePage with an empty name, this error text, and no groups.
                String l_errorLabel = Resources.getText("TreeXMLBuilder.ERROR_CREATING_DEVICEPAGE");
                return new DevicePageInfo("", l_errorLabel, null);
            }
        }
        
        private PageNodeInfoBase(String name, String label, DevicePageInfo devicePageInfo, PageNodeInfo[] pageNodeInfos)
        {
            m_name = name;
            m_label = label;
            m_devicePageInfo = devicePageInfo;
            m_pageNodeInfos = pageNodeInfos;
        }
    }
    
    /**
     * Export of the device root itself; unlike page nodes, it is never pruned, so the XML always
     * has a Device element.
     */
    private static class DeviceNodeInfo extends PageNodeInfoBase
    {
        /**
         * Written as the uid attribute, taken from the device UID's string form.
         */
        private final String m_uid;
        
        /**
         * The root's own page and its child nodes are read from the same DeviceNode; device is the
         * visitor's device, so name, label and uid come from it rather than from the node.
         */
        public static DeviceNodeInfo getDeviceNodeInfo(TreeModel model, IDeviceObject device, ITreeController treeController, DeviceNode root)
        {
            String l_name = device.getDeviceName();
            String l_label = DeviceUtils.getNameAndLabel(device);
            String l_uid = device.getUID().toString();
            
            DevicePageInfo l_devicePageInfo = getDevicePageInfo(root, treeController);
            List<PageNodeInfo> l_pageNodeInfos = getPageNodeInfos(model, root, treeController);
            
            // Empty device: still returns an info object, with no page and an empty child array,
            // so the caller always gets XML.
            if ((l_devicePageInfo == null) && (l_pageNodeInfos.size() <= 0))
                return new DeviceNodeInfo(l_name, l_label, l_uid, null, new PageNodeInfo[0]);
            
            PageNodeInfo[] l_pageNodeInfoArray = l_pageNodeInfos.toArray(new PageNodeInfo[0]);
            return new DeviceNodeInfo(l_name, l_label, l_uid, l_devicePageInfo, l_pageNodeInfoArray);
        }
        
        private DeviceNodeInfo(String name, String label, String uid, DevicePageInfo devicePageInfo, PageNodeInfo[] pageNodeInfos)
        {
            super(name, label, devicePageInfo, pageNodeInfos);
            
            m_uid = uid;
        }
        
        /**
         * Writes the page description before the child TreeNode elements, so a reader sees the
         * node's own parameters first.
         */
        public void writeTo(XmlSerializer out) throws IOException
        {
            out.startTag(null, "Device");
            out.attribute(null, "name", m_name);
            out.attribute(null, "label", m_label);
            out.attribute(null, "uid", m_uid);
            
            if (m_devicePageInfo != null)
            {
                m_devicePageInfo.writeTo(out);
            }
            for (int i = 0; i < m_pageNodeInfos.length; i++)
            {
                m_pageNodeInfos[i].writeTo(out);
            }
            
            out.endTag(null, "Device");
        }
    }
    
    /**
     * Export of a non-root page node; the element name carries the unique alias and the label
     * carries the plain display name.
     */
    static class PageNodeInfo extends PageNodeInfoBase
    {
        public static PageNodeInfo getPageNodeInfo(TreeModel model, PageNode root, String uniqueName, ITreeController treeController, IDeviceObject device)
        {
            String l_name = uniqueName;
            // Label is the unsuffixed node name, so duplicates differ only in their name
            // attribute.
            String l_label = TNL.getNodeName(root);
            
            DevicePageInfo l_devicePageInfo = getDevicePageInfo(root, treeController);
            List<PageNodeInfo> l_pageNodeInfos = getPageNodeInfos(model, root, treeController);
            
            // Returning null prunes the whole branch in getPageNodeInfos of the parent.
            if ((l_devicePageInfo == null) && (l_pageNodeInfos.size() <= 0))
                return null;
            
            PageNodeInfo[] l_pageNodeInfoArray = l_pageNodeInfos.toArray(new PageNodeInfo[0]);
            return new PageNodeInfo(l_name, l_label, l_devicePageInfo, l_pageNodeInfoArray);
        }
        
        private PageNodeInfo(String name, String label, DevicePageInfo devicePageInfo, PageNodeInfo[] pageNodeInfos)
        {
            super(name, label, devicePageInfo, pageNodeInfos);
        }
        
        /**
         * Same layout as the Device element but tagged TreeNode and without a uid.
         */
        public void writeTo(XmlSerializer out) throws IllegalArgumentException, IllegalStateException, IOException
        {
            out.startTag(null, "TreeNode");
            out.attribute(null, "name", m_name);
            out.attribute(null, "label", m_label);
            
            if (m_devicePageInfo != null)
            {
                m_devicePageInfo.writeTo(out);
            }
            for (int i = 0; i < m_pageNodeInfos.length; i++)
            {
                m_pageNodeInfos[i].writeTo(out);
            }
            
            out.endTag(null, "TreeNode");
        }
    }
    
    /**
     * Exported description of one device page: its caption and the groups that reach at least one
     * parameter.
     */
    static class DevicePageInfo
    {
        private final String m_name;
        private final String m_label;
        private final EditGroupInfo[] m_editGroupInfos;
        
        /**
         * Builds a description from a live page; returns null when no group yields content, which
         * the callers treat as no page.
         */
        public static DevicePageInfo getDevicePageInfo(IDevicePage page, IDeviceObject device)
        {
            String l_label = page.getName();
            // Name is the page name followed by the localized page suffix, while the label below
            // becomes the caption for known page types.
            String l_name = l_label + " " + Resources.getText("TreeXMLBuilder.PageLabel");
            
            ArrayList<EditGroupInfo> l_editGroupInfos = new ArrayList<EditGroupInfo>();
            
            // The two instanceof checks are independent; each keeps its own name set, so names are
            // unique only within the groups from that branch.
            if (page instanceof DevicePage)
            {
                l_label = ((DevicePage)page).getCaption();
                
                DeviceGroup[] l_editGroups = ((DevicePage)page).getEditGroups();
                
                Set<String> l_usedNames = new HashSet<String>();
                
                for (int i = 0; i < l_editGroups.length; i++)
                {
                    DeviceGroup l_group = l_editGroups[i];
                    
                    // Hidden groups are skipped before naming, so they take no suffix.
                    if (!l_group.isVisible())
                        continue;
                    
                    // Same suffix scheme as for tree nodes: a second group labeled "Limits"
                    // becomes "Limits0".
                    String l_tmpName = l_group.getLabel();
                    int l_suffix = 0;
                    while (l_usedNames.contains(l_tmpName))
                    {
                        l_tmpName = l_group.getLabel() + l_suffix++;
                    }
                    l_usedNames.add(l_tmpName);
                    
                    // Groups whose elements reach no parameter come back null and are not added.
                    EditGroupInfo l_editGroupInfo = EditGroupInfo.getEditGroupInfo(l_group, l_tmpName, device);
                    if (l_editGroupInfo != null)
                    {
                        l_editGroupInfos.add(l_editGroupInfo);
                    }
                }
            }
            
            if (page instanceof GroupFoldingPage)
            {
                l_label = ((GroupFoldingPage)page).getCaption();
                
                // Only visible containers are returned here, so no separate visibility check
                // follows.
                ControlContainer[] l_controlContainers = ((GroupFoldingPage)page).getVisibleControlContainers();
                
                Set<String> l_usedNames = new HashSet<String>();
                
                for (int i = 0; i < l_controlContainers.length; i++)
                {
                    ControlContainer l_container = l_controlContainers[i];
                    
                    String l_tmpName = l_container.getCaption();
                    int l_suffix = 0;
                    while (l_usedNames.contains(l_tmpName))
                    {
                        l_tmpName = l_container.getCaption() + l_suffix++;
                    }
                    l_usedNames.add(l_tmpName);
                    
                    // A ControlContainerInfo is an EditGroupInfo, so both page kinds share one
                    // list and one output element.
                    EditGroupInfo l_editGroupInfo = ControlContainerInfo.getControlContainerInfo(l_container, l_tmpName, device);
                    if (l_editGroupInfo != null)
                    {
                        l_editGroupInfos.add(l_editGroupInfo);
                    }
                }
            }
          
            
            
            // Empty pages give null rather than an element with no groups.
            if (l_editGroupInfos.size() > 0)
            {
                EditGroupInfo[] l_editGroupInfoArray = l_editGroupInfos.toArray(new EditGroupInfo[0]);
                return new DevicePageInfo(l_name, l_label, l_editGroupInfoArray);
            }
                        
            return null;            
        }
        
        private DevicePageInfo(String name, String label, EditGroupInfo[] editGroupInfos)
        {
            m_name = name;
            m_label = label;
            m_editGroupInfos = editGroupInfos;
        }
        
        /**
         * The null check covers the placeholder built by getDevicePageInfo after an exception;
         * normally built instances always hold at least one group.
         */
        public void writeTo(XmlSerializer out) throws IOException
        {
            out.startTag(null, "DevicePage");
            out.attribute(null, "name", m_name);
            out.attribute(null, "label", m_label);
            
            if (m_editGroupInfos != null)
            {
                for (int i = 0; i < m_editGroupInfos.length; i++)
                {
                    m_editGroupInfos[i].writeTo(out);
                }
            }
            
            out.endTag(null, "DevicePage");
        }
    }
    
    /**
     * Exported edit group; built only with a non-empty element array, because the factory returns
     * null otherwise.
     */
    static class EditGroupInfo
    {
        private final String m_name;
        private final String m_label;
        private final EditElementInfo[] m_editElementInfos;
        
        /**
         * name is the unique name chosen by the page; the label is built here from the group's own
         * label.
         */
        public static EditGroupInfo getEditGroupInfo(DeviceGroup group, String name, IDeviceObject device)
        {
            IEditElement[] l_editElements = group.getEditElements();
            
            ArrayList<EditElementInfo> l_editElementInfos = new ArrayList<EditElementInfo>();
            Set<String> l_usedNames = new HashSet<String>();
            
            for (int i = 0; i < l_editElements.length; i++)
            {
                // Each edit element must also be a java.awt.Component; the cast throws
                // ClassCastException otherwise. Hidden elements are skipped before naming.
                if (!((Component)l_editElements[i]).isVisible())
                    continue;
                IEditElement l_editElement = l_editElements[i];
                
                // Unique within this group only; for example, two elements labeled "Gain" become
                // "Gain" and "Gain0".
                String l_tmpName = l_editElement.getLabel();
                int l_suffix = 0;
                while (l_usedNames.contains(l_tmpName))
                {
                    l_tmpName = l_editElement.getLabel() + l_suffix++;
                }
                l_usedNames.add(l_tmpName);
                
                EditElementInfo l_editElementInfo = EditElementInfo.getEditElementInfo(device, l_editElement, l_tmpName);
                if (l_editElementInfo != null)
                {
                    l_editElementInfos.add(l_editElementInfo);
                }
            }
            
            // A group is kept only if at least one element resolves to a known device parameter.
            if (l_editElementInfos.size() > 0)
            {
                String l_label = group.getLabel() + " " + Resources.getText("TreeXMLBuilder.GroupLabel");
                EditElementInfo[] l_editElementInfoArray = l_editElementInfos.toArray(new EditElementInfo[0]);
                return new EditGroupInfo(name, l_label, l_editElementInfoArray);
            }
                        
            return null;
        }
        
        private EditGroupInfo(String name, String label, EditElementInfo[] editElementInfos)
        {
            m_name = name;
            m_label = label;
            m_editElementInfos = editElementInfos;
        }
        
        /**
         * Expects m_editElementInfos to be non-null, which holds for every instance the factory
         * creates.
         */
        public void writeTo(XmlSerializer out) throws IOException
        {
            out.startTag(null, "EditGroup");
            out.attribute(null, "name", m_name);
            out.attribute(null, "label", m_label);
            
            for (int i = 0; i < m_editElementInfos.length; i++)
            {
                m_editElementInfos[i].writeTo(out);
            }
            
            out.endTag(null, "EditGroup");
        }
    }
    
    /**
     * Container-based group: written with the same EditGroup tag, but its children are controls,
     * not edit elements.
     */
    private static class ControlContainerInfo extends EditGroupInfo
    {
        /**
         * These fields hide the superclass fields of the same names; the superclass gets a null
         * element array, so the overriding writeTo must keep using these.
         */
        private final String m_name;
        private final String m_label;
        private final DAControlInfo[] m_daControlInfos;

        public static ControlContainerInfo getControlContainerInfo(ControlContainer container, String name, IDeviceObject device)
        {
            // Only visible controls are returned, so there is no visibility filter here.
            DAControl[] l_controls = container.getVisibleControls();
            
            List<DAControlInfo> l_daControlInfos = new ArrayList<DAControlInfo>();
            Set<String> l_usedNames = new HashSet<String>();
            
            for (int i = 0; i < l_controls.length; i++)
            {
                DAControl l_control = l_controls[i];
                
                // Controls are named by their control name, with the same numeric suffix scheme as
                // groups.
                String l_tmpName = l_control.getName();
                int l_suffix = 0;
                while (l_usedNames.contains(l_tmpName))
                {
                    l_tmpName = l_control.getName() + l_suffix++;
                }
                l_usedNames.add(l_tmpName);
                
                DAControlInfo l_daControlInfo = DAControlInfo.getDAControlInfo(device, l_control, l_tmpName);
                if (l_daControlInfo != null)
                {
                    l_daControlInfos.add(l_daControlInfo);
                }
            }
            
            // The label uses the container caption plus the same localized group suffix as
            // EditGroupInfo.
            if (l_daControlInfos.size() > 0)
            {
                String l_label = container.getCaption() + " " + Resources.getText("TreeXMLBuilder.GroupLabel");
                DAControlInfo[] l_daControlInfoArray = l_daControlInfos.toArray(new DAControlInfo[0]);
                return new ControlContainerInfo(name, l_label, l_daControlInfoArray);
            }
                        
            return null;
        }
        
        private ControlContainerInfo(String name, String label, DAControlInfo[] daControlInfos)
        {
            // Passing null for the element array is what the inherited writeTo would iterate, so
            // removing the override below would throw NullPointerException.
            super(name, label, null);
            m_name = name;
            m_label = label;
            m_daControlInfos = daControlInfos;
        }
        
        @Override
        public void writeTo(XmlSerializer out) throws IOException
        {
            out.startTag(null, "EditGroup");
            out.attribute(null, "name", m_name);
            out.attribute(null, "label", m_label);
            
            for (int i = 0; i < m_daControlInfos.length; i++)
            {
                m_daControlInfos[i].writeTo(out);
            }
            
            out.endTag(null, "EditGroup");
        }
    }
    
    /**
     * Exported control, written as an EditElement element whose parameters come from the control's
     * related variables.
     */
    private static class DAControlInfo
    {
        private final String m_name;
        private final String m_label;
        private final ParameterInfo[] m_parameterInfos;
        
        /**
         * Maps each related variable name to a device parameter; names the device does not know
         * are dropped, and duplicates are not merged.
         */
        public static DAControlInfo getDAControlInfo(IDeviceObject device, DAControl control, String name)
        {
            List<ParameterInfo> l_paramInfos = new ArrayList<ParameterInfo>();
            ParameterInfo l_parameterInfo;
            String[] l_paramNames;
            
            List<String> l_result = new ArrayList<String>();
            // Only the variable names are kept; the variables themselves are looked up again on
            // the device by name.
            Collection<IDAVariable> l_relatedVariables = control.getRelatedVariables();
            Iterator<IDAVariable> i = l_relatedVariables.iterator();
            while (i.hasNext())
            {
                IDAVariable l_variable = i.next();
                l_result.add(l_variable.getName());
            }
            l_paramNames = l_result.toArray(new String[0]);
            if (l_paramNames != null)
            {
                for (int j = 0; j < l_paramNames.length; j++)
                {
                    if (l_paramNames[j] != null)
                    {
                        // A null result means the device has no parameter by that name.
                        l_parameterInfo = ParameterInfo.getParameterInfo(device, l_paramNames[j]);
                        if (l_parameterInfo != null)
                        {
                            l_paramInfos.add(l_parameterInfo);
                        }
                    }
                }
            }
            
            // Controls without any resolved parameter return null and are left out of their
            // container.
            if (l_paramInfos.size() > 0)
            {
                String l_label = control.getName() + " " + Resources.getText("TreeXMLBuilder.EditElementLabel");
                ParameterInfo[] l_toArray = l_paramInfos.toArray(new ParameterInfo[0]);
                return new DAControlInfo(name, l_label, l_toArray);
            }
            
            return null;
        }
        
        private DAControlInfo(String name, String label, ParameterInfo[] parameterInfos)
        {
            m_name = name;
            m_label = label;
            m_parameterInfos = parameterInfos;
        }
        
        public void writeTo(XmlSerializer out) throws IOException
        {
            // Guard for empty parameter lists, which writes nothing at all instead of an empty
            // element.
            if (m_parameterInfos == null || m_parameterInfos.length <= 0)
                return;
            
            out.startTag(null, "EditElement");
            out.attribute(null, "name", m_name);
            out.attribute(null, "label", m_label);
            
            for (int i = 0; i < m_parameterInfos.length; i++)
            {
                m_parameterInfos[i].writeTo(out);
            }
            
            out.endTag(null, "EditElement");
        }
    }
    
    /**
     * Exported edit element with the device parameters it refers to, gathered from up to three
     * sources.
     */
    public static class EditElementInfo
    {
        private final String m_name;
        private final String m_label;
        private final ParameterInfo[] m_parameterInfos;
        
        /**
         * Order of sources sets the XML order: the single parameter argument, then the parameter
         * list argument, then the wrapper's parameter names; the same parameter found twice is
         * written twice.
         */
        public static EditElementInfo getEditElementInfo(IDeviceObject device, IEditElement editElement, String name)
        {
            // The arguments must be non-null, since they are dereferenced without a check.
            INamedValues l_args = editElement.getArguments();
            
            List<ParameterInfo> l_paramInfos = new ArrayList<ParameterInfo>();
            ParameterInfo l_parameterInfo;
            
            String l_parameterName;
            String[] l_parameterNames;
            
            // Argument values are cast directly; a non-String value here, or a non-String[] value
            // under KEY_PARAMETERS, throws ClassCastException.
            l_parameterName = (String) l_args.getValue("Parameter_DeviceParameter");
            if (l_parameterName != null)
            {
                l_parameterInfo = ParameterInfo.getParameterInfo(device, l_parameterName);
                if (l_parameterInfo != null)
                {
                    l_paramInfos.add(l_parameterInfo);
                }
            }
            
            l_parameterNames = (String[]) l_args.getValue("KEY_PARAMETERS");
            if (l_parameterNames != null)
            {
                for (int i = 0; i < l_parameterNames.length; i++)
                {
                    if (l_parameterNames[i] != null)
                    {
                        l_parameterInfo = ParameterInfo.getParameterInfo(device, l_parameterNames[i]);
                        if (l_parameterInfo != null)
                        {
                            l_paramInfos.add(l_parameterInfo);
                        }
                    }
                }
            }
            
            // Wrapped controls contribute their parameter names on top of any parameters named in
            // the arguments.
            if (editElement instanceof DAControlWrapper)
            {
                String[] l_paramNames;
                l_paramNames = ((DAControlWrapper)editElement).getParameterNames();
                if (l_paramNames != null)
                {
                    for (int i = 0; i < l_paramNames.length; i++)
                    {
                        if (l_paramNames[i] != null)
                        {
                            l_parameterInfo = ParameterInfo.getParameterInfo(device, l_paramNames[i]);
                            if (l_parameterInfo != null)
                            {
                                l_paramInfos.add(l_parameterInfo);
                            }
                        }
                    }
                }
            }
            
            // Returns null when no source names a parameter known to the device, so the group
            // drops this element.
            if (l_paramInfos.size() > 0)
            {
                String l_label = editElement.getLabel() + " " + Resources.getText("TreeXMLBuilder.EditElementLabel");
                ParameterInfo[] l_toArray = l_paramInfos.toArray(new ParameterInfo[0]);
                return new EditElementInfo(name, l_label, l_toArray);
            }
            
            return null;
        }
        
        private EditElementInfo(String name, String label, ParameterInfo[] parameterInfos)
        {
            m_name = name;
            m_label = label;
            m_parameterInfos = parameterInfos;
        }
        
        /**
         * Same layout as DAControlInfo.writeTo; only factory-built instances exist, so the early
         * return guards only empty arrays.
         */
        public void writeTo(XmlSerializer out) throws IOException
        {
            if (m_parameterInfos == null || m_parameterInfos.length <= 0)
                return;
            
            out.startTag(null, "EditElement");
            out.attribute(null, "name", m_name);
            out.attribute(null, "label", m_label);
            
            for (int i = 0; i < m_parameterInfos.length; i++)
            {
                m_parameterInfos[i].writeTo(out);
            }
            
            out.endTag(null, "EditElement");
        }
    }
    
    /**
     * Exported device parameter: short name, localized label, and full name.
     */
    private static class ParameterInfo
    {
        private final String m_name;
        private final String m_label;
        private final String m_parameter;
        
        /**
         * Returns null for names the device does not resolve; every caller drops such entries.
         */
        public static ParameterInfo getParameterInfo(IDeviceObject device, String parameterName)
        {
            IDeviceParameter l_param = device.getParameter(parameterName);
            
            if (l_param != null)
            {
                String l_name = l_param.getName();
                // The full name is used both for the parameter attribute and as the key for the
                // localized label.
                String l_parameterName = l_param.getFullName();
                String l_label = DeviceUtils.getLocalizedParameterName(device, l_parameterName);
                
                return new ParameterInfo(l_name, l_label, l_parameterName);
            }
            
            return null;
        }
        
        private ParameterInfo(String name, String label, String parameter)
        {
            m_name = name;
            m_label = label;
            m_parameter = parameter;
        }
        
        /**
         * Writes an empty Parameter element whose data is carried only in its three attributes.
         */
        public void writeTo(XmlSerializer out) throws IOException
        {
            out.startTag(null, "Parameter");
            out.attribute(null, "name", m_name);
            out.attribute(null, "label", m_label);
            out.attribute(null, "parameter", m_parameter);
            out.endTag(null, "Parameter");
        }
    }
}
