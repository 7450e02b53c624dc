/*
 * Builds device API items (variables, files, methods, events and conditions) from the context's
 * description, returning null when the description lacks the name. Variables get the most wiring:
 * shared statistics builders when set, a listener for each condition that uses them when condition
 * evaluation is on, their local and write conditions, a wrapper, and an optional cache from the
 * context's cache factory. The four statistics builders are mutable shared state set through
 * package-level setters, and they only reach items created after they are set. Conditions attached
 * to variables are fetched through the device by name and cast to the implementation types.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.ConditionDescription;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.conditions.ISCLCondition;
import de.galrivio.sopas.scl.internal.refresh.IRefreshController;
import de.galrivio.sopas.scl.internal.statistics.EventStatistics;
import de.galrivio.sopas.scl.internal.statistics.MethodStatistics;
import de.galrivio.sopas.scl.internal.statistics.VariableStatistics;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemFactory implements IDAItemFactory {

  public static final String WRITE_CONDITION_NAME_PREFIX = "__WRITE_CONDITION__";
  public static final String LOCAL_CONDITION_NAME_PREFIX = "__LOCAL_CONDITION__";

  private final IDADevice m_device;
  private final IDeviceContext m_context;
  private final IRefreshController m_refreshController;

  /**
   * Each builder stays null until its setter runs; items created earlier are never registered with
   * it.
   */
  private VariableStatistics.Builder m_allVariablesStatisticsBuilder;
  private MethodStatistics.Builder m_allMethodsStatisticsBuilder;
  private EventStatistics.Builder m_allUnreliableEventsStatisticsBuilder;
  private EventStatistics.Builder m_allEventOutStatisticsBuilder;

  ItemFactory(IDADevice device, IDeviceContext context, IRefreshController refreshController) {
    m_device = device;
    m_context = context;
    m_refreshController = refreshController;

    m_allVariablesStatisticsBuilder = null;
    m_allMethodsStatisticsBuilder = null;
    m_allUnreliableEventsStatisticsBuilder = null;
    m_allEventOutStatisticsBuilder = null;
  }

  @Override
  public IDAVariable createVariable(String name) {
    // Names are simplified before lookup, and the returned variable's name is later compared with
    // simplified names from condition descriptions.
    String l_name = Util.simplifyCIDItemName(name);
    IVariableType l_variableType = m_context.getDescription().getVariable(l_name);

    if (l_variableType == null) {
      return null;
    }

    VariableImpl l_var = new VariableImpl(l_variableType, m_device, m_context, m_refreshController.getRefreshInstructionListener());
    if (m_allVariablesStatisticsBuilder != null) {
      l_var.addVariableStatisticsBuilder(m_allVariablesStatisticsBuilder);
    }
    // The unreliable-event builder is attached only to variables that provide events.
    if (m_allUnreliableEventsStatisticsBuilder != null && l_var.isEventProvided()) {
      l_var.addEventStatisticsBuilder(m_allUnreliableEventsStatisticsBuilder);
    }

    // Listeners are added only when evaluation is enabled, whereas the local and write conditions
    // below are set in every case.
    if (m_context.getEvaluateConditions()) {
      List<ConditionImpl> l_relatedConditions = getRelatedConditions(l_var);
      for (ConditionImpl l_condition : l_relatedConditions) {
        l_var.addVariableListener(l_condition.getVariableListener());
      }
    }

    // Either call can set null, since getConditionForTarget returns null when no condition of that
    // type targets this variable.
    l_var.setLocalCondition(getConditionForTarget(l_var, ConditionDescription.Type.LOCAL));
    l_var.setWriteCondition(getConditionForTarget(l_var, ConditionDescription.Type.WRITE));

    IDAVariable l_ret = new VariableWrapper(l_var, m_context);

    // When a cache factory exists, callers receive the cached variable built around the wrapper
    // instead of the wrapper itself.
    CacheFactory l_cacheFactory = m_context.getCacheFactory();
    if (l_cacheFactory != null) {
      return l_cacheFactory.createCachedVariable(m_device, l_ret);
    }

    return l_ret;
  }

  @Override
  public IDAFile createFile(String name) {
    // Unlike the other item kinds, the file name is looked up without simplification.
    IFileType l_fileType = m_context.getDescription().getFile(name);

    if (l_fileType != null) {
      // Requires the device to be an AbstractDeviceImpl; the file stack then uses that device's
      // own context rather than m_context.
      AbstractDeviceImpl l_devImpl = (AbstractDeviceImpl) m_device;
      return new FileWrapper(
          new FileImpl(
              l_devImpl,
              l_fileType,
              new DAFileHelper((AbstractDeviceImpl) m_device, l_devImpl.getContext(), name)),
          l_devImpl.getContext());
    } else {
      return null;
    }
  }

  @Override
  public IDAMethod createMethod(String name) {
    IMethodInType l_methodType = m_context.getDescription().getMethod(Util.simplifyCIDItemName(name));

    if (l_methodType == null) {
      return null;
    }

    MethodImpl l_mth = new MethodImpl(l_methodType, m_device, m_context);
    if (m_allMethodsStatisticsBuilder != null) {
      l_mth.addMethodStatisticsBuilder(m_allMethodsStatisticsBuilder);
    }

    // Methods receive the hub address as a list, the same conversion the file wrapper uses when
    // reporting to the observer.
    List<Integer> l_hubAddress = Util.fromHubAddress(m_context.getHubAddress());
    return new MethodWrapper(l_mth, l_hubAddress, m_context);
  }

  @Override
  public IDAEvent createEvent(String name) {
    IEventOutType l_eventType = m_context.getDescription().getEvent(Util.simplifyCIDItemName(name));

    if (l_eventType == null) {
      return null;
    }

    // Events receive no condition wiring or wrapper and are returned as built.
    EventImpl l_evt = new EventImpl(l_eventType, m_device, m_refreshController.getRefreshInstructionListener());
    if (m_allEventOutStatisticsBuilder != null) {
      l_evt.addEventStatisticsBuilder(m_allEventOutStatisticsBuilder);
    }

    return l_evt;
  }

  @Override
  public IDACondition createCondition(String name) {
    // Linear scan comparing the requested name exactly, without simplification; only the keys of
    // the related-variable map reach the condition, and the types are discarded.
    for (String l_conditionName : m_context.getDescription().listConditions()) {
      ConditionDescription l_condition = m_context.getDescription().getCondition(l_conditionName);
      if (name.equals(l_conditionName)) {
        Map<String, ITypeElement> l_relatedVariables = getRelatedVariables(l_condition);

        return new ConditionImpl(
            l_conditionName,
            m_device,
            l_relatedVariables.keySet(),
            l_condition.getEvaluator(),
            m_context.getConditionLockManager());
      }
    }

    return null;
  }

  /**
   * Returns the first condition of the given type whose evaluation targets contain the variable's
   * name exactly, or null when none matches; order follows listConditions.
   */
  private ISCLCondition getConditionForTarget(IDAVariable variable, ConditionDescription.Type type) {
    for (String l_conditionName : m_context.getDescription().listConditions()) {
      ConditionDescription l_condition = m_context.getDescription().getCondition(l_conditionName);

      if (type != l_condition.getType()) {
        continue;
      }

      for (String l_target : l_condition.getEvaluationTargets()) {
        if (variable.getName().equals(l_target)) {
          return (ISCLCondition) m_device.getCondition(l_conditionName);
        }
      }
    }

    return null;
  }

  /**
   * Keys keep the names as written in the condition, while lookup uses the simplified name, so
   * each used variable must exist in the description because getVariable's result is dereferenced
   * directly.
   */
  private Map<String, ITypeElement> getRelatedVariables(ConditionDescription condition) {
    HashMap<String, ITypeElement> l_ret = new HashMap<String, ITypeElement>();
    for (String l_varName : condition.getUsedVariables()) {
      ITypeElement l_type = m_context.getDescription().getVariable(Util.simplifyCIDItemName(l_varName)).getType();

      l_ret.put(l_varName, l_type);
    }

    return l_ret;
  }

  /**
   * A condition is added once per matching used name, so a condition listing the same simplified
   * variable twice appears twice and the variable gets its listener twice.
   */
  private List<ConditionImpl> getRelatedConditions(IDAVariable variable) {
    ArrayList<ConditionImpl> l_ret = new ArrayList<ConditionImpl>();
    for (String l_conditionName : m_context.getDescription().listConditions()) {
      ConditionDescription c = m_context.getDescription().getCondition(l_conditionName);
      for (String l_varName : c.getUsedVariables()) {

        String l_simplifiedVarName = Util.simplifyCIDItemName(l_varName);

        if (l_simplifiedVarName.equals(variable.getName())) {
          l_ret.add((ConditionImpl) m_device.getCondition(l_conditionName));
        }
      }
    }

    return l_ret;
  }

  /**
   * The setters below only replace the shared builder reference and do not update items that
   * already exist.
   */
  void setAllVariablesStatisticsBuilder(VariableStatistics.Builder builder) {
    m_allVariablesStatisticsBuilder = builder;
  }

  void setAllUnreliableEventsStatisticsBuilder(EventStatistics.Builder builder) {
    m_allUnreliableEventsStatisticsBuilder = builder;
  }

  void setAllMethodsStatisticsBuilder(MethodStatistics.Builder builder) {
    m_allMethodsStatisticsBuilder = builder;
  }

  void setAllEventOutStatisticsBuilder(EventStatistics.Builder builder) {
    m_allEventOutStatisticsBuilder = builder;
  }
}
