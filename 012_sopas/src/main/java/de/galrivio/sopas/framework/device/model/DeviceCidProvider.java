package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.framework.common.xml.XmlPullCopier;
import de.galrivio.sopas.framework.common.xml.XmlPullParserPool;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.XmlSerializerPool;
import de.galrivio.sopas.framework.common.xml.filter.AbstractXmlPullTagFilter;
import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.apiimpl.Crypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class is responsible to load the CID, apply the VariantsFilter and return the CID as an InputStream.
 */
public class DeviceCidProvider implements ICidProvider
{
    /**
     * Every failure is logged and getCid returns null, so callers must handle a null stream.
     */
    private static final Logger LOG = Logger.getLogger(DeviceCidProvider.class.getName());
    
    private IVariantFilter m_variantFilter;
    private DriverType m_driverType;
    private IZASddAccess m_sddAccess;
    
    /**
     * DeviceCidProvider Constructor.
     * @param driverType The driver type deciding how the CID is opened.
     * @param filter The IVariantFilter used to filter the CID.
     * @param sddAccess The SddAccess is needed to get access to the SDD files.
     */
    public DeviceCidProvider(DriverType driverType, IVariantFilter filter, IZASddAccess sddAccess)
    {
        this.m_variantFilter = filter;
        this.m_driverType = driverType;
        this.m_sddAccess = sddAccess;
    }
    
    @Override
    public InputStream getCid() 
    {
        // Filter the XmlTag VID and all tags whose VariantsMap is rejected by the variant filter.
        AbstractXmlPullTagFilter tagFilter = new AbstractXmlPullTagFilter()
        {
            @Override
            protected boolean acceptTag(XmlPullParser parser) throws XmlPullParserException
            {
                // The VID start tag is always dropped, whatever the variant filter says.
                if (XmlPullUtils.matchesStartTag(parser, "VID"))
                {
                    return false; // Filter the VID tag.
                }
                
                String variantsMap = XmlPullUtils.getOptionalAttribute(parser, "VariantsMap", null);
                
                // Tags without a VariantsMap, and all tags when no filter is set, are kept.
                if ((variantsMap != null) && (m_variantFilter != null))
                {
                    return m_variantFilter.accept(variantsMap);
                }
                else // i.e. if ((variantsMap == null) || (m_variantFilter == null))
                {
                    return true;
                }
            }
        };

        InputStream udd = null;
        try {
        	// The IDEFIX driver opens the file named by the SDD property "ContractCID" and
        	// decrypts it. Other drivers use the encrypted UDD access.
        	if(m_driverType == DriverType.IDEFIX) {
                String izpFileName = (String) m_sddAccess.getProperties().get("ContractCID");
                InputStream izp = m_sddAccess.openFile(izpFileName);
        		udd = Crypt.createDecryptingInputStream(izp);
        	} else {
                udd = m_sddAccess.openEncryptedUdd();
        	}
        }
        catch (ZAException | GeneralSecurityException e) {
            // Loading failures return null before any parsing starts.
            LOG.log(Level.SEVERE, "Cannot load CID: " + e.getMessage());
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole filtered CID is serialized into memory before it is returned.
        XmlPullParser parser = XmlPullParserPool.getInstance().getFilteringPullParser((IXmlPullEventFilter) tagFilter);
        XmlSerializer serializer = XmlSerializerPool.getInstance().getXmlSerializer();

        try
        {
            // Read the decrypted CID
            parser.setInput(udd, XmlPullParserPool.ENCODING);
            // Write the filtered CID to memory
            serializer.setOutput(baos, XmlPullParserPool.ENCODING);

            new XmlPullCopier(parser, serializer).copy();

            // The result is a stream over the in-memory copy, which is why the source stream can
            // be closed in the finally block.
            byte[] toStringArr = baos.toByteArray();
            return new ByteArrayInputStream(toStringArr); // CID without variants.
        }
        catch (XmlPullParserException e)
        {
            LOG.log(Level.SEVERE, "Error applying Variant Filter!", e);
            return null;
        }
        catch (IOException e)
        {
            LOG.log(Level.SEVERE, "Error applying Variant Filter!", e);
            return null;
        }
        finally
        {
            // Runs on both the success and the parse-error paths, once the source stream was
            // opened.
            Safely.close(udd);
        }
    }
}
