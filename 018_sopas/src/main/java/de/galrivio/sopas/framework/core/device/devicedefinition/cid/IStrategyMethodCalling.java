package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.model.ICoreMethod;

/**
 * Strategie der Methodenaufrufe
 */
public interface IStrategyMethodCalling
{

  /**
   * Methode aufrufen
   * @param methodAdr Methode
   * @param arguments Argumente
   * @return Resultat des Aufrufes
   * @throws de.galrivio.sopas.framework.common.NapiException  im Falle von NAPI-spezifischen Fehlern bzw. von unterliegenden Layern weiter geworfenen Fehlern
   * @throws de.galrivio.sopas.framework.common.TypeCheckException im Falle eines falschen Rohdatenformat: wenn nicht gegen ein Schema validiert werden kann
   */
  public IDANode callMethod(ICoreMethod methodAdr, IDANode arguments) throws NapiException, TypeCheckException;

  /**
   * Methode terminieren
   * @param methodId Methode
   * @throws de.galrivio.sopas.framework.common.NapiException im Falle von NAPI-spezifischen Fehlern bzw. von unterliegenden Layern weiter geworfenen Fehlern
   */
  public void terminateMethod(ICoreMethod methodId) throws NapiException;

  /**
   * Context abfragen
   * @param method Methode
   * @return Context
   */
  public IMethodContext getContext(final IMethod method);

}
