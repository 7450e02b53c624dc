package de.galrivio.sopas.fileformat.interfaces;

import java.awt.Container;
import java.util.Map;

/**
 * This interface is used by package plug-ins to provide a way to configure their
 * specific settings.
 * <p>
 * It will be implemented by the Start Tool or such a tool containing the /relgen
 * wizard.
 * 
 */
public interface IFileFormatConfigWizard
{
    /**
     * Shows the configuration wizard.
     * <p>
     * This method is called whenever the user activates a package implementation. This
     * occurs when
     * - the Start Tool is started and no package implementation was activated yet or
     * - when the user selects a package implementation in the "Select File Format" dialog
     * <p>
     * The configuration wizard has to retrieve all configuration data from the
     * user and return them via the provided hash map.
     * <p>
     * The wizard may show summary information about the opened release archive to the user.
     * <p>
     * On success, this method shall return <code>true</code>. If the wizard has been
     * cancelled, <code>false</code> has to be returned.
     * 
     * @param urlOfFileArchive <em>(in)</em> the opened release archive
     * @param params <em>(in/out)</em> the configuration data
     * @param parent <em>(in)</em> the window to which this dialog will be modal for
     * @return <code>true</code> on success, <code>false</code> if cancelled
     */
    public boolean showWizard( Object urlOfFileArchive, Map<String, String> params, Container parent );

    /**
     * This method returns configuration data.
     * <p>
     * Returned values have to be taken from the parameters that have been provided in
     * {@link #showWizard}.
     * 
     * @return a config data map
     */
    public Map<String, String> getConfigData();

}
