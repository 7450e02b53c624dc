/*
 * Device object for the DME5000 that supplies its device definition by reflection and downloads
 * parameter lists in batches grouped by sub-index. downloadParameterList sorts the incoming
 * parameters per sub-index, unlocks each affected device definition at the highest required user
 * level, hands each batch to the inherited download, then calls the CID method ParameterValidate
 * if any parameter belongs to the Para group. The cookies returned by unlocking are the shared
 * state the finally block uses to lock each unlocked definition again, on success or failure.
 */
package de.galrivio.sopas.devices.dme5000.core;

import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.SubProgressSupport;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.LegacyDeviceObject;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDEntity;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class DME5000 extends LegacyDeviceObject {

  /** Static Name of the Parameter Group found in the CID */
  private static final String PARAMETER_GROUP_NAME = "Para";

  /** Name of the Validate Method found in the CID */
  private static final String PARAM_VALIDATE_METHOD_NAME = "ParameterValidate";

  /**
   * {@inheritDoc}
   */
  protected List createDeviceDefinitions() {
    List l_list = new ArrayList(1);
    
    try {
      // The class is loaded by name and built through its (String, String, int) constructor, here
      // with sub-index -1; any failure, such as a missing class or constructor, becomes an
      // IllegalStateException naming the cause.
      Class l_clazz = (Class) DME5000.class.getClassLoader()
          .loadClass("de.galrivio.sopas.devices.dme5000.core.DME5000DD");
      Constructor l_constructor = l_clazz.getConstructor(new Class[] { String.class,
        String.class, Integer.TYPE});
      l_list.add(l_constructor.newInstance(new Object[] { "DME5000", "DME5000",
          new Integer(-1) }));
      return l_list;
    } catch (Exception e) {
      throw new IllegalStateException(
          "Can't load device description for DME5000 [" + e + "]");
    }
  }

  /**
   * {@inheritDoc}
   */
  public void downloadParameterList(List parameters, IProgressListener p)
      throws NapiException {
    SubProgressSupport sps = null;
    // An empty or null list returns before the try block, so the progress listener receives
    // neither the start message nor the final 100.
    if (parameters == null || parameters.size() == 0) {
      _log.log(Level.WARNING, "No parameters to download.");
      return;
    }

    // Declared outside the try so the finally block can relock exactly those definitions that were
    // unlocked, even if a later unlock or the download fails midway.
    Map cookieBySubIndex = new HashMap(getDeviceDefinitions().size());

    try {
      if (!isConsistent()) {
        _log.log(Level.WARNING, "Cannot Download, device is not consistent");
        throw new NapiException(Resources.getText("DEVICEDEF_NOT_CONSISTENT"));
      }

      if (p != null) {
        p.progress(Resources.getText("PROGRESS_DOWNLOAD_PARAMETERS"));
        p.progress(0);
      }

      CIDEntity parameterGroup = getDDForSubIndex(-1).getCID()
          .getGroupByName(PARAMETER_GROUP_NAME);

      boolean callParameterValidate = false;
      IMethod m = null;
      Map levelBySubIndexMap = new HashMap(getDeviceDefinitions().size());
      Map parametersBySubIndexMap = new HashMap(
          getDeviceDefinitions().size());
      Integer subKey;
      UserLevel level;

      // Sort parameter by subindex.
      for (Iterator i = parameters.iterator(); i.hasNext();) {
        IParameter param = (IParameter) i.next();
        subKey = new Integer(param.getSubIndex());
        level = param.getUserLevel();

        // Membership is decided by identity with the Para group of the sub-index -1 definition or
        // else by the parent's name, so a parameter of another sub-index whose parent is named
        // Para also triggers validation.
        if (param.getParent() == parameterGroup
            || param.getParent().getName().equals(PARAMETER_GROUP_NAME)) {
          // we got a parameter of the Parameter Group, so the ParameterValidate method
          // has to be called after setting all values.
          callParameterValidate = true;
          if (m == null) {
            m = getDDForSubIndex(-1).getCID()
                .getMethodByName(PARAM_VALIDATE_METHOD_NAME);
          }
          UserLevel methodLevel = ((IDeviceMethod) m).getUserLevel();
          // user level of parameter validate subsumes the user level of
          // any parameter in the parameter group
          if (methodLevel.includes(level)) {
            level = methodLevel;
          }
        }
        // store all user levels for one subindex
        UserLevel oldLevel = (UserLevel) levelBySubIndexMap.get(subKey);
        // Keeps the level that includes the earlier ones: levels A then B, where B includes A,
        // store B, while a later level that does not include B leaves B in place.
        if (oldLevel == null || level.includes(oldLevel)) {
          levelBySubIndexMap.put(subKey, level);
        }
        List params = (List) parametersBySubIndexMap.get(subKey);
        if (params == null) {
          // build list of parameters for each subindex
          params = new ArrayList();
          parametersBySubIndexMap.put(subKey, params);
        }
        params.add(param);
      }

      // Unlock the device definition.
      for (Iterator i = levelBySubIndexMap.keySet().iterator(); i.hasNext();) {
        subKey = (Integer) i.next();
        level = (UserLevel) levelBySubIndexMap.get(subKey);
        DeviceDefinition dd = getDDForSubIndex(subKey);
        // Each definition is unlocked once with the combined level and put into adjusting mode;
        // the returned cookie is required to lock it again.
        int cookie = dd.unlock(level);
        dd.setAdjusting(true);
        cookieBySubIndex.put(subKey, new Integer(cookie));
      }

      if (p != null) {
        // One sub-job per sub-index; without a listener sps stays null and is passed to the
        // inherited download as null.
        sps = new SubProgressSupport(p, parametersBySubIndexMap.size());
      }
      // call downloadParameterList for each subindex.
      for (Iterator i = parametersBySubIndexMap.keySet().iterator(); i.hasNext();) {
        subKey = (Integer) i.next();
        DeviceDefinition dd = getDDForSubIndex(subKey);
        List params = (List) parametersBySubIndexMap.get(subKey);
        List transferables = dd.getPublishedTransferables(params);
        super.downloadParameterList(transferables, sps);
        if (sps != null) {
          sps.nextJob();
        }
      }

      // call the ParameterValidate method if we have at least one parameter of the
      // parameter group
      if (callParameterValidate) {
        // Validation runs only after every batch has been downloaded; a TypeCheckException is
        // logged and replaced by an ApplicationException, while a NapiException is logged and
        // rethrown.
        try {
          ((IDeviceMethod) m).call(null);
        } catch (TypeCheckException tce) {
          _log.log(Level.WARNING, "Invocation of 'ParameterValidate' caused a TypeCheckException");
          throw new ApplicationException();
        } catch (NapiException ne) {
          _log.log(Level.WARNING,
              "Error while calling the ParameterValidate - Method"
                  + ne.getLocalizedMessage());
          throw ne;
        }
      }

      // Set all parameter to "inSync".
      for (Iterator i = parameters.iterator(); i.hasNext();) {
        // Reached only when every download and the validation succeeded, so after any exception no
        // parameter is marked in sync.
        IParameter param = (IParameter) i.next();
        param.setInSync(true);
      }
    } finally {
      // The nested finally reports 100 to the listener even if relocking a definition throws.
      try {
        Integer subKey = null;
        // Lock all device definitions again.
        for (Iterator i = cookieBySubIndex.keySet().iterator(); i.hasNext();) {
          subKey = (Integer) i.next();
          DeviceDefinition dd = getDDForSubIndex(subKey);
          Integer cookieVal = (Integer) cookieBySubIndex.get(subKey);
          dd.lock(cookieVal.intValue());
          dd.setAdjusting(false);
        }
      } finally {
        if (p != null) {
          p.progress(100);
        }
      }
    }
  }

}
