package de.galrivio.svs.api.ag;

/**
 * Interface for a specific ROI filter configuration.
 *
 */
public interface IDataROIFilter extends IDataFilterBase {
    /**
     * Configures the top row of the ROI filter.
     * 
     * @param topRow to set
     * @return true if setting was successful, false otherwise
     */
    boolean setTopRow(int topRow);

    /**
     * Configures the bottom row of the ROI filter.
     * 
     * @param bottomRow to set
     * @return true if setting was successful, false otherwise
     */
    boolean setBottomRow(int bottomRow);
    
    /**
     * Configures the left column of the ROI filter.
     * 
     * @param leftColumn to set
     * @return true if setting was successful, false otherwise
     */
    boolean setLeftColumn(int leftColumn);
    
    /**
     * Configures the right column of the ROI filter.
     * 
     * @param rightColumn to set
     * @return true if setting was successful, false otherwise
     */
    boolean setRightColumn(int rightColumn);
    
    /**
     * Reads the top row of the ROI filter.
     * 
     * @return top row
     */
    int getTopRow();
    
    /**
     * Reads the bottom row of the ROI filter.
     * 
     * @return bottom row
     */
    int getBottomRow();

    /**
     * Reads the left column of the ROI filter.
     *
     * @return left column
     */
    int getLeftColumn();
    
    /**
     * Reads the right column of the ROI filter.
     *
     * @return right column
     */
    int getRightColumn();
}//interface
