package de.galrivio.sopas.etlogic.view.plate;

/**
 * Enum contains the different possibility of dimensioning the number of columns and rows within a {@link Plate}.
 */
public enum PlateViewStrategy {

    /**
     * Enables or disables (depending on the actual size) {@link VirtualTile}s positioned in between to create a perfect
     * pretty looking raster independent from the actual number of managed devices.
     */
    RASTER,

    /**
     * Creates only as much {@link VirtualTile}s as really required to display the devices to display.
     * <p>
     * Note: As a consequence it may happen that the resulting raster does look quite ugly in case the managed number of
     * devices does not match the used number of rows and columns of the {@link Plate}.
     */
    FREE;
}
