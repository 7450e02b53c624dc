/*
 * Hosts a step-by-step parameter assistant: a heading with help text on top, a card area that
 * shows either the current step's page or a progress page, and Back, Next, Finish and Cancel
 * buttons below. setArguments must come before initialize, which reads the device and the
 * Sequence, may switch the download mode and snapshots parameter values. addNotify then sizes the
 * window and queues the start actions on the ParamAssistantDirector. The button handlers queue
 * hide, forward or back, and show actions on that director, and the public callback methods let it
 * swap cards, update progress and move between steps. terminate runs the closing actions, waits
 * for the director, and on cancel restores the snapshot.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.action.IActionInfo;
import de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionHost;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.frontend.GlassPane;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.DisplayHelpAction;
import de.galrivio.sopas.framework.frontend.actions.DownloadModifiedAction;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.IParamAssistantDirectorCallback;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.IWizardAction;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.ParamAssistantDirector;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.ProgressPage;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.Sequence;
import de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant.Step;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FocusTraversalPolicy;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for the Parameterization Assistant
 */
public class ParameterizationWizardDialog extends JPanel
  implements IViewElement, IParamAssistantDirectorCallback {

  //=======================================================================
  // Section: Constants
  //=======================================================================
  private static final Logger LOG = Logger.getLogger(ParameterizationWizardDialog.class.getName());
  /**
   * Card names for m_viewLayout; the same strings must be used when the cards are added and when
   * setProgressVisible shows them.
   */
  private final static String CARD_CONTENT = "Content";
  private final static String CARD_PROGRESS = "Progress";
  /**
   * Key to get the Sequence (i.e. the configuration of the Wizard)
   */
  public final static String KEY_SEQUENCE = "KEY_SEQUENCE";
  
  
  //=======================================================================
  // Section: Instance Variables
  //=======================================================================
  private CardLayout m_viewLayout;
  /**
   * Card container holding m_contentPanel and m_progressPanel, switched by m_viewLayout.
   */
  protected JPanel m_viewPanel;
  protected JPanel  m_contentPanel;
  /**
   * Card shown while the director reports progress; its text comes from updateProgress.
   */
  protected ProgressPage m_progressPanel;
  protected JLabel m_headingLabel;
  protected JTextArea m_helpTextArea;
  protected JButton m_cancelButton;
  protected JButton m_finishButton;
  protected JButton m_nextButton;
  protected JButton m_backButton;
  /**
   * device that is to be adjusted
   */
  protected IDeviceObject m_device;
  /**
   * arguments that have been set for this view
   */
  protected INamedValues m_arguments;
  /**
   * Storage for the parameter values of the memento. May be null.
   */
  private Map<String, Object> m_parameterData;
  /**
   * the Sequence that holds the states of all pages
   */
  protected Sequence m_sequence;
  /**
   * Stores the currently visible page to avoid screen flicker if $sequence is set to the same instance
   */
  protected Component m_currentPage;
  /**
   * Listener for the Sequence
   */
  private SequenceListener m_sequenceListener;
  //Attributes for the Wizard stuff
  private ParamAssistantDirector m_director = new ParamAssistantDirector(this);
  /**
   * Tracks which card is showing; setProgressVisible acts only when the requested state differs
   * from this flag.
   */
  private boolean m_progressVisible;
  /**
   * Flag to indicate if the Finish button was pressed
   */
  private boolean m_confirmed;
  /**
   * stores if the device was switched to ON_DEMAND at setup and if to IMMEDIATE at shutdown
   */
  private boolean m_downloadModeSwitched;
  /**
   * Created in initialize and passed to every named action host that ActionCollector builds, so
   * initialize must run before any named action is collected.
   */
  private InternalCommonContext m_context;
  /**
   * Set true at the end of initialize and reset to false by terminate.
   */
  private boolean m_bInitialized;
  
  
  //=======================================================================
  // Section: Inner Classes
  //=======================================================================
  /**
   * This is the part on the side of the dialog that shows the "watermark"
   *
   */
  private static class SideImage extends JPanel {
    /**
     * White text is drawn over a black copy offset by one pixel, which gives the title a shadow.
     */
    final Color m_fg = Color.WHITE;
    final Color m_shadow = Color.BLACK;
    private String m_title;

    /**
     * Fixes a narrow 60 by 128 strip as both minimum and preferred size and enlarges the font to
     * 30 points for the vertical title.
     */
    public SideImage() {
      setMinimumSize(new Dimension(60, 128));  //you can play around with this value as well
      setPreferredSize(getMinimumSize());
      setFont(getFont().deriveFont(30f));
    }

    public void setTitle(final String title) {
      // Skips relayout only when both titles are non-null and equal; a null title is always stored
      // and triggers revalidate and repaint.
      if (title != null && m_title != null && title.equals(m_title)) return;
      m_title = title;
      revalidate();
      repaint();

    }
    /**
     * Overrides paint itself, so the whole strip is drawn here: a diagonal gradient from white at
     * the top left to blue at the bottom right, then the title rotated by minus a quarter turn so
     * it reads bottom to top.
     */
    public void paint(Graphics g) {
      final Graphics2D l_g2d = (Graphics2D) g;
      l_g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

      GradientPaint l_gradient = new GradientPaint((0), (0), Color.WHITE, getSize().width, getSize().height, new Color(0x0084C2));
      l_g2d.setPaint(l_gradient);
      l_g2d.fillRect(0, 0, getSize().width - 1, getSize().height);

      l_g2d.setPaint(m_shadow);
      // After this rotation a user point (x, y) lands at device (y, -x). With a height of 400 the
      // white text starts at user (-380, 40), that is 40 px from the left edge and 20 px above the
      // bottom, and the shadow lands one pixel right and one pixel down.
      l_g2d.rotate(-1.57079632679489661923, 0.0, 0.0);
      l_g2d.drawString(m_title, -getSize().height + (20) - 1, 41);
      l_g2d.setPaint(m_fg);
      l_g2d.drawString(m_title, -getSize().height + (20), 40);
    }
  }

  /**
   * Translates Sequence events into button, heading and page changes on the content card.
   */
  private class SequenceListener implements Sequence.ISequenceListener {
    public void nextStepChanged(Step nextStep) {
      m_nextButton.setEnabled(nextStep != null);
      // Finish is enabled exactly when Next is disabled; updateButtonStates later refines both
      // with the step's own permissions.
      m_finishButton.setEnabled(!m_nextButton.isEnabled());
    }

    public void previousStepChanged(Step previousStep) {
      m_backButton.setEnabled(previousStep != null);
    }

    /**
     * Updates captions unless the progress card is up. It swaps the page only when the step's page
     * is a different instance, so the heading and help text change only together with the page.
     */
    public void currentStepChanged(Step currentStep) {
      Component l_newPage = null;
      // Empty defaults make a null step clear the heading and help text.
      String l_helpTitle = "", l_helpText = "";
      if (currentStep != null) {
        l_helpTitle = currentStep.getHelpTitle();
        l_helpText = currentStep.getHelpText();
        l_newPage = currentStep.getDevicePage();
        //Don't touch the button captions, as they may be overwriten by custom
        //values while still loading. When loading is finished, this is set anyway.
        if (!isProgressVisible()) updateButtonTexts(currentStep);
      }
      // Identity comparison, so re-selecting a step whose page is the showing instance leaves the
      // content untouched and avoids flicker.
      if (l_newPage != m_currentPage) {
        //some step was changed, current page has to be updated
        m_headingLabel.setText(l_helpTitle);
        m_helpTextArea.setText(l_helpText);
        if (m_currentPage != null) {
          if (m_currentPage instanceof IShowable)
            ((IShowable) m_currentPage).componentHidden();
          // The old page gets componentHidden before removal, so m_contentPanel never holds more
          // than one page in its CENTER slot.
          m_contentPanel.remove(m_currentPage);
          m_currentPage = null;
          m_contentPanel.revalidate();
          m_contentPanel.repaint();
        }
        if (l_newPage != null) {
          m_contentPanel.add(l_newPage, BorderLayout.CENTER);
          m_currentPage = l_newPage;
          m_contentPanel.revalidate();
          m_contentPanel.repaint();
  
          // componentShown is called only after the page is added and laid out.
          if (m_currentPage instanceof IShowable) {
            ((IShowable) m_currentPage).componentShown();
          }
        }
      }
    }

    /**
     * Any change in the step's can-back, can-forward, can-cancel or can-finish conditions
     * recomputes all four buttons.
     */
    public void currentStepConditionsChanged(Step currentStep) {
      updateButtonStates();
    }
  }

  /**
   * Builds the ordered list of actions handed to the director in one launch call; a named action
   * is wrapped in an AssiActionHost initialized with m_context.
   */
  private final class ActionCollector {
    private List<Action> m_actions = new ArrayList<Action>();

    /**
     * Supplies only the action key; every other property reports null.
     */
    private class WizardActionInfo implements IActionInfo {
      private final String m_actionName;
      WizardActionInfo(String actionName) {
        m_actionName = actionName;
      }
      public String getActionKey() {
          return m_actionName;
      }
      public String getCaptionKey() {
          return null;
      }
      public String getHelpId() {
          return null;
      }
      public String getImageKey() {
          return null;
      }
      public String getKeyStrokeKey() {
          return null;
      }
      public Boolean getSelected() {
          return null;
      }
      public String getToolTipKey() {
          return null;
      }

      public Object getConstraint(String constraintName) {
          return null;
      }
    }

    public ActionCollector() {
    }
    void addAction(String actionName) {
      // Null or empty names are dropped, so callers can pass optional sequence or step action
      // names without checking them first.
      if (actionName != null && actionName.length() > 0) {
        IActionInfo l_actionInfo = new WizardActionInfo(actionName);
        ParsedActionHost l_bean = new AssiActionHost(l_actionInfo);
        l_bean.initialize(m_context);
        addAction(l_bean);
      }
    }

    void addAction(Action action) {
      m_actions.add(action);
    }
    Action[] getActions() {
      // Returns the actions in the order they were added, which is the order the director receives
      // them.
      return m_actions.toArray(new Action[0]);
    }
  }
  

  //=======================================================================
  // Section: Public Methods
  //=======================================================================
  /**
   * Method <code>ParameterizationWizardDialog</code> is the default constructor
   */
  public ParameterizationWizardDialog() {
    // The listener is created here so initialize and addNotify can hand the same instance to the
    // Sequence. The layout places the heading NORTH, the cards CENTER and the buttons SOUTH;
    // initialize may add a sidebar WEST.
    m_sequenceListener = new SequenceListener();
    //Instantiate the view and make it appear
    setLayout(new BorderLayout());

    JPanel l_headPanel =
        new JPanel(new BorderLayout()) {
          // Draws a gray line and then a white line in the bottom two pixel rows as a separator
          // under the heading.
          protected void paintBorder(Graphics g) {
            super.paintBorder(g);
            Dimension l_dim = getSize();
            g.setColor(Color.GRAY);
            g.drawLine(0, l_dim.height - 2, l_dim.width, l_dim.height - 2);
            g.setColor(Color.WHITE);
            g.drawLine(0, l_dim.height - 1, l_dim.width, l_dim.height - 1);
          }
        };
    l_headPanel.setBackground(Color.WHITE);
    EmptyBorder l_emptyBorder = new EmptyBorder(5, 5, 5, 5);
    l_headPanel.setBorder(l_emptyBorder);
    m_headingLabel = new JLabel();
    l_headPanel.add(m_headingLabel, BorderLayout.NORTH);
    m_headingLabel.setOpaque(false);
    m_headingLabel.setFont(m_headingLabel.getFont().deriveFont(Font.BOLD));
    // Three rows of wrapped, read-only help text; it is not focusable, so keyboard traversal skips
    // it.
    m_helpTextArea = new JTextArea(3, 1);
    m_helpTextArea.setFont(m_headingLabel.getFont().deriveFont(Font.PLAIN));
    m_helpTextArea.setWrapStyleWord(true);
    m_helpTextArea.setLineWrap(true);
    m_helpTextArea.setOpaque(false);
    m_helpTextArea.setEditable(false);
    m_helpTextArea.setFocusable(false);
    m_helpTextArea.setBorder(new EmptyBorder(0, 15, 0, 0));
    l_headPanel.add(m_helpTextArea, BorderLayout.CENTER);
    add(l_headPanel, BorderLayout.NORTH);

    m_viewLayout = new CardLayout();
    m_viewPanel = new JPanel(m_viewLayout);
    m_contentPanel = new JPanel(new BorderLayout());
    m_viewPanel.add(m_contentPanel, CARD_CONTENT);
    m_progressPanel = new ProgressPage();
    m_viewPanel.add(m_progressPanel, CARD_PROGRESS);
    add(m_viewPanel, BorderLayout.CENTER);

    JPanel l_buttonPanel =
        new JPanel() {
          // Same two-line separator as the heading, drawn in the top two pixel rows of the button
          // bar.
          protected void paintBorder(Graphics g) {
            super.paintBorder(g);
            Dimension l_dim = getSize();
            g.setColor(Color.GRAY);
            g.drawLine(0, 0, l_dim.width, 0);
            g.setColor(Color.WHITE);
            g.drawLine(0, 1, l_dim.width, 1);
          }
        };
    m_backButton = new JButton(Resources.getText("PARAM_WIZARD_BACK"));
    m_backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onBackClick();
      }
    });
    l_buttonPanel.add(m_backButton);
    m_nextButton = new JButton(Resources.getText("PARAM_WIZARD_NEXT"));
    m_nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onNextClick();
      }
    });
    l_buttonPanel.add(m_nextButton);
    m_finishButton = new JButton(Resources.getText("PARAM_WIZARD_FINISH"));
    m_finishButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onFinishClick();
      }
    });
    l_buttonPanel.add(m_finishButton);
    m_cancelButton = new JButton(Resources.getText("PARAM_WIZARD_CANCEL"));
    m_cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancelClick();
      }
    });
    l_buttonPanel.add(m_cancelButton);
    add(l_buttonPanel, BorderLayout.SOUTH);
    // F1 opens help whenever any component inside this panel has focus.
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onHelpClick();
      }
    },
    KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
    WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }
  
  /**
   * Has two modes. On the progress card every button except Cancel is disabled, and Cancel is
   * enabled only if the director's current action is an interruptible IWizardAction that has not
   * yet been interrupted. On the content card each button needs both a neighbouring step and the
   * current step's permission, and a null step grants every permission. Example: on the last step
   * with canFinish true, getNextStep is null, so Next is off and Finish is on.
   */
  public void updateButtonStates() {
    if (isProgressVisible()) {
      boolean l_isInterruptible = false;
      Action currentAction = m_director.getCurrentAction();
      if (currentAction instanceof IWizardAction) {
        IWizardAction wa = (IWizardAction) currentAction;
        l_isInterruptible = wa.isInterruptible();
      }
      m_backButton.setEnabled(false);
      m_nextButton.setEnabled(false);
      m_cancelButton.setEnabled(l_isInterruptible && !m_director.isInterrupted());
      m_finishButton.setEnabled(false);
      // Locks the UI while the director runs a non-interruptible action; with an interruptible one
      // the UI stays open so Cancel can be clicked.
      setUILock(m_director.isRunning() && ! l_isInterruptible);
    } else {
      // The content branch reads m_sequence directly, so it needs a non-null Sequence.
      boolean l_hasNextStep = m_sequence.getNextStep() != null;
      boolean l_hasPreviousStep = m_sequence.getPreviousStep() != null;
      Step l_currentStep = m_sequence.getCurrentStep();
      m_backButton.setEnabled(l_hasPreviousStep && (l_currentStep == null || l_currentStep.canBack()));
      m_nextButton.setEnabled(l_hasNextStep && (l_currentStep == null || l_currentStep.canForward()));
      m_cancelButton.setEnabled(l_currentStep == null || l_currentStep.canCancel());
      m_finishButton.setEnabled(!l_hasNextStep && (l_currentStep == null || l_currentStep.canFinish()));
      setUILock(m_director.isRunning());
    }
  }

  /**
   * A non-empty new string wins; null or "" keeps the old one. For example ("PARAM_WIZARD_NEXT",
   * "") returns "PARAM_WIZARD_NEXT".
   */
  private String stringOverride(String oldString, String newString) {
    if (newString != null && newString.length() > 0) {
      return newString;
    }
    return oldString;
  }
  /**
   * Resolves each caption key by precedence: built-in default, then the Sequence's override, then
   * the step's override, and only then looks up the text against m_device. Passing a null step
   * leaves Sequence-level or default captions.
   */
  public void updateButtonTexts(Step currentStep) {
    String l_cancelTextKey = "PARAM_WIZARD_CANCEL";
    String l_finishTextKey = "PARAM_WIZARD_FINISH";
    String l_backTextKey = "PARAM_WIZARD_BACK";
    String l_nextTextKey = "PARAM_WIZARD_NEXT";
    if (m_sequence != null) {
      l_cancelTextKey = stringOverride(l_cancelTextKey, m_sequence.getCancelTxt());
      l_finishTextKey = stringOverride(l_finishTextKey, m_sequence.getFinishTxt());
      l_backTextKey = stringOverride(l_backTextKey, m_sequence.getBackTxt());
      l_nextTextKey = stringOverride(l_nextTextKey, m_sequence.getNextTxt());
    }
    if (currentStep != null) {
      l_cancelTextKey = stringOverride(l_cancelTextKey, currentStep.getCancelTxt());
      l_finishTextKey = stringOverride(l_finishTextKey, currentStep.getFinishTxt());
      l_backTextKey = stringOverride(l_backTextKey, currentStep.getBackTxt());
      l_nextTextKey = stringOverride(l_nextTextKey, currentStep.getNextTxt());
    }
    m_cancelButton.setText(Resources.getText(m_device, l_cancelTextKey));
    m_finishButton.setText(Resources.getText(m_device, l_finishTextKey));
    m_backButton.setText(Resources.getText(m_device, l_backTextKey));
    m_nextButton.setText(Resources.getText(m_device, l_nextTextKey));
  }
