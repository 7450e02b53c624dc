/*
 * Computes timeouts in milliseconds for device operations such as variable reads and writes,
 * method calls and event-state changes. Each timeout adds up a base (a QoSController preference
 * constant, or a fixed 2000 ms for method responses), the additional timeout, a transfer-rate
 * share, and a hub surcharge for devices behind a non-root hub. The sum is then scaled by the
 * timeout factor. The transfer-rate share is non-zero only while the user setting enabling it is
 * on. QoSController creates one instance per connection and installs it on Cola connections.
 */
package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.scl.CommunicationLoadClassification;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.TransferRateCalculator;
import de.galrivio.sopas.utils.HubAddress;

import java.util.logging.Logger;

public class ETTimeoutProvider extends TimeoutProvider
{

	private static final Logger LOG = Logger.getLogger(ETTimeoutProvider.class.getName());
    
    private static final int DEFAULT_ADDITIONAL_TIMEOUT = 0;
    private static final double DEFAULT_TIMEOUT_FACTOR = 1;
    /**
     * Added once per timeout, and only for SCL devices addressed through a hub other than the
     * root.
     */
    private static final int ADDITIONAL_HUB_TIMEOUT = 1000; // in ms.
    
    /**
     * Kept at zero or above by setAdditionalTimeout, so it can only lengthen a timeout.
     */
    private int m_additionalTimeout = DEFAULT_ADDITIONAL_TIMEOUT;
    /**
     * Kept at 1.0 or above by setTimeoutFactor, so applyFactor never shortens the summed timeout.
     */
    private double m_timeoutFactor = DEFAULT_TIMEOUT_FACTOR;

    /**
     * set an additional timeout for all communication related actions
     * 
     * @param value additional timeout in milliseconds
     */
    public void setAdditionalTimeout(int value)
    {
        // Negative input is stored as 0, so -500 becomes 0 and 250 stays 250.
        m_additionalTimeout = (value >= 0) ? value : 0;
    }

    /**
     * get the additional timeout (in ms) set via setAdditionalTimeout.
     * The default value is 0.
     */
    public int getAdditionalTimeout()
    {
        return m_additionalTimeout;
    }
    
    /**
     * set an timeout factor for all communication related actions
     * 
     * @param value timeout factor
     */
    public void setTimeoutFactor(double value)
    {
        // Anything below 1 is stored as 1.0, so 0.5 becomes 1.0. NaN also fails the comparison and
        // becomes 1.0.
        m_timeoutFactor = (value >= 1) ? value : 1.0d;
    }

    /**
     * get the timeout factor (see setTimeoutFactor)
     * The default value is 1.0.
     */
    public double getTimeoutFactor()
    {
        return m_timeoutFactor;
    }
    
    private int applyFactor(int value)
    {
        // The cast truncates toward zero, so 1001 * 1.5 = 1501.5 gives 1501. A product above
        // Integer.MAX_VALUE is narrowed to Integer.MAX_VALUE instead of wrapping.
        return (int) (value * m_timeoutFactor);
    }
    
    /**
     * Builds the read timeout on QoSController.CONNECTION_TIMEOUT. The variable's type only
     * selects the load classification passed to the transfer-rate calculation.
     */
    public int getReadVariableTimeout(IDADevice device, String variableName, int defaultTimeout)
    {
        // Creates a value node for the named variable so its type can be inspected. It throws if
        // the device has no variable of that name.
        IDANode l_var = device.getVariable(variableName).createValue();
        CommunicationLoadClassification l_classifier = CommunicationLoadClassification.COMPLEX;
        
        // Basic-typed variables count as SIMPLE load and all others stay COMPLEX. This only
        // matters when transfer-rate calculation is enabled.
        if (l_var.isBasicType())
        {
            l_classifier = CommunicationLoadClassification.SIMPLE;
        }
        
        //loads        
        if (l_var.isBasicType())
        {
            ;
        }
        
        //calculate transfer rate if set
        int l_calculateTransferRate = this.getCalculatedTransferRate(device, l_classifier);
        // Example: if CONNECTION_TIMEOUT were 3000, with an additional 500, a transfer share of 0,
        // a hub surcharge of 1000 and a factor of 1.5, the result is (3000 + 500 + 0 + 1000) * 1.5
        // = 6750.
        int l_timeout = applyFactor(QoSController.CONNECTION_TIMEOUT + m_additionalTimeout + l_calculateTransferRate + calculateAdditionalHubTimeout(device));
        LOG.finest("Total timeout for reading a variable was calculated to " + l_timeout + "ms.");
        return l_timeout;

    }

