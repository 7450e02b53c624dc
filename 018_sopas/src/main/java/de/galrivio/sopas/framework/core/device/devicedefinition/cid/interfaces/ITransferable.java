package de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;

/**
 * The interface definition for transferable elements, which can be
 * downloaded to and uploaded from the device.
 */
public interface ITransferable extends IEventable {

    /**
     * Index of this item as a variable, separate from the event index from IEventable and from the
     * sub index within the parent.
     */
    int getVarIndex();

    UserLevel getUserLevel();

    CommunicationLoadClassification getLoadClass();

    /**
     * Marks parameters changed by the application.
     *
     * @return true if the parameter is marked, false otherwise
     */
    boolean isMarked();

    /**
     * Removes the mark from some variables.
     * <p/>
     * This will evaluate all children and returns the LEAFS which have removed
     * the mark
     */
    void clearMarks();

    /**
     * Counterpart of clearMarks; afterwards isMarked reports true for this item.
     */
    void setMark();

    /**
     * Returns the elements that are currently marked.
     */
    ArrayList<ICIDElement> getMarked();

    /**
     * Serializes this item with the given serializer.
     *
     * @return serialized byte[] representation of this variable
     */
    byte[] getDownloadData(ILegacyTransformer transformer);

    /**
     * Sets the data for this parameter.
     *
     * @param data the raw data for this parameter
     * @param offset the current buffer offset
     * @param transformer the transformer used to read the data
     * @return new offset of buffer after calling this method
     * @see ICIDElement
     */
    int setUploadData(byte[] data, int offset, ILegacyTransformer transformer) throws TypeCheckException;

    /**
     * Checks if a hash value for this item is supported.
     *
     * @return true if a hash value for this item is supported (exists in cid)
     */
    boolean isHashValueSupported();

    /**
     * Returns the hash value for this item.
     *
     * @return the stored hash value, iff supported, 0 otherwise
     */
    long getHashValue();

    /**
     * Sets the hash value for this item.
     *
     * @param hashValue the has value to set for this item
     */
    void setHashValue(long hashValue);

    /**
     * Buffer variant of getDownloadData: it writes into the given buffer instead of returning a
     * new array.
     */
    void getDownloadDataInto(ByteBuffer buffer, ILegacyTransformer pTransformer);

    /**
     * Buffer variant of setUploadData: the buffer carries the read position, so no new offset is
     * returned, and no TypeCheckException is declared.
     */
    void setUploadData(ByteBuffer pBuffer, ILegacyTransformer transformer);

    /**
     * Indicates if this instance is a node, or a file.
     *
     * @return boolean true if file , false otherwise
     */
    boolean isFile();

    /**
     * Returns the name of the file source. The returned value may be null if no
     * filesource is set
     *
     * @return the file name
     */
    String getFileName();

    /**
     * Core layer representation of this item as a variable, alongside getCoreEvent from
     * IEventable.
     */
    ICoreVariable getCoreVariable();
}
