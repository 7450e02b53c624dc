package de.galrivio.sopas.message;

/**
 * Class-listener for long-running operations. Informs about operation progress
 * (usually input and output of files) and messages.<BR>
 * {@scl.api.type Interface}
 * @see IMessage
 */
public interface IMessageListener {

    /**
     * Informs about new message.
     * 
     * @param message message to be reported
     */
    void receive(IMessage message);
    /**
     * Informs about progress of dedicated operation (file input, output).
     * 
     * @param progress      current progress or size of data that have been 
     *                      read, written or compared.
     * @param length        total scope of data that must be read, written
     *                      or compared.
     */
    void progress(long progress, long length);

}
