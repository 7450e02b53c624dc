/*
 * Declares typed access to device features addressed by node name: existence and writability
 * checks, value type lookup, get and set for boolean, integer, double, string and enum values,
 * command execution and per-node callbacks, plus an unchecked exception type that carries a
 * message.
 */
package de.galrivio.sopas.scl.talrevia;

import org.talrevia.genapi.EInterfaceType;

/**
 * Typed access to named TalreVia nodes. Each node name selects one feature of the device.
 */
public interface IGenApi {

    /**
     * call() takes no arguments and returns nothing, so no node name or value is passed to a
     * callback when it runs.
     */
    interface ICallback{
        void call();
    }


    boolean valueExists(final String nodeName);

    void setBooleanValue(final String nodeName, final boolean value);
    void setIntegerValue(final String nodeName, final long value);
    void setDoubleValue(final String nodeName, final double value);
    void setStringValue(final String nodeName, final String value);
    void setEnumLabel(final String nodeName, final String label);
    boolean getBooleanValue(final String nodeName);
    long getIntegerValue(final String nodeName);
    double getDoubleValue(final String nodeName);
    String getStringValue(final String nodeName);
    String getEnumLabel(final String nodeName);
    void executeCommand(final String nodeName);
    EInterfaceType getValueType(final String nodeName);
    void registerCallback(final String nodeName, final ICallback callback);
    boolean isWritable(String nodeName);

    /**
     * Extends RuntimeException, so the methods above can throw it without declaring it.
     */
    class InvalidNodeAccess extends RuntimeException {
        public InvalidNodeAccess(String message) {
            super(message);
        }
    }
}
