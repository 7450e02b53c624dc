package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAControlPolicyListener;
import de.galrivio.sopas.control.api.IDAResources;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.standardcontrols.common.ControlExceptionHandler;
import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This internal class provides support for deriving a class from DAControl which attaches a button control to a view.
 * <p>
 * The only method the derived class must implement is the abstract method actionPerformed.
 * <p>
 * 
 */
public abstract class ButtonControlBase extends DAControl {

  /**
   * Logger
   */
  private static final Logger LOG = Logger.getLogger(ButtonControlBase.class.getName());

  /**
   * Configuration property to determine the resource group of the button.
   * <p>
   * Applicable values: String
   * <p>
   * Default: null
   * <p>
   */
  static final String PROP_RESOURCE_KEY = "ResourceKey";

  /**
   * Configuration property to determine the key for the icon to be displayed on the button.
   * <p>
   * Applicable values: String
   * <p>
   * Default: null
   * <p>
   */
  static final String PROP_ICON = "Icon";

  /**
   * Configuration property to determine if the button shall be painted with icon only.
   * <p>
   * Applicable values: true|false
   * <p>
   * Default: false
   * <p>
   */
  static final String PROP_SHOW_ONLY_ICON = "ShowOnlyIcon";

  /**
   * Configuration property to allow cust-specific button width. Numeric value without any unit, will be interpreted as pixel count.
   * <p>
   * Applicable values: Integer, 0-n
   * <p>
   * Default: 0
   * <p>
   */
  static final String PROP_BUTTON_WIDTH = "ButtonWidth";

  /**
   * Configuration property to allow cust-specific button height. Numeric value without any unit, will be interpreted as pixel count.
   * <p>
   * Applicable values: Integer, 0-n
   * <p>
   * Default: 0
   * <p>
   */
  static final String PROP_BUTTON_HEIGHT = "ButtonHeight";

  // instance variables

  private String m_resourceKey = null;

  private JPanel m_component;

  private JButton m_button;

  private Icon m_buttonIcon = null;

  private boolean m_iconOnly = false;

  private int m_buttonWidth = 0;

  private int m_buttonHeight = 0;

  private final DAControlPolicyListener m_policyListener;

  private final ActionListener m_buttonListener;

  protected final IControlExceptionHandler m_errorHandler;

  // construction

  /**
   * Creates a button control.
   */
  public ButtonControlBase() {
    // The public constructor uses the shared ControlExceptionHandler instance. The package
    // constructor lets a different handler be injected.
    m_policyListener = new ViewConditionListener();
    m_buttonListener = new ControlButtonActionListener();
    m_errorHandler = ControlExceptionHandler.instance();
  }

  /**
   * Creates a button control with given error handler.
   */
  ButtonControlBase(IControlExceptionHandler errorHandler) {
    m_policyListener = new ViewConditionListener();
    m_buttonListener = new ControlButtonActionListener();
    m_errorHandler = errorHandler;
  }

  // implementation //

  protected abstract void actionPerformed();

  /** {@inheritDoc} */
  @Override
  protected void initializeControl() {
    super.initializeControl();

    // grab the properties.

    Map<String, String> l_map = getContext().getConfiguration().getProperties();

    // ResourceKey is mandatory. It prefixes the lookups for caption, tooltip, help id and
    // on-screen help, so a missing key aborts initialization.
    m_resourceKey = l_map.get(PROP_RESOURCE_KEY);
    if (m_resourceKey == null) {
      LOG.log(Level.SEVERE, "Missing attribute ResourceKey.");
      m_errorHandler.logException(this, getContext(), "Missing attribute ResourceKey.");
      throw new IllegalArgumentException("Missing attribute ResourceKey.");
    }

    String l_iconResKey = l_map.get(PROP_ICON);
    if (l_iconResKey != null) {
      // The image is looked up first under "<key>.Icon", then under the bare key. For Icon "Start"
      // that means "Start.Icon", then "Start". Initialization fails only if both lookups return
      // null.
      Image im = getContext().getResources().getImage(l_iconResKey + ".Icon");
      if (im == null) {
        im = getContext().getResources().getImage(l_iconResKey);
        if (im == null) {
          LOG.log(Level.SEVERE, "Missing image resource. The image could not be loaded. Resource key: " + l_iconResKey);
          m_errorHandler.logException(this, getContext(), "Missing image resource. The image could not be loaded.");
          throw new IllegalArgumentException("Missing image resource. The image could not be loaded.");
        }
      }
      m_buttonIcon = new ImageIcon(im);

      // ShowOnlyIcon is read only when an icon is configured. Without an icon it stays false, and
      // the button always shows its caption.
      String l_iconOnly = l_map.get(PROP_SHOW_ONLY_ICON);
      if (l_iconOnly != null) {
        m_iconOnly = Boolean.parseBoolean(l_iconOnly);
      }

    }
    else {
      LOG.log(Level.FINEST, "Icon has to be specified.");
    }

    String l_buttonWidth = l_map.get(PROP_BUTTON_WIDTH);
    if (l_buttonWidth != null) {
      // A non-numeric width or height throws NumberFormatException during initialization.
      m_buttonWidth = Integer.parseInt(l_buttonWidth);
    }

    String l_buttonHeight = l_map.get(PROP_BUTTON_HEIGHT);
    if (l_buttonHeight != null) {
      m_buttonHeight = Integer.parseInt(l_buttonHeight);
    }

    if (m_iconOnly) {
      // Icon-only buttons get no caption text.
      m_button = new JButton(m_buttonIcon);
    }
    else {
      if (m_buttonIcon != null) {
        m_button = new JButton(this.getCaption(), m_buttonIcon);
      }
      else {
        m_button = new JButton(this.getCaption());
      }
    }

    m_component = new JPanel();

    String l_toolTip = getToolTip();
    // Null, empty or whitespace-only tooltips are not set.
    if (l_toolTip != null && !l_toolTip.trim().isEmpty()) {
      m_button.setToolTipText(l_toolTip);
    }
    m_button.setOpaque(false);

    m_button.setName(getName());
    // Help id and context help are attached to the surrounding panel, not to the button.
    setHelpID(m_component, getHelpId());
    setContextHelp(m_component, getContextHelp());

    // The size is applied only when both dimensions are above 0. For example, width 120 with
    // height 0 keeps the layout's default size.
    if (this.hasUserDefinedSize()) {
      m_button.setSize(m_buttonWidth, m_buttonHeight);
      m_button.setPreferredSize(new Dimension(m_buttonWidth, m_buttonHeight));
    }

    // add the button to the component

    m_component.add(m_button);
    m_component.setOpaque(false);

    // we handle the state of the button with the view.

    getPolicy().addControlPolicyListener(m_policyListener);
    getPolicy().fireStates();

    // The click listener is added last, after the button is fully configured.
    m_button.addActionListener(m_buttonListener);
  }