    /**
     * Uses the same formula as reads. The classification comes from the device's variable
     * definition, not from newValue.
     */
    public int getWriteVariableTimeout(IDADevice device, String variableName, IDANode newValue, int defaultTimeout)
    {
        IDANode l_var = device.getVariable(variableName).createValue();
        CommunicationLoadClassification l_classifier = CommunicationLoadClassification.COMPLEX;
        
        if (l_var.isBasicType())
        {
            l_classifier = CommunicationLoadClassification.SIMPLE;
        }
        
        //loads        
        if (l_var.isBasicType())
        {
            ;
        }
        
        //calculate transfer rate if set
        int l_calculateTransferRate = this.getCalculatedTransferRate(device, l_classifier);
        LOG.finest("Calculated additional timeout for: getWriteVariableTimeout: " + l_calculateTransferRate + " ms ;Classifier: " + l_classifier);
        int l_timeout = applyFactor(QoSController.CONNECTION_TIMEOUT + m_additionalTimeout + l_calculateTransferRate + calculateAdditionalHubTimeout(device));
        LOG.finest("Total timeout for writing a variable was calculated to " + l_timeout + "ms.");
        return l_timeout;
    }

    /**
     * Always classed as COMPLEX. The base is a fixed 2000 ms rather than a preference value, so
     * with no extras and factor 1.0 the result is exactly 2000.
     */
    public int getMethodResponseTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout)
    {
        //loads        
        CommunicationLoadClassification l_classifier = CommunicationLoadClassification.COMPLEX;
        
        //calculate transfer rate if set
        int l_calculateTransferRate = this.getCalculatedTransferRate(device, l_classifier);
        LOG.finest("Calculated additional timeout for: getMethodResponseTimeout: " + l_calculateTransferRate + " ;Classifier: " + l_classifier);
        int l_timeout = applyFactor(2000 + m_additionalTimeout + l_calculateTransferRate + calculateAdditionalHubTimeout(device));
        LOG.finest("Total timeout for method response was calculated to " + l_timeout + "ms.");
        return l_timeout;
    }

    /**
     * The base is QoSController.METHOD_TIMEOUT, and the load is always classed as COMPLEX.
     */
    public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout)
    {
        //loads        
        CommunicationLoadClassification l_classifier = CommunicationLoadClassification.COMPLEX;
        
        //calculate transfer rate if set
        int l_calculateTransferRate = this.getCalculatedTransferRate(device, l_classifier);
        LOG.finest("Calculated additional timeout for: getMethodExecutionTimeout: " + l_calculateTransferRate + " ;Classifier: " + l_classifier);
        int l_timeout = applyFactor(QoSController.METHOD_TIMEOUT + m_additionalTimeout + l_calculateTransferRate + calculateAdditionalHubTimeout(device));
        LOG.finest("Total timeout for method execution was calculated to " + l_timeout + "ms.");
        return l_timeout;
    }

    public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout, int declaredTimeout)
    {
        //loads        
        CommunicationLoadClassification l_classifier = CommunicationLoadClassification.COMPLEX;
        
        //calculate transfer rate if set
        int l_calculateTransferRate = this.getCalculatedTransferRate(device, l_classifier);
        LOG.finest("Calculated additional timeout for: getMethodExecutionTimeout: " + l_calculateTransferRate + " ;Classifier: " + l_classifier);
        // A declared timeout can only lengthen the base, never shorten it. If METHOD_TIMEOUT were
        // 5000, a declared 8000 gives base 8000 and a declared 1000 still gives 5000.
        int l_timeout = applyFactor(Math.max(QoSController.METHOD_TIMEOUT , declaredTimeout) + m_additionalTimeout + l_calculateTransferRate + calculateAdditionalHubTimeout(device));
        LOG.finest("Total timeout for method execution was calculated to " + l_timeout + "ms.");
        return l_timeout;        
    }

    /**
     * Computed exactly like the four-argument method execution timeout, on a METHOD_TIMEOUT base.
     */
    public int getTerminateMethodTimeout(IDADevice device, String methodName, int defaultTimeout)
    {
        //loads        
        CommunicationLoadClassification l_classifier = CommunicationLoadClassification.COMPLEX;
        
        //calculate transfer rate if set
        int l_calculateTransferRate = this.getCalculatedTransferRate(device, l_classifier);
        LOG.finest("Calculated additional timeout for: getTerminateMethodTimeout: " + l_calculateTransferRate + " ;Classifier: " + l_classifier);
        int l_timeout = applyFactor(QoSController.METHOD_TIMEOUT + m_additionalTimeout + l_calculateTransferRate + calculateAdditionalHubTimeout(device));
        LOG.finest("Total timeout for terminate method was calculated to " + l_timeout + "ms.");
        return l_timeout;
    }

    /**
     * Uses the connection timeout as its base, like variable reads, but always classes the load as
     * COMPLEX.
     */
    public int getSetEventStateTimeout(IDADevice device, String elementName, int defaultTimeout)
    {
        //loads        
        CommunicationLoadClassification l_classifier = CommunicationLoadClassification.COMPLEX;
        
        //calculate transfer rate if set
        int l_calculateTransferRate = this.getCalculatedTransferRate(device, l_classifier);
        LOG.finest("Calculated additional timeout for: getSetEventStateTimeout: " + l_calculateTransferRate + " ;Classifier: " + l_classifier);
        int l_timeout = applyFactor(QoSController.CONNECTION_TIMEOUT + m_additionalTimeout + l_calculateTransferRate + calculateAdditionalHubTimeout(device));
        LOG.finest("Total timeout for set event state was calculated to " + l_timeout + "ms.");
        return l_timeout;        
    }

    /**
     * Uses the connection timeout as its base. It is the only calculation here that does not log
     * the transfer-rate share separately.
     */
    public int getAsyncPollingTimeout(IDADevice device, int defaultTimeout)
    {
        //loads        
        CommunicationLoadClassification l_classifier = CommunicationLoadClassification.COMPLEX;
        
        //calculate transfer rate if set
        int l_calculateTransferRate = this.getCalculatedTransferRate(device, l_classifier);
        int l_timeout = applyFactor(QoSController.CONNECTION_TIMEOUT + m_additionalTimeout + l_calculateTransferRate + calculateAdditionalHubTimeout(device));
        LOG.finest("Total timeout for async polling was calculated to " + l_timeout + "ms.");
        return l_timeout;        
    }
    
    /**
     * Returns 1000 for an AbstractDeviceImpl whose context carries a hub address other than
     * ROOT_ADDRESS, and 0 in every other case.
     */
    private int calculateAdditionalHubTimeout(IDADevice device)
    {
        if (device instanceof AbstractDeviceImpl)
        {
            AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;
            // A null hub address is treated as root. The == comparison matches only the
            // ROOT_ADDRESS instance itself.
            if (l_device.getContext().getHubAddress() == null || l_device.getContext().getHubAddress() == HubAddress.ROOT_ADDRESS)
            {
                return 0;
            }
            else
            {
                LOG.fine("Adding additional timeout of " + ADDITIONAL_HUB_TIMEOUT + " ms to device (hub device)");
                return ADDITIONAL_HUB_TIMEOUT; // just a basic number (constant...)
            }
        }
        else
        {
            // Device implementations outside AbstractDeviceImpl expose no context, so they never
            // get the hub surcharge.
            LOG.fine("Can only apply addional hub timeout on SCL devices.");
            return 0;
        }
    }
    
    /**
     * Returns the transfer-rate share from TransferRateCalculator while the user setting is on,
     * and 0 otherwise.
     */
    private int getCalculatedTransferRate(IDADevice device,CommunicationLoadClassification classifier)
    {

        //check if transfer rate calculation shall be used
        boolean l_transferCheck = Boolean.valueOf(ETPrefs.getUserSetting("AutoTranferrateCheck", "False"));

        if (l_transferCheck)
        {
            int l_calculateTransferRate = TransferRateCalculator.calculateTransferRate(device, classifier);
            LOG.finest("Calculated additional timeout for: getReadVariableTimeout: " + l_calculateTransferRate + " ;Classifier: " + classifier);
            return l_calculateTransferRate;
        }
        else
        {
            return 0;
        }

    }
}
