/*
 * Maps the outcome of each reported variable read, variable write or method invocation to an
 * Instruction. The result is PASS when no exception came with the report and RETRY when one did,
 * so a failed data access is asked to be repeated instead of stopped.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.List;

/**
 * This strategy (observer) will 
 * <ul>
 * <li>{@link Instruction#RETRY} on data access failures</li>
 * <li>SOPAS communication layer {@link ErrorType}s will be passed through</li>
 * </ul>
 */
final class FailNeverObserver extends ConnectionObserver {

    @Override
    public Instruction reportReadVariable(final List<Integer> hubAddress, final IDAVariable variable, IDANode value, final DAException exception) {

        // Hub address, variable and value play no part in the decision; only whether an exception
        // is present matters.
        return (exception == null ? Instruction.PASS : Instruction.RETRY);
    }

    @Override
    public Instruction reportWriteVariable(final List<Integer> hubAddress, final IDAVariable variable, final IDANode value, final DAException exception) {

        return (exception == null ? Instruction.PASS : Instruction.RETRY);
    }

    @Override
    public Instruction reportInvokeMethod(final List<Integer> hubAddress, final IDAMethod method, final IDANode parameter, final IDANode result, final DAException exception) {

        return (exception == null ? Instruction.PASS : Instruction.RETRY);
    }
}
