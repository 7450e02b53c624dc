/*
 * Base for named items that may support bank switching. A null bank switching object passed to the
 * constructor means no support, and getBankSwitching then throws DAInvalidTypeException. Callers
 * should therefore test hasBankSwitching first. getName and getBankSwitching are final, and
 * isAvailable returns true unless a subclass overrides it.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidTypeException;

public abstract class DABlock implements IDABlock {
        private final String m_name;

        private final IDABankSwitching m_bankSwitching;

        public DABlock(String name, IDABankSwitching bankSwitching) {
                m_name = name;
                m_bankSwitching = bankSwitching;
        }

        @Override
        public boolean isAvailable() {
                return true;
        }

        @Override
        public final String getName() {
                return m_name;
        }

        @Override
        public boolean hasBankSwitching() {
                return m_bankSwitching != null;
        }

        @Override
        public final IDABankSwitching getBankSwitching() throws DAInvalidTypeException {
                if (!hasBankSwitching()) {
                        throw new DAInvalidTypeException("No bank switching support available.");
                }
                return m_bankSwitching;
        }
}
