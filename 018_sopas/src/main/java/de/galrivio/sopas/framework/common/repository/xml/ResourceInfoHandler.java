/*
 * Turns the children of a Resources element into a ResourceInfo holding one ResourcePackInfo per
 * resource declaration. When the Resources tag starts, its PackageName attribute is stored in the
 * single nested handler. That handler accepts five element names, reads the attributes each one
 * requires, and appends a pack info stamped with the current package name. getResourceInfo wraps
 * whatever list has built up, and the nested handler's flush clears it.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import de.galrivio.sopas.framework.common.repository.packageinfo.ResourceInfo;
import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles Package.xml resource info parts.
 */
public class ResourceInfoHandler extends XmlPullTagHandler {

    /**
     * This handler is shared by startHandlingNode, setupHandlers and getResourceInfo; its package
     * name and list persist across elements until they are replaced or flushed.
     */
    private final ResourceHandler m_resourceHandler = new ResourceHandler();

    private static class ResourceHandler implements IXmlPullEventHandler {
        public final static Logger LOG = Logger.getLogger(ResourceHandler.class.getName());

        private LinkedList<ResourceInfo.ResourcePackInfo> m_resourcePackInfos;
        /**
         * This value is copied into every pack info built afterwards, so it must be set before the
         * child elements are handled.
         */
        private String m_packageName;

        public ResourceHandler() {
        }

        public void setPackageName(String packageName) {
            m_packageName = packageName;
        }

        @Override
        public boolean canHandleEvent(XmlPullParser parser) throws XmlPullParserException {
            // Matches on the local name and on any start tag, self-closing or not; these five
            // names must stay in step with the branches of handleEvent.
            String l_name = parser.getName();
            //ignore namespace?
            return (XmlPullParser.START_TAG == parser.getEventType())
                    && ("TextResource".equals(l_name) || "ImageResource".equals(l_name) || "ResourcePack".equals(l_name)
                    || "PropertyBeanResource".equals(l_name) || "XmlArgumentsResource".equals(l_name));
        }

        @Override
        public Object handleEvent(XmlPullParser parser) throws XmlPullParserException {
            //static is optional
            boolean l_staticFlag = Boolean.valueOf(XmlPullUtils.getOptionalAttribute(parser, "Static", "false")).booleanValue();
            // Type codes by element: TextResource 0, ImageResource 1, ResourcePack 2,
            // PropertyBeanResource 3, XmlArgumentsResource 4. The Static flag read above defaults
            // to false, and Boolean.valueOf gives true only for "true" in any letter case, so
            // "yes" reads as false.
            int l_type;
            // arg0 holds the bundle name for text, image and property-bean resources, the XML
            // attribute for XML arguments, and the class name for a ResourcePack. arg1 stays null
            // for TextResource and ResourcePack, and for XmlArgumentsResource without a Class
            // attribute.
            String l_arg0=null;
            String l_arg1=null;
            String l_name = parser.getName(); //ignore namespace?
            if ("TextResource".equals(l_name)) {
                l_type = 0;
                l_arg0 = XmlPullUtils.getRequiredAttribute(parser, "BundleName");
            } else if ("ImageResource".equals(l_name)) {
                l_type = 1;
                l_arg0 = XmlPullUtils.getRequiredAttribute(parser, "BundleName");
                l_arg1 = XmlPullUtils.getRequiredAttribute(parser, "ImagePath");
            } else if ("PropertyBeanResource".equals(l_name)) {
                l_type = 3;
                l_arg0 = XmlPullUtils.getRequiredAttribute(parser, "BundleName");
                l_arg1 = XmlPullUtils.getRequiredAttribute(parser, "AliasBundle");
            } else if ("XmlArgumentsResource".equals(l_name)) {
                l_type = 4;
                l_arg0 = XmlPullUtils.getRequiredAttribute(parser, "XML");
                l_arg1 = XmlPullUtils.getOptionalAttribute(parser, "Class", null);
            } else if ("ResourcePack".equals(l_name)) {
                l_type = 2;
                l_arg0 = XmlPullUtils.getRequiredAttribute(parser, "Class");
            } else {
                // Reached only when handleEvent is given a tag that canHandleEvent would reject;
                // the name and parser position are logged, then parsing fails.
                LOG.log(Level.SEVERE, "Illegal resource type {0}. {1}", new Object[] { l_name, parser.getPositionDescription() });
                throw new XmlPullParserException("Illegal resource type " + l_name);
            }

            ResourceInfo.ResourcePackInfo l_packInfo = new ResourceInfo.ResourcePackInfo(l_type, l_staticFlag, m_packageName, l_arg0, l_arg1);
            addResourcePackInfo(l_packInfo);
            return null;
        }

        private void addResourcePackInfo(ResourceInfo.ResourcePackInfo packInfo) {
            // The list is created with the first resource, and entries keep document order.
            if (m_resourcePackInfos == null) {
                m_resourcePackInfos = new LinkedList<ResourceInfo.ResourcePackInfo>();
            }
            m_resourcePackInfos.add(packInfo);
        }

        @Override
        public void flush() {
            m_resourcePackInfos = null;
        }

        public List<ResourceInfo.ResourcePackInfo> getResourcePackInfos() {
            // With no resources seen, this returns an immutable empty list; otherwise it returns
            // the live list itself.
            if (m_resourcePackInfos == null) {
                return Collections.emptyList();
            }
            return m_resourcePackInfos;
        }
    }

    /**
     * Constructor.
     */
    public ResourceInfoHandler() {
        super("Resources");
    }


    @Override
    protected void startHandlingNode(XmlPullParser parser) {
        // The empty namespace string means no namespace. A missing attribute yields null, and that
        // null is then stored in every pack info of this element.
        String l_packageName = parser.getAttributeValue("", "PackageName");
        m_resourceHandler.setPackageName(l_packageName);
    }

    @Override
    protected List<IXmlPullEventHandler> setupHandlers() {
        return Collections.<IXmlPullEventHandler>singletonList(m_resourceHandler);
    }

    /**
     * @return ResourceInfo.
     */
    public ResourceInfo getResourceInfo() {
        // The ResourceInfo receives the handler's live list, or an empty list if no resource was
        // declared.
        List<ResourceInfo.ResourcePackInfo> l_resourceInfos = m_resourceHandler.getResourcePackInfos();
        return new ResourceInfo(l_resourceInfos);
    }

}
