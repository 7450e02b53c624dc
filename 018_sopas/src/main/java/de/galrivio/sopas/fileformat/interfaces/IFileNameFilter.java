package de.galrivio.sopas.fileformat.interfaces;

/**
 * Filter extension for the {@link IFileFormatInfo} interface. Can be used to check or fix
 * a given file name.
 */
public interface IFileNameFilter {

    /**
     * Checks if the given file name is acceptable for this file format.
     * 
     * @param inputFileName File names to check
     * @return <code>true</code> if the file name is valid.
     */
    boolean acceptFileName(String inputFileName);

    /**
     * Modify the input file name to a valid file name for this file format.
     * 
     * @param inputFileName File name to manipulate
     * @return The accepted file name so that it fits to this format
     */
    String fixFileName(String inputFileName);
}