//=======================================================================
// Section: Implementation of IViewElement
//=======================================================================
  public void setParentView(final IViewElement parentView) {}
  public IViewElement getParentView() {return null;}

  public void setLabel(String label) {}
  public String getLabel() {return null;}
  public String getCurrentHelpID() {return null;}
	/**
	 * Returns three quarters of the default bounds of the screen that hosts the enclosing window;
	 * for a 1920 by 1080 screen this gives 1440 by 810. The panel must already sit inside a
	 * Window.
	 */
	public Dimension getDimension() 
  {
    Window l_window = (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
		Rectangle l_bounds = l_window.getGraphicsConfiguration().getDevice().getDefaultConfiguration().getBounds();
		return new Dimension((int)(l_bounds.getWidth() * 0.75), (int)(l_bounds.getHeight() * 0.75));
  }

  public void setDevice(IDeviceObject deviceObject) {}
  public void setEnvironment() {}

  /**
   * Method <code>getArguments</code> returns the arguments that have been
   * set for this view.
   * @return an <code>INamedValues</code> value
   */
  public INamedValues getArguments() {
    return m_arguments;
  }

  /**
   * Must be called before initialize, which reads KEY_DEVICE and KEY_SEQUENCE from these values.
   */
  public void setArguments(INamedValues param) {
    m_arguments = param;
  }

  public INamedValues getResults() {
    return null;
  }
  /**
   * Method <code>initialize</code> reads values to set from argument
   * into member variables and sets up the UI following these values.
   */
  public void initialize() {
    m_device = (IDeviceObject) m_arguments.getValue("KEY_DEVICE");
    // A null device is only logged; the method goes on, and the backup and download-mode steps
    // below are skipped.
    if (m_device==null) LOG.log(Level.WARNING, "The given Device is null, conditions will not be processed!");
    m_context = new InternalCommonContext(this, m_device, null, null);
    // The Sequence is required; it is dereferenced below and by most other methods.
    m_sequence = (Sequence) m_arguments.getValue(KEY_SEQUENCE);
    // When backup is enabled and the device is not already in ON_DEMAND mode, it is switched to
    // ON_DEMAND. m_downloadModeSwitched becomes true only if the device was online at that moment,
    // and that flag makes commit and restore resync and set IMMEDIATE again. If the mode was
    // already ON_DEMAND, the flag stays false.
    if ((m_device != null) && m_sequence.isVariableBackupEnabled()) {
      if  (m_device.getDownloadMode().intValue() != DownloadMode.ON_DEMAND.intValue()) {
        m_device.setDownloadMode(DownloadMode.ON_DEMAND);
        m_downloadModeSwitched = m_device.isOnline();
      }
      // The snapshot is taken whenever backup is enabled for a non-null device, whether or not the
      // mode was switched.
      saveParameterData();
    }
    String l_sidebarTextKey = m_sequence.getSidebarTxt();
    // The sidebar is added only for a non-empty key whose text resolves to non-null.
    if (l_sidebarTextKey != null && l_sidebarTextKey.length() > 0) {
      String l_title = Resources.getText(m_device, l_sidebarTextKey);
      if (l_title != null) {
        SideImage l_sideImage = new SideImage();
        l_sideImage.setTitle(l_title);
        add(l_sideImage, BorderLayout.WEST);
      }
    }
    // Cleared on every initialize so that a Finish from an earlier run cannot select the commit
    // path in terminate.
    m_confirmed = false;
    m_bInitialized = true;
  }

  public boolean isInitialized() {
    return m_bInitialized;
  }

  /**
   * Resizes the window and launches the start actions of the sequence
   * and the show action of its first step.
   */
  public void addNotify() {
    // super.addNotify runs first so a window ancestor exists for setSize.
    super.addNotify();
    setSize(); 
    // Queue order: the Sequence's start action, then the Sequence being initialized with the
    // listener and the buttons refreshed, then the first step's show action, then focus on the
    // page. The start action therefore runs before the Sequence has a current step.
    ActionCollector collector = new ActionCollector();
    collector.addAction(m_sequence.getOnStartActionName());
    collector.addAction(new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        m_sequence.initialize(m_sequenceListener, m_device);
        updateButtonStates();
      }
    });
    Step l_firstStep = m_sequence.getFirstStep();
    if (l_firstStep != null) {
      collector.addAction(l_firstStep.getOnShowActionName());
    }
    collector.addAction(new SetDefaultFocusAction());
    m_director.launch(collector.getActions());
  }

  public Sequence getSequence() {
    return m_sequence;
  }

  /**
   * Runs only for an online device whose mode initialize switched. If the core device is out of
   * sync after the check, modified values are downloaded and the mode returns to IMMEDIATE only
   * when that download reports success; otherwise the mode is reset at once.
   */
  private class CommitValuesAction extends AbstractAction {
    public void actionPerformed(final ActionEvent e) {
      //resync the device and switch back to immediate download
      if ((m_device != null) && m_device.isOnline() && m_downloadModeSwitched) {
        try {
          // Reaching the core device relies on m_device being a CoreDeviceWrapper.
          ICoreDevice l_coreDevice = ((CoreDeviceWrapper)
            m_device).getDelegate().getCoreDevice();
          l_coreDevice.doSyncCheck();
          if (!l_coreDevice.isSynchron()) {
            if (new DownloadModifiedAction().execute()) {
              m_device.setDownloadMode(DownloadMode.IMMEDIATE);
            }
          } else {
            m_device.setDownloadMode(DownloadMode.IMMEDIATE);
          }
        } catch (DAException ex) {
          // On a DAException the error is shown and logged, and the device stays in ON_DEMAND
          // mode.
          MessageBox.showError(ParameterizationWizardDialog.this, ex, Resources.getText("PARAM_WIZARD_ERR_CANNOT_RESYNC"));
          LOG.log(Level.WARNING, "Error doing syncCheck", ex);
        }
      }
    }
  }

  /**
   * Has two paths. For an online device whose mode was switched, it writes the snapshot back,
   * checks sync, and sets IMMEDIATE only if everything is in sync; otherwise it reports the error
   * and stays ON_DEMAND. For any other device it only writes the snapshot back, and only when
   * backup is enabled.
   */
  private class RestoreValuesAction extends AbstractAction {
    public void actionPerformed(final ActionEvent e) {
      if (m_device != null) {
        if (m_device.isOnline() && m_downloadModeSwitched) {
          restoreParameterData();
          try {
            m_device.doSyncCheck(null);
            if (!m_device.isInSync()) {
              //This should normally not occur, so we have to dump a warning
              LOG.log(Level.WARNING, "Parameters not in sync:");
              // Prints the full name of each parameter still out of sync to standard output before
              // showing the error.
              for (Iterator<?> paramIter = m_device.getAllParameters().iterator(); paramIter.hasNext(); ) {
                IDeviceParameter l_parameter = (IDeviceParameter) paramIter.next();
                if (!l_parameter.isInSync()) {
                  System.out.println(l_parameter.getFullName());
                }
              }
              MessageBox.showError(ParameterizationWizardDialog.this, Resources.getText("PARAM_WIZARD_ERR_CANNOT_RESYNC"));
              // Returns before the mode change, so an out-of-sync device is left in ON_DEMAND
              // mode.
              return;
            }
            m_device.setDownloadMode(DownloadMode.IMMEDIATE);
          } catch (NapiException ex) {
            MessageBox.showError(ParameterizationWizardDialog.this, ex, Resources.getText("PARAM_WIZARD_ERR_CANNOT_RESYNC"));
            LOG.log(Level.WARNING, "Error doing syncCheck", ex);
          } catch (TypeCheckException ex) {
            MessageBox.showError(ParameterizationWizardDialog.this, ex, Resources.getText("PARAM_WIZARD_ERR_CANNOT_RESYNC"));
            LOG.log(Level.WARNING, "Error doing syncCheck", ex);
          }
        } else {
          if (m_sequence.isVariableBackupEnabled()) {
            restoreParameterData();
          }
        }
      }
    }
  }
  
  /**
   * Queues the current step's hide action, then either the commit action name plus
   * CommitValuesAction or the cancel action name, and join blocks until the director has run them.
   */
  public void terminate() {
    if (m_sequence != null) {
      ActionCollector collector = new ActionCollector();
      Step l_currentStep = m_sequence.getCurrentStep();
      if (l_currentStep != null) {
        collector.addAction(l_currentStep.getOnHideActionName());
      }
      if (m_confirmed) {
        collector.addAction(m_sequence.getOnCommitActionName());
        collector.addAction(new CommitValuesAction());
      } else {
        collector.addAction(m_sequence.getOnCancelActionName());
      }
      m_director.launch(collector.getActions());

      LOG.log(Level.FINE, "join...");
      m_director.join();
      LOG.log(Level.FINE, "...ok");

      // Clearing the current step makes the listener hide and remove the page before the Sequence
      // is terminated.
      m_sequence.setCurrentStep(null);
      m_sequence.terminate();
      // The restore runs on the calling thread after join, so it comes after the cancel action and
      // after the Sequence has terminated.
      if (!m_confirmed) {
        (new RestoreValuesAction()).actionPerformed(null);
      }
      // Dropping the Sequence makes a second terminate skip everything except resetting
      // m_bInitialized.
      m_sequence = null;
    }
    m_bInitialized = false;
  }

  /**
   * The map is created once and then reused, so a later call adds to or overwrites earlier
   * entries.
   */
  private void saveParameterData() {
    if (m_parameterData == null) {
      m_parameterData = new HashMap<String, Object>();
    }
    UserLevel userLevel = m_device.getAuthenticator().getCurrentUserLevel();
    Collection<?> l_params = m_device.getAllParameters();
    for (Iterator<?> l_iter = l_params.iterator(); l_iter.hasNext();) {
      IDeviceParameter l_parameter = (IDeviceParameter) l_iter.next();
      // Only parameters whose level the current user level includes are saved, keyed by getName;
      // values that fail to read are logged and left out, so the snapshot may be partial.
      if (userLevel.includes(l_parameter.getUserLevel())) {
        try {
          Object l_value = l_parameter.getValue();
          m_parameterData.put(l_parameter.getName(), l_value);
        } catch (TypeCheckException e ) {
          LOG.log(Level.WARNING, "Error storing parameter value for " + l_parameter.getName(), e);
        } catch (IllegalArgumentException e) {
          LOG.log(Level.WARNING, "Error storing parameter value for " + l_parameter.getName(), e);
        }
      }
    }
  }

  /**
   * Does nothing but log when no snapshot exists.
   */
  private void restoreParameterData() {
    LOG.log(Level.INFO, "Restoring old values");
    if (m_parameterData != null) {
      UserLevel userLevel = m_device.getAuthenticator().getCurrentUserLevel();
      for (Iterator<String> l_iter = m_parameterData.keySet().iterator(); l_iter.hasNext();) {
        String l_paramName = l_iter.next();
        try {
          IDeviceParameter l_parameter = m_device.getParameter(l_paramName);
          // The user level is checked again at restore time, so a saved parameter is skipped if
          // the current level no longer includes it.
          if (userLevel.includes(l_parameter.getUserLevel())) {
            l_parameter.setValue(m_parameterData.get(l_paramName));
          }
        } catch (TypeCheckException e) {
          LOG.log(Level.SEVERE,
                  "TypeCheck error restoring old values. This should not happen " +
                  "as we restore values that used to be valid.", e);
        } catch (NapiException e) {
          LOG.log(Level.SEVERE,
                  "Communication error restoring old values. This should not " +
                  "happen as we don't communicate...", e);
        }
      }
    }
  }

  public void onCancelClick() {
    // The UI is locked first. If the director is busy, Cancel only raises the interrupt flag and
    // returns, leaving the lock until the next updateButtonStates or setUILock(false).
    setUILock(true);
    if (m_director.isRunning()) {
      m_director.setInterrupted(true);
      return;
    }
    // On a normal cancel the hosting window is hidden through the director, with m_confirmed false
    // so terminate takes the cancel path.
    m_confirmed = false;
    ActionCollector collector = new ActionCollector();
    collector.addAction(new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        final Container l_parent = getRootPane().getParent();
        l_parent.setVisible(false);
      }
    });
    m_director.launch(collector.getActions());
  }

  public void onFinishClick() {
    setUILock(true);
    // Set before the window is hidden, so terminate selects the commit path.
    m_confirmed = true;
    ActionCollector collector = new ActionCollector();
    collector.addAction(new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        final Container l_parent = getRootPane().getParent();
        l_parent.setVisible(false);
      }
    });
    m_director.launch(collector.getActions());
  }

  /**
   * Queue order: the current step's forward action, its hide action, the step switch, the next
   * step's show action, then focus.
   */
  public void onNextClick() {
    setUILock(true);
    final ActionCollector collector = new ActionCollector();
    final Step l_currentStep = getSequence().getCurrentStep();
    if (l_currentStep != null) {
      collector.addAction(l_currentStep.getOnForwardActionName());
      collector.addAction(l_currentStep.getOnHideActionName());
    }
    // The next step is read at click time, so the step captured here is used even if the forward
    // action changes the Sequence.
    Step l_nextStep = m_sequence.getNextStep();
    if (l_nextStep != null) {
      final Step l_nextStepF = l_nextStep;
      collector.addAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          m_sequence.setCurrentStep(l_nextStepF);
        }
      });
      collector.addAction(l_nextStep.getOnShowActionName());
    }
    collector.addAction(new SetDefaultFocusAction());
    // The step being left is handed to the director along with the actions.
    m_director.launch(collector.getActions(), l_currentStep); 
  }
  /**
   * Mirrors onNextClick, with the back action and the previous step in place of the forward action
   * and the next step.
   */
  public void onBackClick() {
    setUILock(true);
    final ActionCollector collector = new ActionCollector();
    Step l_currentStep = m_sequence.getCurrentStep();
    if (l_currentStep != null) {
      collector.addAction(l_currentStep.getOnBackActionName());
      collector.addAction(l_currentStep.getOnHideActionName());
    }
    Step l_previousStep = m_sequence.getPreviousStep();
    if (l_previousStep != null) { //just in case...
      final Step l_previousStepF = l_previousStep;
      collector.addAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          m_sequence.setCurrentStep(l_previousStepF);
        }
      });
      collector.addAction(l_previousStep.getOnShowActionName());
    }
    collector.addAction(new SetDefaultFocusAction());
    m_director.launch(collector.getActions(), l_currentStep);
  }

  private void onHelpClick() {
    new DisplayHelpAction().execute(this);
  }

  /**
   * Locking shows a GlassPane on the enclosing window and installs one first if the window's glass
   * pane is of another type. Visibility is set only on change, and unlocking also moves focus to
   * the page's default component. It does nothing if the window is not a RootPaneContainer.
   */
  public void setUILock(boolean locked) {
    Window l_frame = SwingUtilities.getWindowAncestor(this);
    if (l_frame instanceof RootPaneContainer) {
      RootPaneContainer l_rootPaneContainer = (RootPaneContainer) l_frame;
      Component l_glassPane = l_rootPaneContainer.getGlassPane();
      if (l_glassPane == null || ! (l_glassPane instanceof GlassPane)) {
        l_glassPane = new GlassPane();
        l_rootPaneContainer.setGlassPane(l_glassPane);
      }
      if (l_glassPane.isVisible() != locked) {
        l_glassPane.setVisible(locked);
      }
      if (!locked) {
        (new SetDefaultFocusAction()).actionPerformed(null);
      }
    }
  }

  /**
   * Switches the card only on a real change. Showing progress refreshes the progress text and uses
   * a null step for captions, so only Sequence-level or default texts appear; hiding it restores
   * the current step's captions and needs m_sequence.
   */
  public void setProgressVisible(boolean showProgress) {
    if (m_progressVisible != showProgress) {
      m_progressVisible = showProgress;
      if (showProgress) {
        m_viewLayout.show(m_viewPanel, CARD_PROGRESS);
        updateProgress(m_director.getCurrentAction());
        //Regarding the button titles, we cannot be sure that
        //current step is null, plus we specially want to show
        //cancel only for the progressbar
        updateButtonTexts(null);
      } else {
        m_viewLayout.show(m_viewPanel, CARD_CONTENT);
        updateButtonTexts(m_sequence.getCurrentStep());
      }
    }
  }
  public boolean isProgressVisible() {
    return m_progressVisible;
  }
  /**
   * Only acts while the progress card is visible. The default wait text gives way to the action's
   * progress message when that message is non-empty, and the buttons are refreshed so Cancel
   * follows the new action's interruptibility.
   */
  public void updateProgress(Action action) {
    if (isProgressVisible()) {
      String l_progressText = Resources.getText("PARAM_WIZARD_WAIT");
      if (action instanceof IWizardAction) {
        IWizardAction wa = (IWizardAction) action;
        l_progressText = stringOverride(l_progressText, wa.getProgressMessage());
      }
      m_progressPanel.setProgressText(l_progressText);
      updateButtonStates();
    }
  }
  /**
   * Action codes: 0 continues, 1 moves to the memento step when the memento is a Step, and 2 hides
   * the hosting window. Any other code is logged and then treated like 0.
   */
  public void performWizardAction(int action, final Object memento) {
    switch (action) {
    case 1: // go to the step given as memento
      if (memento instanceof Step) {
        getSequence().setCurrentStep((Step)memento);
      }
      break;
    case 2: // close the dialog
      // The root pane's parent is the window that hosts this panel.
      final Container l_parent = getRootPane().getParent();
      l_parent.setVisible(false);
      break;
    case 0: // continue
      break;
    default: LOG.log(Level.SEVERE, "Unsupported WizardAction: {0}, assuming OK.", new Integer(action));
    }
  }
  /**
   * Shows the message in an error box parented to this panel.
   */
  public void showError(String messageText) {
    MessageBox.showError(this, messageText);
  }
