package de.galrivio.sopas.div06.firmwareupdate.model;

/**
 * The firmware update result of one component.
 */
public interface IFwStored {

    /** @return the board Index of this Component. */
    short getIBoard();

    /** @return the component Index of this Component at the board. */
    short getIComponent();

    /** reads the version of the external firmware section read at the device. */
    String getVersionExt();

    /** reads the version of the internal firmware section read at the device. */
    String getVersionInt();

    /** <code>true</code> if checksum was <b>OK</b> (according to the device). */
    boolean getChecksumOKExt();

    /** <code>true</code> if checksum was <b>OK</b> (according to the device). */
    boolean getChecksumOKInt();

}
