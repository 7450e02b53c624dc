/*
 * Shows a single labelled password field and returns what was typed through getResults under
 * KEY_PASSWORD. initialize clears the field before each use and marks the element initialized, and
 * terminate only clears that flag. Parent view, name, label and arguments are kept in plain fields
 * and handed back unchanged.
 */
package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * A simple Login dialog asking for a password.
 */
public class ProjectLoginDialog extends JComponent implements IViewElement
{
   public IViewElement parentView = null;
   /** Column count of the password field. */
   public static final int MAX_PASSWORD_SIZE = 10;
   /** Key for password. */
   public static final String KEY_PASSWORD = "KEY_PASSWORD";
   /** Key for the dialog title. */
   public static final String TOOL_PROJECT_LOGIN_DIALOG_TITLE = "TOOL_PROJECT_LOGIN_DIALOG_TITLE";
   private INamedValues arguments;
   private String name = null;
   private String label = null;
   private String helpID = "";
   /**
    * One row, two equal-width cells: the label on the left, the password field on the right.
    */
   JPanel passwordHelpPanel = new JPanel(new GridLayout(1, 2));
   JLabel passwordLabel = new JLabel();
   /**
    * MAX_PASSWORD_SIZE sets the field's column count, which only sizes its width; it does not
    * limit how many characters can be typed.
    */
   JPasswordField passwordTextField = new JPasswordField(MAX_PASSWORD_SIZE);
   private boolean m_bInitialized;

   /**
    * Constructor.
    */
   public ProjectLoginDialog()
   {
      super();
      setLayout(new BorderLayout());
      passwordLabel.setText(FrontendResources.getText("TOOL_LOGINDIALOG_PASSWORD"));

      passwordHelpPanel.add(passwordLabel);
      passwordHelpPanel.add(passwordTextField);
      // Placing the row at NORTH keeps it at its preferred height at the top, even when the dialog
      // is taller.
      add(passwordHelpPanel, BorderLayout.NORTH);
      setBorder(new EmptyBorder(10, 10, 10, 10));
   }

   @Override
   public void setParentView(final IViewElement parentView)
   {
      this.parentView = parentView;
   }

   @Override
   public IViewElement getParentView()
   {
      return parentView;
   }

   @Override
   public void initialize()
   {
      passwordTextField.setName("password");
      // Emptying the text and collapsing the selection to 0 means a reused instance never shows a
      // previously entered password.
      passwordTextField.setText("");
      passwordTextField.setSelectionStart(0);
      passwordTextField.setSelectionEnd(0);
      m_bInitialized = true;
   }

   @Override
   public boolean isInitialized()
   {
      return m_bInitialized;
   }

   @Override
   public void terminate()
   {
      m_bInitialized = false;
   }

   @Override
   public void setEnvironment()
   {
   }

   @Override
   public INamedValues getResults()
   {
      INamedValues res = new NamedValues();
      // The typed characters become a new String, so an untouched field yields "" rather than
      // null.
      res.setValue(KEY_PASSWORD, new String(passwordTextField.getPassword()));
      return res;
   }

   @Override
   public String getCurrentHelpID()
   {
      // helpID starts as "" and is not reassigned in this class, so the parent's help ID is used
      // only if helpID is null.
      if(helpID != null)
      {
         return helpID;
      }
      return parentView.getCurrentHelpID();
   }

   @Override
   public void setDevice(final IDeviceObject deviceObject)
   {
   }


   @Override
   public Dimension getDimension()
   {
      return this.getSize();
   }

   @Override
   public INamedValues getArguments()
   {
      return arguments;
   }

   @Override
   public void setArguments(final INamedValues param)
   {
      this.arguments = param;
   }

   /**
    * The name is stored in this class's own field, and getName reads it back from there.
    */
   @Override
   public void setName(final String name)
   {
      this.name = name;
   }

   @Override
   public String getName()
   {
      return name;
   }

   @Override
   public void setLabel(final String label)
   {
      this.label = label;

   }

   @Override
   public String getLabel()
   {
      return label;
   }

}
