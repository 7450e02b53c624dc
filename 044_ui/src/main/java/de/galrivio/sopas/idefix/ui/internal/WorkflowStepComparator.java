package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.ui.api.IDFXWorkflowStep;

import java.util.Comparator;

/**
 * Comparator to compare two workflow steps.
 * Returns 0 if both steps are restricted or both are not, 1 plus the ordinal of the restriction level if <code>step1</code>
 * is a restricted workflow step and <code>step2</code> is not, and -1 otherwise.
 */
public class WorkflowStepComparator
  implements Comparator<IDFXWorkflowStep>
{
  @Override
  public int compare(IDFXWorkflowStep p_step1, IDFXWorkflowStep p_step2)
  {
    int l_result;

    // Steps that are both restricted or both not restricted compare as 0, whatever restriction level each one has.
    if((p_step1 instanceof RestrictedWorkflowStep) == (p_step2 instanceof RestrictedWorkflowStep))
    {
      l_result = 0;
    }
    else if(p_step1 instanceof RestrictedWorkflowStep)
    {
      // The result is offset by one so the lowest restriction level still gives a positive value.
      // For example, ordinal 0 gives 1.
      l_result = 1 + ((RestrictedWorkflowStep) p_step1).getRestrictedToLevel().ordinal();
    }
    else {
      l_result = -1;
    }

    return l_result;
  }
}
