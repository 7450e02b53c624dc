package de.galrivio.sopas.etlogic.core;

/**
 * Interface used to control the different state transitions for sub MVCs using the state machine provided by the
 * root / base MVC
 */
public interface IModelContextBase {

    /**
     * Called on transition from NEW_CREATED / EXISTING_CREATED to RUNNING
     */
    void onRunning();

    /**
     * Called on transition from RUNNING to CONFIGURED
     */
    void onConfigure();

    /**
     * Called on transition from CONFIGURED to COMMUNICATION_SET
     */
    void onSetCommunication();

    /**
     * Called on transition from COMMUNICATION_SET to CONFIGURED
     */
    void onRemoveCommunication();

    /**
     * Called on transition from COMMUNICATION_SET to GOING_ONLINE
     */
    void onGoingOnline();
    
    /**
     * Called on transition from GOING_ONLINE to COMMUNICATION_SET
     */
    void onGoingOnlineFailed();

    /**
     * Called on transition from GOING_ONLINE to ONLINE
     */
    void onOnline();

    /**
     * Called on transition from ONLINE to GOING_OFFLINE
     */
    void onGoingOffline();

    /**
     * Complete successfully transition from GOING_OFFLINE to COMMUNICATION_SET
     */
    void onOffline();

    /**
     * Called on transition from ONLINE to CHECK_CONNECTION
     */
    void onCheckConnection();

    /**
     * Complete successfully transition from CHECK_CONNECTION to ONLINE
     */
    void onCheckConnectionSucceeded();

    /**
     * Complete failed transition from CHECK_CONNECTION to COMMUNICATION_SET
     */
    void onCheckConnectionFailed();

    /**
     * Called on transition from CONFIGURED to DESTROYED
     */
    void onDestroy();
    
}
