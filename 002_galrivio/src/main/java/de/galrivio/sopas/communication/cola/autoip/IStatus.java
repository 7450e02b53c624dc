package de.galrivio.sopas.communication.cola.autoip;

/**
 * Interface to represent the status of an IP Config
 * 
 * For every single sensor in proposal there will be a evaluated status after
 * the AutoIP search is finished. This interface is how you get Information's
 * about the status
 */
public interface IStatus {
            /**
             * The boolean status is true if everything was OK
             * @return status true if everything was OK
             */
            public boolean getStatus();
            /**
             * A more readable status with the following contents.
             * @return more readable status as String. Here an overwiev:
             * IAutoIPConstants.NOVALUE
             * IAutoIPConstants.UNKNOWN
             * IAutoIPConstants.SUCCESSFULLY
             * IAutoIPConstants.CONFIGFAILED
             * IAutoIPConstants.WRITEPROTECTED
             * IAutoIPConstants.IPINUSE
             */
            public String getStatusMessage();

}