  /** {@inheritDoc} */
  @Override
  protected void terminateControl() {
    // The null checks cover termination after an initialization that threw before the button or
    // panel was created, for example on a missing ResourceKey.
    if (m_button != null && m_buttonListener != null) {
      m_button.removeActionListener(m_buttonListener);
    }
    if (m_policyListener != null) {
      getPolicy().removeControlPolicyListener(m_policyListener);
    }
    if (m_component != null) {
      // After termination getComponent returns null.
      m_component.removeAll();
      m_component = null;
    }
    super.terminateControl();
  }

  /** {@inheritDoc} */
  @Override
  public JComponent getComponent() {
    return m_component;
  }

  protected String getCaption() {
    IDAResources l_factory = getContext().getResources();
    return l_factory.getText(m_resourceKey + ".Caption");
  }

  protected String getToolTip() {
    IDAResources l_factory = getContext().getResources();
    return l_factory.getText(m_resourceKey + ".ToolTip");
  }

  protected String getHelpId() {
    IDAResources l_factory = getContext().getResources();
    return l_factory.getText(m_resourceKey + ".HelpID");
  }

  protected String getContextHelp() {
    IDAResources l_factory = getContext().getResources();
    return l_factory.getText(m_resourceKey + ".OnScrHelp");
  }

  protected void reportError(String caption, String text, Exception e) {
    MessageBox.showError(getComponent(), e, caption, text);
  }

  /**
   * Check if width and height for the button construction was defined by the user.
   * <ul>
   * <li><b>true</b> if a width and a height larger than 0 was defined.
   * <li><b>false</b> otherwise.
   * </ul>
   * 
   * @return {@code boolean}
   */
  public boolean hasUserDefinedSize() {
    if (m_buttonWidth > 0 && m_buttonHeight > 0) {
      return true;
    }
    return false;
  }

  // internal classes //

  private final class ControlButtonActionListener implements ActionListener {

    /**
     * {@inheritDoc}
     * 
     * @param event description of the action event.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
      // The subclass action runs first, then focus leaves the button.
      ButtonControlBase.this.actionPerformed();

      // Move the focus away from the button
      m_button.transferFocusUpCycle();
    }

  }

  private final class ViewConditionListener extends DAControlPolicyListener {
    /** {@inheritDoc} */
    @Override
    public void visibleChanged(boolean isVisible) {
      final boolean vis = isVisible;
      // Handed to SwingUtil without waiting, so the caller firing the policy event is not blocked
      // by the UI update.
      SwingUtil.invokeThreadSafeDontWait(new Runnable() {
        @Override
        public void run() {
          getComponent().setVisible(vis);
        }
      });
    }

    /** {@inheritDoc} */
    @Override
    public void enabledChanged(boolean isEnabled) {
      // A read-only configuration keeps the button disabled whatever state the policy reports.
      final boolean ena = !getContext().getConfiguration().isReadOnly() && isEnabled;
      SwingUtil.invokeThreadSafeDontWait(new Runnable() {
        @Override
        public void run() {
          m_button.setEnabled(ena);
        }
      });
    }

  }
}
