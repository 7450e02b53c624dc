/*
 * Root handler for a JarDescription document. It accepts the root element only at version
 * 0.01.0000 and routes a BuildInfo child and FirmwareDownload children to their handlers. After
 * parsing, getBuildInfo and getPackageInfos read the results held by those child handlers.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.NODE_JARDESCRIPTION;

import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullRootHandler;
import de.galrivio.sopas.framework.sdd.database.BuildInfo;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JarDescriptionHandler extends XmlPullRootHandler {

    private final BuildInfoHandler m_buildInfoHandler = new BuildInfoHandler();

    private final FirmwareDownloadEntityHandler m_firmwareDownloadHandler = new FirmwareDownloadEntityHandler();

    public JarDescriptionHandler() {
        super(NODE_JARDESCRIPTION);
    }

    @Override
    protected List<IXmlPullEventHandler> setupHandlers() {
		List<IXmlPullEventHandler> l_result = new ArrayList<>();

		l_result.add(m_buildInfoHandler);
		l_result.add(m_firmwareDownloadHandler);

        return l_result;
    }

    @Override
    public boolean canHandleEvent(XmlPullParser l_parser) throws XmlPullParserException {
		// The version attribute is read only once super has matched the root element. A mismatched
		// version is logged by PackageXml and the element is declined.
		if (super.canHandleEvent(l_parser) && PackageXml.checkVersionAttribute(l_parser, "0.01.0000")) {
			return true;
		}
		return false;
    }

	public BuildInfo getBuildInfo() {
		return m_buildInfoHandler.getBuildInfo();
	}

    @Override
    public void flush() {
        super.flush();
    }

    public List<PackageEntityInfo> getPackageInfos(EntityType entityType) {
        // Returns the infos collected by the FirmwareDownload handler across all of its elements.
        return m_firmwareDownloadHandler.getPackageInfos();
    }
}
