package de.galrivio.sopas.devices.extender;

import de.galrivio.sopas.framework.common.repository.extender.IExtender;

import java.io.InputStream;

/**
 * Extender for getting the uddXml.
 */
public interface IUddXmlExtender extends IExtender {

    /**
     * Extender name.
     */
    public static final String EXTENDER = "UddXmlExtender";

    /**
     * Returns the uddData as stream.
     * 
     * @return InputSteam of udd.xml-file.
     */
    public InputStream getUDDAsStream();

    /**
     * Returns the cidData as stream.
     * 
     * @return InputSteam of cid.xml-file.
     */
    public InputStream getCIDAsStream();
}
