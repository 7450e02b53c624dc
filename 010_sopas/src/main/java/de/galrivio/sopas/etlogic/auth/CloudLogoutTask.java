package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class CloudLogoutTask extends GlobalTask<Void> {

    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(CloudLogoutTask.class);
    private final ICloudUserService m_cloudUserService;

    /**
     * Constructor of CloudLogoutTask.
     * This Constructor fetches bean of type {@link ICloudUserService} from {@link AppContext}.
     *
     * @param msgBoxHandler             the popup window in front, to display info or errors to the user.
     */
    public CloudLogoutTask(IMessageBoxHandler msgBoxHandler) {
        // Looks the service up by bean name; a bean of another type fails the cast with a
        // ClassCastException.
        this( msgBoxHandler, (ICloudUserService)AppContext.getBean( "CloudUserService" ) );
    }

     /**
     * Constructor of CloudLogoutTask
     *
     * @param msgBoxHandler             the popup window in front, to display info or errors to the user
     * @param cloudUserService          {@link ICloudUserService} to be used for logout
     */
    public CloudLogoutTask( IMessageBoxHandler msgBoxHandler, ICloudUserService cloudUserService ) {
        this(RES.getMessage("CloudLogoutTask.title"), new CloudLogoutResultHandler(msgBoxHandler), cloudUserService);
    }

    /**
     * Uses the super constructor without a validation handler, so unlike the login task there is
     * no step before doWork.
     */
    private CloudLogoutTask( String title, IResultHandler<Void> resultHandler, ICloudUserService cloudUserService ) {
        super( title, resultHandler );
        m_cloudUserService = cloudUserService;
    }


    /**
     * Delegates to the service; exceptions from logout are not caught here. Void, so the result is
     * always null.
     */
    @Override
    protected  Void doWork() throws Exception {
        m_cloudUserService.logout();
       return null;
    }

}
