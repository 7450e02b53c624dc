package de.galrivio.sopas.scl;

/**
 * Base interface for retrieving statistics information for devices and IO primitives. Implementations of this
 * interface are returned by the application.
 * <p>
 * An instance supporting this interface may be obtained using {@link ColaDevice#getStatistics()}.
 * <p>
 * 
 * Activation of statistics for a device:
 * 
 * <pre>
 * 	device.getStatistics().setEnabled();
 * </pre>
 * 
 * Resetting statistics data for a device:
 * 
 * <pre>
 * 	device.getStatistics().reset();
 * </pre>
 * 
 * Deactivation of statistics for a device:
 * 
 * <pre>
 * 	device.getStatistics().setDisabled();
 * </pre>
 * <b>Attention:</b> Resetting the statistics data might result into <b>SPORADIC INVALID STATISTICS DATA!</b> 
 */
public interface IStatistics
{
}
