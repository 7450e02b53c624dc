/*
 * Loads parameter group definitions from an XML file inside a package and serves them by group
 * name. initialize reads the file named by the package's LoggingGroups property, builds one
 * ParameterGroupDef per LoggingGroup element in document order, and then freezes the map.
 * getResource looks groups up in that map, and the name "this" returns the pack itself. Instances
 * built with the no-argument or class-loader constructors hold no groups until initialize is
 * called.
 */
package de.galrivio.sopas.framework.core.logging;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.IRepositoryAware;
import de.galrivio.sopas.framework.common.resources.ResourcePack;
import de.galrivio.sopas.framework.common.xml.XML;
import de.galrivio.sopas.framework.core.ParameterGroupDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * groups parameter definitions
 */
public class ParameterGroupsResourcePack extends ResourcePack implements
        IRepositoryAware {


    private final static Logger LOGGER = Logger.getLogger(ParameterGroupsResourcePack.class.getName());
    /** all groups */
    private Map<String, ParameterGroupDef> m_groupDefs = new LinkedHashMap<String, ParameterGroupDef>();

    /**
     * CTor
     *
     */
    public ParameterGroupsResourcePack() {

    }

    /**
     * CTor
     * @param classLoader Classloader
     */
    public ParameterGroupsResourcePack(ClassLoader classLoader) {
        super(classLoader);
    }

    /**
     * CTor to build instance from resource
     *
     * @param loggingGroupsSpec name of logging groups file spec
     * @param packageEntity package entity
     */
    @SuppressWarnings("deprecation")
    public ParameterGroupsResourcePack(String loggingGroupsSpec, IPackageEntity packageEntity) {

        super(packageEntity.getClassLoader());
        initialize(packageEntity);
    }

    /**
     * @see ResourcePack#getType()
     */
    public String getType() {

        return "ParameterGroupsResourcePack";
    }

    /**
     * @see ResourcePack#getResource(String)
     */
    public Object getResource(final String groupName) throws MissingResourceException {

        // "this" is checked before the map, so a group named "this" can never be returned.
        if ("this".equals(groupName)) {
            return this;
        }

        Object l_res = m_groupDefs.get(groupName);
        if (l_res == null) {

            // Unknown names end here, and so does every name other than "this" before initialize
            // has run.
            throw new MissingResourceException(new StringBuilder("No ParamGroupDef found for: ")
                    .append(groupName).toString(), getClass().getName(), groupName);
        }

        return l_res;
    }

    @Override
    public void initialize(IPackageEntity packageEntity) throws MissingResourceException {

        String l_pgs = packageEntity.getProperty("LoggingGroups");

        Document l_parameterGroupsDOM = XML.loadDOM(packageEntity.getResourceAsStream(l_pgs));

        try {
            XPath l_xPath = XPathFactory.newInstance().newXPath();
            // The path is relative to the document, so the root element must be LoggingGroups for
            // any group to be found.
            NodeList l_nodeList = (NodeList) l_xPath.evaluate("LoggingGroups/LoggingGroup", l_parameterGroupsDOM,
                    XPathConstants.NODESET);
            for (int i = 0; i < l_nodeList.getLength(); i++) {
                Element e = (Element) l_nodeList.item(i);
                String l_groupName = e.getAttribute("Ident");
                String l_groupResourceId = e.getAttribute("Resources");

                List<String> l_pnames = new ArrayList<String>();
                // Collects the DeviceParameter attribute of each Parameter child in order;
                // Parameter elements without that attribute contribute nothing.
                NodeList l_nodeList2 = (NodeList) l_xPath.evaluate("Parameter/@DeviceParameter", e,
                        XPathConstants.NODESET);
                for (int j = 0; j < l_nodeList2.getLength(); j++) {

                    Node n = l_nodeList2.item(j);

                    if (n == null) {
                        break;
                    }
                    String l_name = n.getNodeValue();
                    l_pnames.add(l_name);
                }
                ParameterGroupDef l_parameterGroupDef = new ParameterGroupDef(l_groupName, l_groupResourceId, l_pnames);
                // Groups are keyed by Ident; a repeated Ident replaces the earlier definition but
                // keeps the earlier position in the LinkedHashMap.
                m_groupDefs.put(l_groupName, l_parameterGroupDef);

            }

        } catch (XPathExpressionException e) {

            // Groups parsed before the error stay in the map, and the method still returns
            // normally.
            LOGGER.log(Level.SEVERE, "Error parsing LoggingGroup definitions", e);
        }

        // After this the map is read-only, so a second initialize throws
        // UnsupportedOperationException as soon as it reaches a group to put.
        m_groupDefs = Collections.unmodifiableMap(m_groupDefs);
    }

    public Map<String, ParameterGroupDef> getGroupDefs() {
        return m_groupDefs;
    }

}
