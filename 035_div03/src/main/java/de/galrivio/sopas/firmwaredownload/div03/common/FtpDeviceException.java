package de.galrivio.sopas.firmwaredownload.div03.common;

/**
* This class is used, if the download/configuration of the Ftp client is not success
* and should be reported.
*/
public class FtpDeviceException extends Exception
{

    /**
     * All four constructors only pass their arguments to Exception. This is a checked exception,
     * so callers of the throwing IFtpDevice methods must catch or declare it.
     */
    public FtpDeviceException()
    {
        super();
    }

    public FtpDeviceException(String message,
                              Throwable cause)
    {
        super(message, cause);
    }

    public FtpDeviceException(String message)
    {
        super(message);
    }

    public FtpDeviceException(Throwable cause)
    {
        super(cause);
    }
}