//=======================================================================
// Section: Helper Methods
//=======================================================================
   public Dimension getPreferredSize() {
     // Only delegates to the JPanel size calculation.
     return super.getPreferredSize();
   }
   /**
    * Applies the window size configured in the sequence, if any, and
    * centers the window relative to the parent window.
    */
   private void setSize() {
     // Starts from the window's current size. Each configured dimension overrides independently
     // when it is greater than zero; for example, 800 by 600 with a width of 1000 and a height of
     // 0 gives 1000 by 600.
     final Window l_windowAncestor = SwingUtilities.getWindowAncestor(this);
     final Dimension l_defaultDimension = l_windowAncestor.getSize();
     int l_newWidth = l_defaultDimension.width;
     int l_newHeight = l_defaultDimension.height;
     if (m_sequence.getWindowWidth() > 0) {
       l_newWidth = m_sequence.getWindowWidth();
     }
     if (m_sequence.getWindowHeight() > 0) {
       l_newHeight = m_sequence.getWindowHeight();
     }
     final Dimension l_newSize = new Dimension(l_newWidth, l_newHeight);
     // Resizes and re-centres on the parent window only when the size actually changes.
     if (!l_defaultDimension.equals(l_newSize)) {
       l_windowAncestor.setSize(l_newSize);
       ViewControllerHost l_viewControllerHost = 
         AppContext.getBean("ViewControllerHost", ViewControllerHost.class); 
       Container l_parentDialog = l_viewControllerHost.getViewController().getParentWindow();
       l_windowAncestor.setLocationRelativeTo(l_parentDialog);
     }
   }

   /**
    * Finds the default component of the current page through the focus traversal policy of the
    * page's focus-cycle root and requests focus for it. It does nothing when no page is showing,
    * and a ClassCastException is logged rather than thrown.
    */
   private class SetDefaultFocusAction extends AbstractAction {
     public void actionPerformed(ActionEvent e) {
       if (m_currentPage instanceof Container) {
         try {
           final Container l_theContainer = (Container) m_currentPage;
           final Container l_focusCycleRoot = l_theContainer.getFocusCycleRootAncestor();
           final FocusTraversalPolicy l_focusTraversalPolicy = l_focusCycleRoot.getFocusTraversalPolicy();
           final Component l_defaultComponent = l_focusTraversalPolicy.getDefaultComponent(l_theContainer);
           if (l_defaultComponent != null) {
        	   l_defaultComponent.requestFocusInWindow();
           }              
         } catch (ClassCastException ex) {
           LOG.log(Level.WARNING, "Failed to set the focus to the default component", ex);
         }
       }
     }
   }

}
