package de.galrivio.sopas.one.oauthclient.api;

import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;
import de.galrivio.sopas.one.oauthclient.api.flow.IAuthorizationCodeSupplier;

import java.io.IOException;
import java.util.Optional;

/**
 * There are two entry points. One promotes an authorization code that is already known; the other
 * first obtains the code from a supplier. Both return an Optional credential and report network
 * failures as IOException.
 */
public interface IAuthorizationService {

    /**
     * Promote a given AuthorizationCode to a credential.
     * 
     * @param flow the flow configuration
     * @param authCode the code to promote
     * @return token / credential
     * @throws IOException if anything fails on the 
     * HTTP / network level
     */
    Optional<ICredential> authorize(AuthorizationCodeFlow flow, AuthorizationCode authCode)
            throws IOException;

    /**
     * Executes the authorization process, obtaining the
     * authorization code from the given supplier.
     * 
     * @param flow the flow configuration
     * @param supplier interface instance to obtain the authorization code
     * @return a valid credential (token)
     * @throws IOException if anything fails on the 
     * HTTP / network level
     */
    Optional<ICredential> authorize(
            AuthorizationCodeFlow flow, IAuthorizationCodeSupplier supplier)
            throws IOException;

}
