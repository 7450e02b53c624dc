package de.galrivio.sopas.framework.common;

/**
 * This exception captures op codes and causes of failure of all calls to the NAPI layer. It is used by the interface to appropriately inform clients what operation has caused a potential violation. It might also contain specific event handling information.
 * 
 * 
 */
public class NapiException extends SOPASException {
    /**
     * operations with normal severtity
     */
    public static final int SEVERITY_NORMAL = 1;
    /**
     * operations with high severtity
     */
    public static final int SEVERITY_HIGH = 2;

    /**
     * Requests an element through its index from the device.
     */
    public static final int OP_DOWNLOAD_ELEMENT = 1;

    /**
     * Uploads an element to the device.
     */
    public static final int OP_UPLOAD_ELEMENT = 2;

    /**
     * Invokes a method of the device.
     */
    public static final int OP_CALL_METHOD = 3;

    /**
     * Stops a currently running method on the device.
     */
    public static final int OP_TERMINATE_METHOD = 4;

    /**
     * Registers an event.
     */
    public static final int OP_REGISTER_EVENT = 5;

    /**
     * Unregistres an event.
     */
    public static final int OP_UNREGISTER_EVENT = 6;

    /**
     * Requests the current state of an event through its index.
     */
    public static final int OP_GET_EVENT_STATE = 7;

    /**
     * Sends an response to an incoming event.
     */
    public static final int OP_SEND_EVENT_RESPONSE = 8;

    /**
     * -1 marks operation, index and subIndex as unset until setOperation is called. Severity stays
     * normal unless setSeverity is called.
     */
    private int m_severity = SEVERITY_NORMAL;
    private int m_operation = -1;
    private int m_index = -1;
    private int m_subIndex = -1;

    /**
     * creates a new NapiException.
     */
    public NapiException() {
        // None of the constructors touch severity or operation data; set them afterwards.
        super();
    }

    /** Creates a new instance wrapping the given cause.
     * @param cause, the underlying cause
    */
    public NapiException(Throwable cause) {
        super(cause);
    }

    /**
     * creates a new NapiException.
     * 
     * @param message,
     *            the message for the exception
     */
    public NapiException(String message) {
        super(message);
    }

    /** Creates a new instance with given message and wrapping cause
     * @param message the exception message
     * @param cause, the underlying cause
     */
    public NapiException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * set the failed operation.
     * 
     * @param operation,
     *            the operation id
     * @param index,
     *            an index information
     * @param subIndex,
     *            an subIndex information
     */
    public void setOperation(int operation, int index, int subIndex) {
        // The three values are always replaced together. The operation is not checked against the
        // OP_ constants.
        m_operation = operation;
        m_index = index;
        m_subIndex = subIndex;
    }

    /**
     * Sets the severity level of this exception operation. the value must be NapiException.SEVERITY_nnn.
     * 
     * @param value
     *            SEVERITY_NORMAL | SEVERITY_HIGH
     */
    public void setSeverity(int value) {
        // The value is stored as given; no check against SEVERITY_NORMAL or SEVERITY_HIGH.
        m_severity = value;
    }

    /**
     * Returns the severity level of this exception operation. The value is NapiException.SEVERITY_nnn.
     * 
     * @return SEVERITY_NORMAL | SEVERITY_HIGH;
     */
    public int getSeverity() {

        return m_severity;
    }

    /**
     * Retrieves the 16-bit WORD corresponding to the sub-index of the accessed NAPI node.
     * 
     * @return the subIndex
     */
    public int getSubIndex() {
        // -1 when setOperation was never called; that lies outside the 16-bit range.
        return m_subIndex;
    }

    /**
     * Retrieves the 16-bit WORD corresponding to the index of the accessed NAPI node.
     * 
     * @return the index
     */
    public int getIndex() {
        // -1 when setOperation was never called; that lies outside the 16-bit range.
        return m_index;
    }

    /**
     * Retrieves the 8-bit BYTE corresponding to the ID of the NAPI operation. The values are OP_nnn
     * 
     * @return the Id of the operation
     */
    public int getOperation() {
        // -1 when setOperation was never called; otherwise one of the OP_ values if the caller
        // passed one.
        return m_operation;
    }
}
