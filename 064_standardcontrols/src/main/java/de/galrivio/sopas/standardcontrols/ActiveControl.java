package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IEnumAccess;
import de.galrivio.sopas.standardcontrols.strategy.StrategyFactory;

import java.awt.Image;

import javax.swing.JComponent;

/**
 * The {@code ActiveControl} is the base class for controls that allow editing the value of a variable.
 * <p/>
 * The control extends the {@link de.galrivio.sopas.standardcontrols.PassiveControl} class by write access capabilities.
 * <p/>
 */

abstract class ActiveControl extends PassiveControl {

  // internal classes //

  /**
   * The {@link de.galrivio.sopas.standardcontrols.common.IEnumAccess IEnumAccess} specialization used by this control.
   * <p>
   */
  protected class DefaultEnumAccess implements IEnumAccess {

    private final IDAResources m_resources;
    private final boolean m_loadIcons;

    /**
     * Choice icons are off by default. Only the two-argument constructor with true makes
     * getChoiceImage load images.
     */
    DefaultEnumAccess(IDAResources resources) {
      this(resources, false);
    }

    DefaultEnumAccess(IDAResources resources, boolean loadIcons) {
      m_resources = resources;
      m_loadIcons = loadIcons;
    }

    /** {@inheritDoc} */
    @Override
    public String getChoiceText(IDAChoice choice) {
      // Text, read, resolve, write and template calls all go to the enclosing control's
      // m_strategy, so this access follows whatever strategy the control holds at call time.
      return m_strategy.getChoiceText(choice);
    }

    /** {@inheritDoc} */
    @Override
    public Image getChoiceImage(IDAChoice choice) {
      Image l_result = null;

      IDAVariable l_variable = getVariable();
      // Yields null when icons are disabled or no variable is realized, so callers must cope with
      // a missing image for any choice.
      if (l_variable != null && m_loadIcons) {
        l_result = m_resources.getChoiceImage(l_variable, choice);
      }

      return l_result;
    }

    /** {@inheritDoc} */
    @Override
    public void readValue() {
      m_strategy.read();
    }

    /** {@inheritDoc} */
    @Override
    public IDANode resolveValue(IDANode rootNode) {
      return m_strategy.resolveValue(rootNode);
    }

    /** {@inheritDoc} */
    @Override
    public void writeValue(IDANode node) {
      m_strategy.write(node);
    }

    /** {@inheritDoc} */
    @Override
    public IDANode createTemplateNode() {
      return m_strategy.createTemplateNode();
    }
  }

  // construction //

  /**
   * Creates a active control.
   */
  ActiveControl() {
    super();
  }

  /**
   * Creates an active control with the given error handler.
   */
  ActiveControl(IControlExceptionHandler errorHandler, StrategyFactory strategyFactory) {
    super(errorHandler, strategyFactory);
  }

  // implementation //

  /**
   * Creates the underlying JComponent for the control.
   * 
   * @return The base component
   * @see #getComponent()
   */
  @Override
  protected JComponent createMainComponent() {
    // Returns null at this level. Subclasses that show a component override this and return their
    // own component.
    return null;
  }

  /**
   * Defines if the variable with the given value node may be associated with this control.
   * <p>
   * NOTE: The value object must not be modified.
   * 
   * @param value is the value node of the realized variable
   * @return {@code true} if the control may be associated
   */
  @Override
  public abstract boolean checkType(IDANode value);

  /**
   * Updates this control from the given value node.
   * <p>
   * NOTE: The value object must not be modified.
   * 
   * @param node is the value node of the realized variable.
   */
  @Override
  public abstract void update(IDANode node);

}
