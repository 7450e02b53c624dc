package de.galrivio.sopas.idefix.ui.internal.configswitch;

import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

/**
 *  Class with static utility methods for configuration related tasks.
 */
final class Util
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(Util.class);
  static final int MAX_JOBNAME_LENGTH = 64;

  /**
   * Finds a new job name that is not used yet.
   *
   * @param p_configManager the configuration manager.
   * @return new job name, never <code>null</code>.
   */
  static String findNewJobName(IDFXConfigurationManager p_configManager)
  {
    String l_defaultJobNamePrefix = new StringBuilder(String.valueOf(RES.getString("default.job.label"))).append(" ").toString();
    List<String> l_jobNames = new ArrayList<>();
    p_configManager.getConfigurations().forEach((c) -> l_jobNames.add(c.getName()));

    // Counting starts at 0 and stops at the first free suffix. With "<label> 0" and "<label> 1"
    // taken, the result is "<label> 2". Gaps are reused, so with only "<label> 1" taken the result
    // is "<label> 0".
    int l_index = 0;
    String l_newJobName = new StringBuilder(l_defaultJobNamePrefix).append(l_index).toString();

    while(l_jobNames.contains(l_newJobName))
    {
      l_newJobName = new StringBuilder(l_defaultJobNamePrefix).append(++l_index).toString();
    }

    return l_newJobName;
  }

  /**
   * Returns all names currently used in the specified configuration manager.
   *
   * @param p_configManager the configuration manager.
   * @return names in use, never <code>null</code>.
   */
  static Set<String> getJobNamesInUse(IDFXConfigurationManager p_configManager)
  {
    // A new set is built on each call, so callers hold a snapshot. Duplicate names collapse into
    // one entry.
    return p_configManager.getConfigurations().stream().map((c) -> c.getName()).collect(Collectors.toSet());
  }

  /**
   * Returns <code>true</code> if <code>p_name</code> is a valid job name, i.e. not empty, not longer than
   * {@value de.galrivio.sopas.idefix.ui.internal.configswitch.Util#MAX_JOBNAME_LENGTH} and not part of <code>p_namesInUse</code>, <code>false</code> otherwise.
   *
   * @param p_name name to check.
   * @param p_namesInUse already used names.
   * @return <code>true</code> if <code>p_name</code> is valid name.
   */
  static boolean isValidJobName(String p_name, Set<String> p_namesInUse)
  {
    // Names are compared exactly, so differing case or spaces make a different name. Length counts
    // chars: 64 passes, 65 fails.
    if(p_name == null || p_name.isEmpty() || p_name.length() > MAX_JOBNAME_LENGTH || p_namesInUse.contains(p_name)) {
      return false;
    }

    return true;
  }

  /**
   * Returns the appropriate error message for <code>p_name</code>.
   *
   * @param p_name job name to test.
   * @param p_namesInUse already used names.
   * @return error message, not <code>null</code>.
   */
  static String getErrorMessageForInvalidJobName(String p_name, Set<String> p_namesInUse)
  {
    // The checks run in the same order as isValidJobName, so the first failing rule picks the
    // message. A valid name gives an empty string.
    if(p_name == null || p_name.isEmpty()) {
      return RES.getString("errors.nameempty.text");
    } else if(p_name.length() > MAX_JOBNAME_LENGTH) {
      return RES.getString("errors.nametoolong.text");
    } else if(p_namesInUse.contains(p_name)) {
      return RES.getString("errors.namealreadyinuse.text");
    } else {
      return "";
    }
  }

  /**
   * Attaches the job name validation logic to the specified text field.
   *
   * @param p_textField the text field to attach validation logic.
   * @param p_validProperty property registering the validity of the entered job name.
   * @param p_namesInUse already used names.
   */
  static void attachJobNameValidation(final TextField p_textField,
      ObservableBooleanValue p_validProperty, final Set<String> p_namesInUse)
  {
    // This reacts only to changes of the flag. A flag that is already false when attached gets no
    // style or tooltip until it changes.
    p_validProperty.addListener((p_observable, p_oldValue, p_newValue) ->
    {
      if(p_newValue == false)
      {
        // The class is added only on a change to false, so adds alternate with the removal below
        // and the class is present at most once.
        p_textField.getStyleClass().add("invalid-text-field");

        Tooltip l_errorToolTip = new Tooltip();
        // The tooltip text follows the field, so while the field stays invalid the message
        // switches, for example from empty to already in use.
        l_errorToolTip.textProperty().bind(Bindings.createStringBinding(
            () -> Util.getErrorMessageForInvalidJobName(p_textField.getText(), p_namesInUse),
            p_textField.textProperty()));
        p_textField.setTooltip(l_errorToolTip);
      } else
      {
        p_textField.getStyleClass().remove("invalid-text-field");
        p_textField.setTooltip(null);
      }
    });
  }
}
