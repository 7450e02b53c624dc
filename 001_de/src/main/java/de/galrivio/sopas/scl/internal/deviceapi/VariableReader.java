package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;

import java.util.List;

/**
 * This class centralizes the read actions on DAVariables.
 * This does mostly mean that it informs the ConnectionObserver about the
 * transaction results.
 */
public final class VariableReader {

    /**
     * Selects which ConnectionObserver callback receives the outcome: the single-read callback or
     * the cyclic-transfer callback.
     */
    public enum Strategy {
        SINGLE,
        CYCLIC
    }

    /**
     * Reads the variable value directly by calling delegate.read() and afterwards reports the result to the corresponding ConnectionObserver.
     * The real return value/exception is thrown afterwards based on the instruction of the observer.
     *
     * @param context the DeviceContext
     * @param facade the Variable which should be returned by the ConnectionObserver
     * @param delegate the Variable which is actually read
     * @param strategy single or cyclic read
     * @return the value of the variable
     * @throws DAException the reason why the read has failed
     */
    public IDANode readVariable(final IDeviceContext context, final IDAVariable facade, final IDAVariable delegate, final Strategy strategy)
            throws DAException {
        // The loop runs until the observer answers PASS or THROW. RETRY repeats the whole attempt,
        // including the online check, and there is no retry limit.
        while (true) {
            DAException l_exception = null;
            IDANode l_value = null;
            try {
                // The offline case is thrown inside the try, so the observer sees it like any
                // other read failure.
                if (!context.getOnlineState()) {
                    throw new DAException("The device " + context.getDeviceInfo() + " has the online state " + context.getOnlineState() +
                                          "(Strategy: "+strategy+"). Reading a variable is not permitted.");
                }
                l_value = delegate.read();
            } catch (DAException ex) {
                l_exception = ex;
            }
            // reporting to the connection observer

            final ConnectionObserver l_observer = context.getConnectionObserver();
            final ConnectionObserver.Instruction l_instruction;
            if (l_observer != null) {
                final List<Integer> l_hubAddress = Util.fromHubAddress(context.getHubAddress());
                if (strategy == Strategy.SINGLE) {
                    l_instruction = l_observer.reportReadVariable(l_hubAddress, facade, l_value,
                            l_exception);
                } else if (strategy == Strategy.CYCLIC) {
                    l_instruction = l_observer.reportCyclicTransfer(l_hubAddress, facade, l_value,
                            l_exception);
                } else {
                    throw new IllegalStateException();
                }
            } else {
                if (l_exception != null) {
                    throw l_exception;
                }
                return l_value;
            }
            // PASS returns whatever was read, which is null if the read failed. THROW rethrows the
            // exception that was caught.
            switch (l_instruction) {
                case PASS:
                    return l_value;
                case THROW:
                    throw l_exception;
                case RETRY:
                    continue;
            }
        }
    }

    /**
     * Reads the variable value directly by calling delegate.readAsBytes() and afterwards reports the result to the corresponding ConnectionObserver.
     * The real return value/exception is thrown afterwards based on the instruction of the observer.
     * @param context the DeviceContext
     * @param facade the Variable which should be returned by the ConnectionObserver
     * @param delegate the Variable which is actually read
     * @param strategy single or cyclic read
     * @return the value of the variable in bytes.
     * @throws DAException the reason why the read has failed
     */
    public  byte[] readVariableAsBytes(final IDeviceContext context, final IDAVariable facade, final IDAVariable delegate, final Strategy strategy)
            throws DAException {
        // Same protocol as readVariable, but for raw bytes and the AsBytes observer callbacks.
        while (true) {
            DAException l_exception = null;
            byte[] l_value = null;
            try {
                if (!context.getOnlineState()) {
                    throw new DAException("The device " + context.getDeviceInfo() + " has the online state " + context.getOnlineState() +
                                          "(Strategy: "+strategy+"). Reading a variable is not permitted.");
                }
                l_value = delegate.readAsBytes();
            } catch (DAException ex) {
                l_exception = ex;
            }
            // reporting to the connection observer

            final ConnectionObserver l_observer = context.getConnectionObserver();
            final ConnectionObserver.Instruction l_instruction;
            if (l_observer != null) {
                final List<Integer> l_hubAddress = Util.fromHubAddress(context.getHubAddress());
                if (strategy == Strategy.SINGLE) {
                    l_instruction = l_observer.reportReadVariableAsBytes(l_hubAddress, facade, l_value,
                            l_exception);
                } else if (strategy == Strategy.CYCLIC) {
                    l_instruction = l_observer.reportCyclicTransferAsBytes(l_hubAddress, facade, l_value,
                            l_exception);
                } else {
                    throw new IllegalStateException();
                }
            } else {
                if (l_exception != null) {
                    throw l_exception;
                }
                return l_value;
            }
            // The PASS, THROW and RETRY handling is the same as in readVariable.
            switch (l_instruction) {
                case PASS:
                    return l_value;
                case THROW:
                    throw l_exception;
                case RETRY:
                    continue;
            }
        }
    }
}
