package de.galrivio.sopas.communication.cola.autoip;

/**
 * Implementation of the IStatus interface
 *
 *
 */
final class Status implements IAutoIPConstants, IStatus {

    /**
     * Small Flag
     */
    boolean m_successfull = false;
    /**
     * Initialize: Status is No Status
     */
    String m_status = NOSTATUS;

    /**
     *
     * @param success true if everything was OK...
     */
    public Status(boolean success) {
        // The flag and the message are independent. A Status built with true still reports
        // NOSTATUS until a message is set.
        m_successfull = success;
    }

    /**
     *
     * @inheritDoc
     */
    public boolean getStatus() {
        return m_successfull;
    }

    /**
     *
     * @param a key like the constants from IAutoIPConstants
     */
    public void setStatusMessage(String a) {
        m_status = a;
    }

    /**
     *
     * @inheritDoc 
     */
    public String getStatusMessage() {
        return m_status;
    }
}
