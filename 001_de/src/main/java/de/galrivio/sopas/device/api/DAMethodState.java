package de.galrivio.sopas.device.api;

/**
 * Summarizes the general common possible states for methods.
 */
public class DAMethodState {
    
    /** The method is currently running. */
    public static final DAMethodState RUNNING = new DAMethodState("Running");
    /** The method is not running. */
    public static final DAMethodState NOT_RUNNING = new DAMethodState("NotRunning");

    /** Textual representation of this method state. */
    private final String m_label;

    /**
     * Constructor.
     * 
     * @param label method state label
     */
    private DAMethodState(final String label) {
        // With a private constructor, RUNNING and NOT_RUNNING are the only instances, so comparing
        // with == is enough.
        m_label = label;
    }

    /**
     * Returns a string representation of this method state. 
     */
    public String toString() {
        // For example, RUNNING prints as "[MethodState Label='Running']".
        return new StringBuilder("[MethodState ")
            .append("Label='").append(m_label).append("']")
            .toString();
    }

}
