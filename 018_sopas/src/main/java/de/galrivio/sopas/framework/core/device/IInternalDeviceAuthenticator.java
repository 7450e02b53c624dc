/*
 * Extends the public device authenticator with access to per-instance authenticators by name and
 * with a paired unlock and lock.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;

import java.util.List;

public interface IInternalDeviceAuthenticator extends IDeviceAuthenticator {

  public List<?> getInstanceNames();

  public IDeviceAuthenticator getInstanceAuthenticator(String instance);

  /**
   * @see de.galrivio.sopas.framework.common.IDeviceAuthenticator#addAuthenticatorListener(de.galrivio.sopas.framework.common.IAuthenticatorListener)
   */
  @Override
  public void addAuthenticatorListener(IAuthenticatorListener listener);

  /**
   * @see de.galrivio.sopas.framework.common.IDeviceAuthenticator#removeAuthenticatorListener(de.galrivio.sopas.framework.common.IAuthenticatorListener)
   */
  @Override
  public void removeAuthenticatorListener(IAuthenticatorListener listener);

  /**
   * In AuthenticatorProxy the array holds one cookie per member authenticator, and lock expects
   * that same array back, in the same order.
   */
  public int[] unlock(UserLevel minUserLevel) throws NapiException;

  public void lock(int[] cookies) throws NapiException;

}
