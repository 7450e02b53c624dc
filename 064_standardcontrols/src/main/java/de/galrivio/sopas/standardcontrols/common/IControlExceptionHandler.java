package de.galrivio.sopas.standardcontrols.common;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.IDAControlContext;

/**
 * Allows exceptions which occur during an operation the standard controls is to perform to be re-routed to the
 * UI. The UI may choose to display these exceptions to the user or log them in some way.
 *
 * @see ControlExceptionHandler
 *
 */
public interface IControlExceptionHandler
{
    /**
     * Version of logException without exception, with a name to identify the error.
     *
     * @param control
     *            The control responsible for the exception
     * @param context
     *            used to access device, resources and gui
     * @param name
     *            Name of id to identify error
     * @param message
     *            The log message
     */
    public void logException(DAControl control, IDAControlContext context, String name, String message);

    /**
     * Version of logException without exception, for cases where a new exception should be thrown without
     * interrupting the control flow.
     *
     * @param control
     *            The control responsible for the exception
     * @param context
     *            used to access device, resources and gui
     * @param message
     *            The log message to be displayed
     *            
     */
    public void logException(DAControl control, IDAControlContext context, String message);

    /**
     * Version of logException with an exception. The message is used when the exception carries no message
     * of its own.
     *
     * @param control
     *            The control responsible for the exception
     * @param context
     *            used to access device, resources and gui
     * @param message
     *            The message to be displayed
     * @param exception
     *            The exception to be logged
     *            
     */
    public void logException(DAControl control, IDAControlContext context, String message, Throwable exception);

    /**
     * Version of logException with an exception. This method allows passing a message using a <code>name</code> or
     * <code>prefix</code> which can be later used to identify the source of the exception.
     *
     * @param control
     * @param context
     *            used to access device, resources and gui
     * @param name
     * @param message
     * @param exception
     */
    public void logException(DAControl control, IDAControlContext context, String name, String message,
                             Throwable exception);


}
