/*
 * Rates how well a device-object package entity fits a device identity. Equal name and version is
 * a perfect match; otherwise the entity's optional compatibility filter may accept the name and
 * version, and null means no match. The entity must be of type DEVICEOBJECT, which is checked by
 * assertion.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.CompatibilityFilter;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.utils.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class DeviceObjectMatcher {
  private static final Logger LOG = Logger.getLogger(DeviceObjectMatcher.class.getName());

  public static DeviceMatcher.MatchType matchDevice(IPackageEntity targetEntity, Ident dataIdent) {
    Assert.evalAssertion(EntityType.DEVICEOBJECT.equals(targetEntity.getType()));

    Ident l_deviceIdent = targetEntity.getIdent();

    if (l_deviceIdent.getName().equals(dataIdent.getName()) &&
        l_deviceIdent.getVersion().equals(dataIdent.getVersion())) {
      LOG.log(Level.INFO, "Found Perfect Match");

      return DeviceMatcher.MatchType.PERFECT_MATCH;
    }

    // Evaluate that we can match this device
    CompatibilityFilter l_compatibilityFilter = (CompatibilityFilter) targetEntity.getExtendedInfo("CompatibilityFilter");
    // Entities without a CompatibilityFilter in their extended info can only match perfectly.
    if (null != l_compatibilityFilter) {
      if (l_compatibilityFilter.matches(dataIdent.getName(), dataIdent.getVersion())) {
        return DeviceMatcher.MatchType.COMPATIBILITY_MATCH;
      }
    }

    return null;
  }

}
