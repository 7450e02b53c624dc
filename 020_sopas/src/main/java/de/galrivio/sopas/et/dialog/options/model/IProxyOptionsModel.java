package de.galrivio.sopas.et.dialog.options.model;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

/**
 * The model of the proxy server options.
 */
public interface IProxyOptionsModel {
    /** @return a property holding whether a custom proxy server should be used */
    BooleanProperty useCustomProxyProperty();

    /** @return a property holding whether a custom proxy of type HTTP should be used */
    BooleanProperty useCustomProxyTypeHttpProperty();

    /** @return a property holding whether a custom proxy of type HTTPS should be used */
    BooleanProperty useCustomProxyTypeHttpsProperty();

    /**
     * Property containing the custom proxy server host.
     *
     * @return the server
     */
    StringProperty customProxyServerAddressProperty();

    /** Property containing the custom proxy server port. */
    ObjectProperty<Number> customProxyServerPortProperty();

    /** @return a property holding whether the system proxy should be used */
    BooleanProperty useSystemProxyProperty();

    /** @return a property holding whether a custom proxy server uses explicit exclusions of remote addresses */
    BooleanProperty useAddressExclusionsProperty();

    /** @return a property holding the defined proxy address exclusions */
    StringProperty proxyAddressExlusionsProperty();

    /**
     * Processes the configuration and updates ET with the new proxy settings. Optionally presents problems to the user.
     *
     * @param msgBoxHandler the message box handler
     */
    void updateProxy(IMessageBoxHandler msgBoxHandler);
}

// EOF
