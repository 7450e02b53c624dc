package de.galrivio.sopas.one.cloudservices.api.auth;

import java.util.Optional;

/**
 * <p>
 * This class provides functionality to determine an {@code IAuthorizationToken} from the underlying platform. This
 * interface implies that a prior authentication with the underlying platform was issued.
 * </p>
 * <p>
 * It is the implementing classes responsibility to refresh the token if necessary or recover from expiration.
 * </p>
 *
 */
public interface IAuthorizationTokenProvider
{
    /**
     * @return the frameworks {@code IAuthorizationToken} with its access token if it is available or an empty
     *         {@code Optional} if its unavailable.
     */
    Optional<IAuthorizationToken> get();
}
