package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDANode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a condition, given the state of all variables.
 */
public class ConditionEvaluator
{
  /**
   * The base implementation treats every condition as not met, whatever the variable values are.
   */
  public boolean evaluate(Map<String, IDANode> variableValues)
  {
    return false;
  }


  public List<String> getInputConditions()
  {
    return new ArrayList<String>();
  }

}
