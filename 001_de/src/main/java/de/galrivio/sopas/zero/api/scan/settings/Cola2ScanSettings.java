/*
 * Base for all COLA 2 scan settings. It holds addressing mode, byte order, hubscan flag, session
 * timeout, remote path and the device this one is attached to. The constructor fills these with
 * defaults and the generic builder changes them. Its variant checks return false and its
 * conversions return null, except the COLA 2 pair, so each subclass overrides only its own pair.
 * verify rejects settings whose addressing mode or byte order were set to null.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

public abstract class Cola2ScanSettings extends ScanSettings {

    /**
     * Default session timeout of 10000, applied through the field initialiser and replaced by the
     * builder's sessionTimeout.
     */
    protected static final int DEFAULT_SESSION_TIMEOUT = 10000;
    private static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.BIG_ENDIAN;
    private static final ColaAddressingMode DEFAULT_ADDRESSING_MODE = ColaAddressingMode.BY_INDEX;
    private static final boolean DEFAULT_HUBSCAN_ENABLED = false;
    /**
     * One list created once for the class. The constructor assigns this same object to every
     * instance, so all settings built without hubAddress share it.
     */
    private static final List<RemotePath> DEFAULT_REMOTEPATH = new ArrayList<>();

    /**
     * These four fields are JAXB attributes; remote path and mother device carry no annotation
     * here.
     */
    @XmlAttribute(name = "addressingmode", required = true)
    protected ColaAddressingMode m_colaAddressingMode;

    @XmlAttribute(name = "byteorder", required = true)
    protected ByteOrder m_byteOrder;

    @XmlAttribute(name = "hubscanenabled", required = true)
    protected boolean m_hubscanEnabled;

    @XmlAttribute(name = "sessionTimeout", required = true)
    protected int m_sessionTimeout = DEFAULT_SESSION_TIMEOUT;

    // per default, this is an empty list
    protected List<RemotePath> m_remotePath;

    // the next level ColaDevice - to which this device is connected
    protected ICola2ScanResult<Settings, ScanSettings> m_mother;

    /**
     * Sets every default except the session timeout, which its field initialiser already gave.
     * Mother stays null, so getRootDevice returns null until motherDevice is set.
     */
    protected Cola2ScanSettings() {
        m_colaAddressingMode = DEFAULT_ADDRESSING_MODE;
        m_byteOrder = DEFAULT_BYTE_ORDER;
        m_hubscanEnabled = DEFAULT_HUBSCAN_ENABLED;
        m_remotePath = DEFAULT_REMOTEPATH;
        m_mother = null;
    }

    public final ColaAddressingMode getAddressingMode() {
        return m_colaAddressingMode;
    }

    public final ByteOrder getByteOrder() {
        return m_byteOrder;
    }

    public boolean isHubscanEnabled() {
        return m_hubscanEnabled;
    }

    public final int getSessionTimeout() {
        return m_sessionTimeout;
    }

    /**remote path for this device.
     * <p>
     *     remote path describes the hierarchy of nested hubs and devices - with this information,
     *     a certain device can clearly be identified
     */
    public List<RemotePath> getRemotePath() {
        return m_remotePath;
    }

    /**
     * Returns the mother device set through the builder, or null when none was given.
     */
    public ICola2ScanResult<?, ?> getRootDevice() {
        return m_mother;
    }

    /**
     * Returns false here. This check and the COLA serial, Ethernet and USB checks below return
     * false, and their conversions null, unless a subclass overrides them.
     */
    @Override
    public boolean isColaVariant() {
        return false;
    }

    @Override
    public ColaScanSettings toColaVariant() {
        return null;
    }

    public boolean isColaSerialVariant(){
        return false;
    }

    public ColaSerialScanSettings toColaSerialVariant(){
        return null;
    }

    /**
     * Cola2EthernetScanSettings overrides this check to return true.
     */
    public boolean isColaEthernetVariant() {
        return false;
    }

    public ColaEthernetScanSettings toColaEthernetVariant() {
        return null;
    }

    public boolean isColaUSBVariant(){
        return false;
    }

    public ColaUSBScanSettings toColaUSBVariant(){
        return null;
    }



    /**
     * Only these two fields are checked. Both start with defaults, so they fail only when the
     * builder was passed null. The addressing mode is tested first, so when both are null the
     * addressing mode message is thrown.
     */
    @Override
    public void verify() {
        if (m_colaAddressingMode == null) {
            throw new IllegalArgumentException("Cola addressing mode not specified.");
        }
        if (m_byteOrder == null) {
            throw new IllegalArgumentException("Byte order not specified.");
        }
    }

    /**
     * The package-private constructor restricts subclass builders to this package; each setter
     * writes straight into the product and returns this cast to B.
     */
    public abstract static class Builder<B extends Cola2ScanSettings.Builder<B, P>, P extends Cola2ScanSettings> extends ScanSettings.Builder<Cola2ScanSettings.Builder<B, P>, P> {
        Builder(final P settings) {
            super(settings);
        }

        public B colaAddressingMode(final ColaAddressingMode colaAddressingMode) {
            getProduct().m_colaAddressingMode = colaAddressingMode;
            return (B) this;
        }

        public B byteOrder(final ByteOrder byteOrder) {
            getProduct().m_byteOrder = byteOrder;
            return (B) this;
        }

        public B sessionTimeout(final int sessionTimeout) {
            getProduct().m_sessionTimeout = sessionTimeout;
            return (B) this;
        }

        /** hubscan for all children devices*/
        public B remoteScanEnabled(final boolean remoteScanEnabled){
            getProduct().m_hubscanEnabled = remoteScanEnabled;
            return (B) this;
        }

        /**
         * contains the hub address, to which this device is connected
         */
        public B hubAddress(final List<RemotePath> remotePath){
            getProduct().m_remotePath = remotePath;
            return (B) this;
        }

        public B motherDevice(final ICola2ScanResult<Settings, ScanSettings> motherDevice){
            getProduct().m_mother = motherDevice;
            return (B) this;
        }


    }

    /**
     * The only variant pair this class answers with true: it is a COLA 2 variant and converts to
     * itself.
     */
    @Override
    public boolean isCola2Variant(){
        return true;
    }

    @Override
    public Cola2ScanSettings toCola2Variant(){
        return this;
    }

    /**
     * Each subtype pair below defaults to false and null. A subclass overrides its own pair, as
     * Cola2SerialScanSettings does with the serial pair, returning true and this.
     */
    public boolean isCola2SerialVariant(){
        return false;
    }

    public Cola2SerialScanSettings toCola2SerialVariant(){
        return null;
    }

    public boolean isCola2TCPVariant(){
        return false;
    }

    public Cola2TCPScanSettings toCola2TCPVariant(){
        return null;
    }

    public boolean isCola2USBVariant(){
        return false;
    }

    public Cola2USBScanSettings toCola2USBVariant(){
        return null;
    }

    /**
     * Overridden by Cola2DiscoveryScanSettings, which returns true and itself.
     */
    public boolean isCola2ColaScanVariant(){
        return false;
    }

    public Cola2DiscoveryScanSettings toCola2ColaScanVariant(){
        return null;
    }

}
