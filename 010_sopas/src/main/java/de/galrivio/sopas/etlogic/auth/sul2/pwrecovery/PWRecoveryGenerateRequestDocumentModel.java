/*
 * Holds the device code, serial number and order number from which the request PDF and its
 * suggested file name are built; the values cannot change after construction.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

/**
 * Encapsulates information used for generating the request PDFs.
 */
public class PWRecoveryGenerateRequestDocumentModel {

    private final String m_deviceCode;
    private final String m_serialNumber;
    private final String m_oderNumber;

    /**
     * Values are stored as given, and null is not rejected.
     */
    public PWRecoveryGenerateRequestDocumentModel(String deviceCode, String serialNumber, String orderNumber) {
        m_deviceCode = deviceCode;
        m_serialNumber = serialNumber;
        m_oderNumber = orderNumber;
    }

    public String getDeviceCode() {
        return m_deviceCode;
    }

    public String getSerialNumber() {
        return m_serialNumber;
    }

    public String getOrderNumber() {
        return m_oderNumber;
    }

}
