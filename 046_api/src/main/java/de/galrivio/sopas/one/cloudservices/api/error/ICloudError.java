/*
 * Describes a cloud error by numeric code, message text and underlying Throwable.
 */
package de.galrivio.sopas.one.cloudservices.api.error;

public interface ICloudError
{
    int getCode();
    
    String getMessage();
    
    Throwable getCause();
}
