/*
 * Runs the inherited device go-online first, then adjusts the REST authenticator's session. It
 * logs out when the device's user level is OPERATOR or lower. Otherwise it logs in again at the
 * current level when that level ranks above RUN.
 */
package de.galrivio.sopas.etlogic.core.operations.goonline;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.rest.adapter.api.IAuthenticator;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.Objects;

public class WebDeviceGoOnlineOperation extends IdefixDeviceGoOnlineOperation {

    private final IAuthenticator m_authenticator;

    public WebDeviceGoOnlineOperation(IETDevice device, IDeviceModelStateMachine stateMachine, IMessageBoxHandler msgBoxHandler,
                                      ITaskProgressSupport progressSupport,
                                      GoOnlineStrategy strategy, ISynchCheckCallback synchCheckCallback, IAuthenticator authenticator) {
        super(device, stateMachine, msgBoxHandler, progressSupport, strategy, synchCheckCallback);
        // A null authenticator fails at construction with NullPointerException, so call can use
        // the field without checks.
        m_authenticator = Objects.requireNonNull(authenticator, "authenticator is null");
    }

    @Override
    public Void call() throws Exception {
        // If the inherited go-online throws, the exception propagates and the authenticator is
        // left unchanged.
        super.call();
        // The comparison counts as low when it is zero or below, so OPERATOR itself also leads to
        // a logout.
        if (getDevice().getUserLevel().compareTo(DAUserLevel.OPERATOR) <= 0) {
            m_authenticator.logout();
        } else {
            // Levels at or below RUN by ordinal are left as they are; only higher ones trigger a
            // relogin at the same level.
            if (m_authenticator.getCurrentUserLevel().getOrdinal() > UserLevel.RUN.getOrdinal()) {
                m_authenticator.relogin(m_authenticator.getCurrentUserLevel());
            }
        }

        return null;
    }
}
