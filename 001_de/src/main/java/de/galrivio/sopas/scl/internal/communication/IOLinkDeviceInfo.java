/*
 * Extends device info with a box version and derives the vendor id and device id from the device
 * ident version by splitting it at its first dot. For example, the version "12.345" gives vendor
 * id "12" and device id "345". The vendor name is looked up in a fixed map and falls back to the
 * vendor id itself. Instances are made through the nested Builder.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.IIOLinkDeviceInfo;

import java.util.HashMap;
import java.util.Map;

class IOLinkDeviceInfo extends DeviceInfo implements IIOLinkDeviceInfo {

    static final class Builder extends DeviceInfo.Builder {

        Builder() {
            super(new IOLinkDeviceInfo());
        }

        /**
         * Writes into the instance held by the base builder, after that builder's checkState call.
         */
        Builder boxVersion(final String boxVersion) {
            checkState();
            ((IOLinkDeviceInfo)m_ret).m_boxVersion = boxVersion;
            return this;
        }


        /**
         * The cast holds because the constructor hands an IOLinkDeviceInfo to the base builder.
         */
        @Override
        IOLinkDeviceInfo build() {
            return (IOLinkDeviceInfo)super.build();
        }
    }


    private static final Map<String, String> VENDOR_MAP = new HashMap<String, String>();
    static {
        VENDOR_MAP.put("26", "SICK AG");
    }



    /**
     * Set only through Builder.boxVersion; it stays null if the builder never sets it.
     */
    public String m_boxVersion;


    private IOLinkDeviceInfo() {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getBoxVersion() {
        return m_boxVersion;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getVendorId() {
        // A version without a dot gives indexOf -1, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        return getDeviceIdent().getVersion().substring(0, getDeviceIdent().getVersion().indexOf(".")); //$NON-NLS-1$
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getVendorName() {
        final String l_vendorId = getVendorId();
        // An unknown id is returned unchanged as the name.
        if (VENDOR_MAP.containsKey(l_vendorId)) {
            return VENDOR_MAP.get(l_vendorId);
        } else {
            return l_vendorId;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceId() {
        // Without a dot, indexOf gives -1 and the start becomes 0, so the whole version is
        // returned.
        return getDeviceIdent().getVersion().substring(getDeviceIdent().getVersion().indexOf(".")+1); //$NON-NLS-1$
    }


    @Override
    public String toString() {
        return super.toString() + (", BoxVersion=" + getBoxVersion()); //$NON-NLS-1$
    }


    @Override
    public boolean isIOLinkDeviceInfo() {
        return true;
    }


    @Override
    public IIOLinkDeviceInfo toIOLinkDeviceInfo() {
        return this;
    }

}
