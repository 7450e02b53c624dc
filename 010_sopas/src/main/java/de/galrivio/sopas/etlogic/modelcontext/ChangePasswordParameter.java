/*
 * Holds the device model, the executor that runs work for it, and the credentials for a password
 * change, as the input to a change-password callback. All seven values are set once in the
 * constructor and only read back by the getters. The two invoke methods pass callables to the
 * executor: one queues them and returns at once, the other blocks until the result is available.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.feature.IDFXChangePasswordParameter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Parameter to change password
 */
public class ChangePasswordParameter implements IDFXChangePasswordParameter {

    private final DeviceModelExecutor m_deviceModelExecutor;
    private final DFXModel            m_model;
    private final DAUserLevel         m_currentUserlevel;
    private final String              m_currentUserlevelPassword;
    /**
     * Two user levels are kept apart: the current level with its password, and a second level with
     * the old and new password.
     */
    private final DAUserLevel         m_userlevel;
    private final String              m_oldPassword;
    private final String              m_newPassword;

    public ChangePasswordParameter(DeviceModelExecutor deviceModelExecutor,
                                   DFXModel model,
                                   DAUserLevel currentUserlevel,
                                   String currentUserlevelPassword,
                                   DAUserLevel userlevel,
                                   String oldPassword,
                                   String newPassword) {
        // No argument is checked, so null values are stored and later returned unchanged by the
        // getters.
        this.m_deviceModelExecutor = deviceModelExecutor;
        this.m_model = model;
        this.m_currentUserlevel = currentUserlevel;
        this.m_currentUserlevelPassword = currentUserlevelPassword;
        this.m_userlevel = userlevel;
        this.m_oldPassword = oldPassword;
        this.m_newPassword = newPassword;
    }

    public <R> void invokeLaterOnDeviceExecutor(Callable<R> callee) {
        // Whatever invokeLater returns is dropped, so the caller gets no handle on the callable's
        // result.
        this.m_deviceModelExecutor.invokeLater(callee);
    }

    @Override
    public <V> V invokeAndWaitOnDeviceExecutor(Callable<V> callee) throws InterruptedException, ExecutionException {
        // The calling thread blocks until the executor has run the callable; InterruptedException
        // and ExecutionException reach the caller unchanged.
        return this.m_deviceModelExecutor.invokeAndWait(callee);
    }

    public <M extends DFXModel> M getModel() {
        // Unchecked cast: the caller picks M, so a wrong choice fails with ClassCastException at
        // the caller's assignment, not here.
        return (M) this.m_model;
    }

    @Override
    public DAUserLevel getCurrentUserlevel() {
        return this.m_currentUserlevel;
    }

    @Override
    public String getCurrentUserlevelPassword() {
        return this.m_currentUserlevelPassword;
    }

    @Override
    public DAUserLevel getUserLevel() {
        return this.m_userlevel;
    }

    @Override
    public String getOldPassword() {
        return this.m_oldPassword;
    }

    @Override
    public String getNewPassword() {
        return this.m_newPassword;
    }
}
