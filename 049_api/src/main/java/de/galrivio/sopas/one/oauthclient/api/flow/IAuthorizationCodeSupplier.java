package de.galrivio.sopas.one.oauthclient.api.flow;

import java.util.concurrent.CompletableFuture;

/**
 * Obtains the code asynchronously. The future completes once the code for the given flow is
 * available.
 */
@FunctionalInterface
public interface IAuthorizationCodeSupplier {

    /**
     * Fetches authorization code as result of {@link CompletableFuture} based on the
     * authorization code flow.
     *
     * @param flow the flow describing the request
     * @return future promising the authorization code eventually
     */
    CompletableFuture<AuthorizationCode> getAuthorizationCode(AuthorizationCodeFlow flow);

}
