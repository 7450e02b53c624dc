package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICallable;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.model.ICoreMethod;
import de.galrivio.sopas.framework.core.device.refreshrelations.IRefreshRelations;

/**
 * Basisfunktionalitäten der Methode
 */
public interface IMethod extends ICallable, IDeviceMethod, IRefreshRelations
{

  /**
   * Normale Methode
   */
  public static final int NORMAL_METHOD = 0;

  /**
   * Reset Methode
   */
  public static final int RESET_METHOD = 1;

  /**
   * Argumenttyp der Methode
   * @return Argumenttyp
   */
  public BasicType getArgumentType();

  /**
   * Ergebnisstyp der Methode
   * @return Ergebnisstyp
   */
  public BasicType getResultType();

  /**
   * Vergleichen der Methode
   * @param method Methode
   * @return Methode ist gleich
   */
  public boolean hasSameTypesAs(final IMethod method);

  /**
   * Methodentyp
   * @return Typ
   */
  public int getMethodType();

  /**
   * Verfügbar setzen
   * @param isAvailable Verfügbar
   */
  public void setAvailable(final boolean isAvailable);

  /**
   * StrategyMethodCalling setzen
   * @param strategy Strategy
   */
  public void setStrategy(final IStrategyMethodCalling strategy);

  /**
   * default Value abfragen
   * @return default Value
   */
  public Object getDefaultArgument();

  /**
   * Default result of the method, the result-side counterpart of getDefaultArgument.
   */
  public Object getDefaultResult();

  /**
   * The default argument as text. MethodBuilder takes its defaults as Strings, so this is the form
   * the value was configured in.
   */
  public String getDefaultArgumentAsString();

  public String getDefaultResultAsString();

  /**
   * Name used towards the device. MethodBuilder resets it to null for every method, so it can be
   * null when none was set.
   */
  public String getCommunicationName();

  /**
   * cid-interne CoreMethod abfragen
   * @return cid-interne CoreMethod
   */
  public ICoreMethod getCoreMethod();
}
