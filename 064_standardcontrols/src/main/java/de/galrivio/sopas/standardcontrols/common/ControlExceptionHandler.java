/*
 * Turns exceptions and input errors raised by controls into error dialogs shown over the control
 * context's container. One lazily created instance is shared through instance(). Each public
 * logException overload forwards to a single private method, with its arguments reordered as
 * exception, name, message. That method picks the dialog by exception type: device SRT errors get
 * their resource text, invalid values get a localized limit message, other exceptions get a reason
 * line, and a null exception is shown as a user input error.
 */
package de.galrivio.sopas.standardcontrols.common;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.control.api.util.DAInfoDialogData;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Container;
import java.text.NumberFormat;

/**
 * Implements a exception handler
 */

public class ControlExceptionHandler implements IControlExceptionHandler
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ControlExceptionHandler.class);
    /**
     * Created on the first call to instance() and never reset.
     */
    private static ControlExceptionHandler ms_exceptionHandler = null;

    public static ControlExceptionHandler instance()
    {
        if (ms_exceptionHandler == null)
        {
            synchronized (ControlExceptionHandler.class)
            {
                // The second check inside the class lock stops a thread that waited for the lock
                // from creating a second instance.
                if (ms_exceptionHandler == null)
                {
                    ms_exceptionHandler = new ControlExceptionHandler();
                }
            }
        }
        return ms_exceptionHandler;
    }

    /**
     * The parameter order differs from the public overloads: exception comes before name and
     * message.
     */
    private void logException(DAControl control, IDAControlContext context, Throwable exception, String name,
                              String message)
    {
        Container l_owner = context.getContainer();
        StringBuffer l_buffer = new StringBuffer();
        if (exception != null)
        {
            // A Throwable that is not an Exception, such as an Error, matches no branch and shows
            // no dialog.
            if (exception instanceof Exception)
            {
                if (exception instanceof DASRTException)
                {
                    // The dialog text is looked up from the exception's error number through the
                    // context's resources.
                    MessageBox.showError(l_owner, exception,
                            RES.getString("control.exception.srterror.title"),
                            context.getResources().getSRTErrorText(((DASRTException) exception).getErrorNumber()));
                }
                else if (exception instanceof DAInvalidValueException)
                {
                    String l_msg = exception.getMessage();
                    String l_title = RES.getString("control.exception.invalidvalue.title");
                    String l_localizedMsg = null;
                    try
                    {
                        // Only the first info dialog entry is used to find the node's limits.
                        if (control.getInfoDialogData().size() > 0)
                        {
                            DAInfoDialogData l_info = control.getInfoDialogData().get(0);
                            if (l_info.getNode().isNumber())
                            {
                                // Messages are matched on their exact English text. Any other
                                // text, or a node that is neither number nor choice, leaves
                                // l_localizedMsg null and falls back to the generic message.
                                if ("Value too high".equals(l_msg))
                                {
                                    Number l_maxValue = l_info.getNode()
                                                              .getNumberAttributes()
                                                              .getMaxValue();
                                    // For example, a maximum of 250 with no unit and no format
                                    // gives "250" in an English locale, and that text is inserted
                                    // into the resource message.
                                    String l_strMaxValue = formatNumber(l_maxValue, l_info.getUnit(),
                                            l_info.getNumberFormat());
                                    l_localizedMsg = RES.getMessage("control.exception.invalidvalue.message.valuetoohigh",
                                            l_strMaxValue);
                                }
                                else if ("Value too low".equals(l_msg))
                                {
                                    Number l_minValue = l_info.getNode()
                                                              .getNumberAttributes()
                                                              .getMinValue();
                                    String l_strMinValue = formatNumber(l_minValue, l_info.getUnit(),
                                            l_info.getNumberFormat());
                                    l_localizedMsg = RES.getMessage("control.exception.invalidvalue.message.valuetoolow",
                                            l_strMinValue);
                                }
                            }
                            else if (l_info.getNode()
                                              .isChoice())
                            {
                                if ("Value not in range".equals(l_msg))
                                {
                                    l_localizedMsg = RES.getMessage("control.exception.invalidvalue.message.choicevaluenotinrange",
                                            l_info.getVariable()
                                                    .getName());
                                }
                            }
                        }
                    }
                    catch (DAInvalidTypeException e)
                    {
                        l_localizedMsg = RES.getString("control.exception.invalidvalue.message");
                    }

                    if (l_localizedMsg == null)
                    {
                        l_localizedMsg = RES.getString("control.exception.invalidvalue.message");
                    }

                    // Unlike the SRT branch, this dialog gets only the title and text, not the
                    // exception itself.
                    MessageBox.showError(l_owner, l_title, l_localizedMsg);
                }
                else
                // any other exception
                {
                    // The exception's own message wins and message is only a fallback. For
                    // example, a null exception message with message "timeout" gives " Reason:
                    // timeout".
                    if (exception.getMessage() != null)
                    {
                        l_buffer.append(" Reason: ").append(exception.getMessage());
                    }
                    else
                    {
                        l_buffer.append(" Reason: ").append(message);
                    }

                    MessageBox.showError(l_owner, exception, "Runtime Exception", l_buffer.toString());
                }
            }
        }
        else
        // Exception is null
        {
            // Without a name, the text is prefixed as an IllegalArgumentException, e.g.
            // "IllegalArgumentException :: bad input".
            if (name == null)
            {
                l_buffer.append("IllegalArgumentException :: ").append(message);
            }
            else
            {
                l_buffer.append(name).append(" :: ").append(message);
            }

            MessageBox.showError(l_owner, "User Input Errors", l_buffer.toString());
        }
    }

    /**
     * Reads the field without taking the lock. It reports whether instance() has already run and
     * never creates the instance.
     */
    public static boolean isInstantiated()
    {
        if (ms_exceptionHandler != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public void logException(DAControl control, IDAControlContext context, String name, String message)
    {
        // This name-only form routes to the null-exception branch, which shows a "User Input
        // Errors" dialog.
        logException(control, context, null, name, message);
    }

    @Override
    public void logException(DAControl control, IDAControlContext context, String message)
    {
        logException(control, context, null, null, message);
    }

    @Override
    public void logException(DAControl control, IDAControlContext context, String message, Throwable exception)
    {
        logException(control, context, exception, null, message);
    }

    @Override
    public void logException(DAControl control, IDAControlContext context, String name, String message,
                             Throwable exception)
    {
        logException(control, context, exception, name, message);
    }

    /**
     * Uses the explicit format first, then the unit's format, then the default-locale instance.
     * With a unit, the value first passes through unit.toPresentationValue and the unit's label is
     * appended.
     */
    private String formatNumber(Number number, DAUnit unit, NumberFormat numberFormat)
    {
        if ((numberFormat == null) && (unit != null))
        {
            numberFormat = unit.getNumberFormat();
        }

        if (numberFormat == null)
        {
            numberFormat = NumberFormat.getInstance();
        }

        Number l_presentationValue = number;
        if (unit != null)
        {
            l_presentationValue = unit.toPresentationValue(number);
        }
        StringBuffer l_result = new StringBuffer(numberFormat.format(l_presentationValue));

        if (unit != null)
        {
            // The space is added only when the formatted number is not empty, so an empty result
            // gives just the label.
            if (l_result.length() > 0)
            {
                l_result.append(' ');
            }
            l_result.append(unit.getLabel());
        }
        return l_result.toString();
    }
}
