package de.galrivio.sopas.div06.firmwareupdate.ssp;

/**
 * The values come from a "part:" line. FirmwareHeader rejects negative values for all three.
 */
public interface IFirmwareHeader
{
    /**
     * Returns the board index where this part of the image belongs to
     * @return the board index
     */
    int getBoardIndex();
    
    /**
     * Returns the component index
     * @return the index of the device to be updated
     */
    int getComponentIndex();
    
    /**
     * Returns the number of bytes for the content after the text header line
     * @return the number of bytes for the content after the text header line
     */
    int getImageLength();
}
