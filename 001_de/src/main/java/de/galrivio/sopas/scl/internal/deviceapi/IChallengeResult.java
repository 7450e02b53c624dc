/*
 * Describes a device's answer to a login challenge: its format version, a result code, and the
 * challenge and salt as short arrays.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;

public interface IChallengeResult {

  public enum ChallengeResultVersion {
    V0, V1_0_0_0
  }

  public enum Result {
    SUCCESS, INVALID_1, NOT_ACCEPTED, INVALID_3, INVALID_4, TIMELOCK_ACTIVE
  }

  ChallengeResultVersion getVersion();

  Result getResult();

  short[] getChallenge() throws DAException;

  short[] getSalt() throws DAException;
}
