/*
 * Replaces a subset of device operations from IdefixDeviceOperationFactory with web-interface
 * behavior and uses an IAuthenticator for login and logout. Go-online gets the authenticator as an
 * extra argument. Login and logout become small lambdas that call the authenticator directly.
 * Compatibility is reported without contacting the device, and import uses a WebUi-specific
 * operation. All other operations come from the superclass unchanged, and each still returns a
 * Callable that does nothing until call() runs.
 */
package de.galrivio.sopas.etlogic.core;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.rest.adapter.api.IAuthenticator;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.etlogic.auth.DeviceLoginResult;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.core.operations.goonline.WebDeviceGoOnlineOperation;
import de.galrivio.sopas.etlogic.core.operations.spcimport.IdefixWebUiDeviceImportOperation;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/** Operation factory creating device specific WebUi operations only. */
public class WebUiDeviceOperationFactory extends IdefixDeviceOperationFactory
{
    /**
     * Required for the whole lifetime of the factory; the second constructor rejects null.
     */
    private final IAuthenticator m_authenticator;

    /**
     * Ctor.
     * 
     * @param device
     *            the device.
     * @param authenticator
     *            the authenticator to login at device side
     */
    public WebUiDeviceOperationFactory(IETDevice device, IAuthenticator authenticator)
    {
        // Derives the state machine from the device's model context, so a null device fails on
        // this call before the superclass constructor runs.
        this(device, device.getModelContext().getStateMachine(), authenticator);
    }

    /**
     * Ctor.
     * 
     * @param device
     *            the device.
     * @param stateMachine
     *            the state machine.
     * @param authenticator
     *            the authenticator to login at configuration (device) side.
     */
    public WebUiDeviceOperationFactory(
            IETDevice device,
            IDeviceModelStateMachine stateMachine,
            IAuthenticator authenticator)
    {
        super(device, stateMachine);

        // Fails fast with a NullPointerException naming the argument, before any operation can be
        // created.
        m_authenticator = Objects.requireNonNull(authenticator, "authenticator is null");
    }

    /**
     * Takes the same inputs as the superclass's go-online, plus m_authenticator, which only this
     * override passes.
     */
    @Override
    public Callable<Void> createGoOnlineOperation(
            IMessageBoxHandler msgBoxHandler,
            ITaskProgressSupport progress,
            GoOnlineStrategy strategy,
            ISynchCheckCallback synchCheckCallback)
    {
        return new WebDeviceGoOnlineOperation(
                m_device,
                m_stateMachine,
                msgBoxHandler,
                progress,
                strategy,
                synchCheckCallback,
                m_authenticator);
    }

    @Override
    public Callable<List<LoginResult>> createLoginOperation(DAUserLevel level, String password)
    {
        // The authentication runs when call() is invoked, not when the operation is created.
        return () -> {
            // A null level counts as a failed login and short-circuits before level.intValue() is
            // reached. Otherwise the DAUserLevel's int value is looked up as a UserLevel ordinal,
            // so the mapping depends on both numbering their levels alike.
            if (level == null || !m_authenticator.login(UserLevel.fromOrdinal(level.intValue()), password))
            {
                // Failure yields a one-element list carrying a DAAccessException instead of
                // throwing, so callers must inspect the result to detect it.
                return Arrays.asList(new LoginResult[] {
                        DeviceLoginResult
                                .createFailed(level, m_device, new DAAccessException("Authentication failed.")) });
            }

            // Success also yields a one-element list, and it is fixed-size as returned by
            // Arrays.asList.
            return Arrays.asList(new LoginResult[] { DeviceLoginResult.createSuccessful(level, m_device) });
        };
    }

    @Override
    public Callable<Void> createLogoutOperation()
    {
        return () -> {
            m_authenticator.logout();
            // Returns null because the Callable's type is Void.
            return null;
        };
    }

    @Override
    public Callable<Boolean> createCheckCompatibilityOperation()
    {
        // Always reports compatible without contacting the device.
        return () -> true;
    }

    @Override
    public Callable<Void> createImportOperation(
            ISpcDeviceInfo spcDeviceInfo,
            ISpcReader spcReader,
            ISpcParameterset spcParameterset,
            SpcProgressListener spcProgressListener,
            SpcCancelCallback spcCancelCallback)
    {
        // Uses the WebUi import operation with exactly the arguments the caller gave.
        return new IdefixWebUiDeviceImportOperation(
                m_device,
                spcDeviceInfo,
                spcReader,
                spcParameterset,
                spcProgressListener,
                spcCancelCallback);
    }
}
