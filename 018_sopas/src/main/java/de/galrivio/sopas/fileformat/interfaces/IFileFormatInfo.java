package de.galrivio.sopas.fileformat.interfaces;

import de.galrivio.sopas.framework.common.repository.IConfigurableEntity;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;

/**
 * Information provider for known file formats.
 */
public interface IFileFormatInfo extends IPackageEntity, IConfigurableEntity, IFileNameFilter, IPeerFilter {

    /**
     * Test, if the file format supports the specified operation.
     * 
     * @param operationName The operation name
     * @return <code>true</code>, if the operation is supported, <code>false</code> otherwise.
     */
    public boolean isOperationSupported(String operationName);

    /**
     * Get the file format description for this file format.
     * <p>
     * This description can be used in a user interface to distinguish the different file formats.
     * 
     * @return The description for this file format.
     */
    public String getDescription();

    /**
     * Get the configuration object of the specified configuration property key.
     * 
     * @param confPropKey The configuration property key of the bean.
     * @return The bean.
     */
    public Object getConfigBean(String confPropKey);

}
