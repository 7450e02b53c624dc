package de.galrivio.sopas.framework.common;

/**
 * Convenience implementation of {@link IParameterListener2}, where the empty
 * methods are implemented.
 * 
 * 
 */
public class ParameterListenerAdapter implements IParameterListener2 {

    /**
     * @param source
     *            ignored
     * @param newValue
     *            ignored
     */
    @Override
    public void valueChanged(Object source, Object newValue) {
        // empty
    }

    /**
     * @param parameter
     *            ignored
     * @param modified
     *            ignored
     */
    @Override
    public void modifiedStateChanged(Object parameter, boolean modified) {
        // empty
    }

    /**
     * @param parameter
     *            ignored
     * @param consistentFlag
     *            ignored
     */
    @Override
    public void consistentStateChanged(Object parameter, boolean consistentFlag) {
        // empty
    }

    /**
     * @param parameter
     *            ignored
     * @param syncState
     *            ignored
     */
    @Override
    public void syncStateChanged(Object parameter, boolean syncState) {
        // empty
    }

    /**
     * @param parameter
     *            ignored
     * @param enabled
     *            ignored
     */
    @Override
    public void replayActiveStateChanged(Object parameter, boolean enabled) {
        // empty
    }

    /**
     * @param source
     *            ignored
     * @param value
     *            ignored
     */
    @Override
    public void availableStateChanged(Object source, boolean value) {
        // empty
    }

    /**
     * @param source
     *            ignored
     * @param value
     *            ignored
     */
    @Override
    public void writableStateChanged(Object source, boolean value) {
        // empty
    }

}
