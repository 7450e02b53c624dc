/*
 * Abstract base for package entity elements such as FirmwareDownload. It checks the element's
 * Version attribute and parses the Properties, Resources and Library children through its own
 * handlers. At each element end it builds a PackageEntityInfo and appends it to a list. Subclasses
 * add their own child handlers through setupHandlers and supply the ident and extra info through
 * the two abstract hooks, which run at that element end.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.common.repository.packageinfo.ResourceInfo;
import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class PackageEntityHandler extends XmlPullTagHandler {

    private final String m_requiredVersion;

    private final EntityType m_entityType;

    private final PropertiesHandler m_propertiesHandler;
    private final ResourceInfoHandler m_resourceInfoHandler;
    private final LibraryHandler m_libraryHandler;

    private List<PackageEntityInfo> m_packageInfos;

    public PackageEntityHandler(String name, String requiredVersion) {
        super(name);
        // The element name determines the entity type. Any name other than the four known entity
        // nodes throws a RuntimeException here, so such a subclass cannot be constructed.
        m_entityType = PackageXml.getEntityTypeForName(name);
        m_requiredVersion = requiredVersion;
        m_propertiesHandler = new PropertiesHandler();
        m_resourceInfoHandler = new ResourceInfoHandler();
        m_libraryHandler = new LibraryHandler();
    }

    @Override
    protected List<IXmlPullEventHandler> setupHandlers() {
		// A mutable ArrayList, so subclasses can append their handlers to the list this returns.
		List<IXmlPullEventHandler> l_handlers = new ArrayList<>();

		l_handlers.add(m_propertiesHandler);
		l_handlers.add(m_resourceInfoHandler);
		l_handlers.add(m_libraryHandler);

		return l_handlers;
    }

    @Override
    public boolean canHandleEvent(XmlPullParser l_parser) throws XmlPullParserException {
		if (super.canHandleEvent(l_parser) && PackageXml.checkVersionAttribute(l_parser, m_requiredVersion)) {
			return true;
		}
		return false;
    }

	@Override
	protected void endHandlingNode(XmlPullParser l_parser) {
		if (m_packageInfos == null) {
			m_packageInfos = new LinkedList<>();
		}
		PackageEntityInfo l_packageInfo = getPackageInfo();
		m_packageInfos.add(l_packageInfo);
		// The info is built before flush, so flush can reset child state for the next entity.
		// Nothing in this class resets m_packageInfos, so the list grows across entity elements.
		flush();
	}

    private PackageEntityInfo getPackageInfo() {
		Ident l_ident = getIdent();
        Map<String, String> l_propertiesMap = m_propertiesHandler.getPropertiesMap();
        Map<String, String> l_libraryMap = m_libraryHandler.getLibraryMap();
        ResourceInfo l_resources = m_resourceInfoHandler.getResourceInfo();
        Map<String, Object> l_extendedInfoMap = getExtendedInfoMap();
        return new PackageEntityInfo(m_entityType, l_ident, l_propertiesMap, l_libraryMap, l_resources,
                l_extendedInfoMap);
    }

	public List<PackageEntityInfo> getPackageInfos() {
		if (m_packageInfos != null) {
			// Callers get a read-only view of the live list, or an empty list when no entity was
			// handled.
			return Collections.unmodifiableList(m_packageInfos);
		}
		return Collections.emptyList();
	}

    protected abstract Ident getIdent();


	protected abstract Map<String, Object> getExtendedInfoMap();
}
