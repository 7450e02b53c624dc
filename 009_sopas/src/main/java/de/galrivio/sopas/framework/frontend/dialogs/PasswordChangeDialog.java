package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * This dialog class is used to change a password. It contains a field for the password
 * of the current user level, a user level selection, an old password field,
 * a new password field and a confirm new password field.
 */
public class PasswordChangeDialog extends JComponent implements IViewElement
{
   /**
    * The Resource driver.
    */
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PasswordChangeDialog.class);

   /** Stores the userlevels of a reader to this key as List<String>. Arguments. <code>KEY_USERLEVELS</code> */
   public static final String KEY_USERLEVELS = "KEY_USERLEVELS"; // in
   /** Stores the logged in userlevel (arguments) and the selected userlevel (results). <code>KEY_USERLEVEL</code> */
   public static final String KEY_USERLEVEL = "KEY_USERLEVEL"; // in, out
   /**
    * Stores the password of the current logged in user level. Results.
    */
   public static final String KEY_PASSWORD_CURRENT_USERLEVEL = "KEY_PASSWORD_CURRENT_USERLEVEL"; // out
   /** Stores the old password of the user level to this key. Results. <code>KEY_OLD_PASSWORD</code> */
   public static final String KEY_OLD_PASSWORD = "KEY_OLD_PASSWORD"; // out
   /** Stores the new password string to this key. Results. <code>KEY_NEW_PASSWORD</code> */
   public static final String KEY_NEW_PASSWORD = "KEY_NEW_PASSWORD"; // out

   // all the attributes
   private INamedValues m_param;
   // Input fields
   private JPasswordField m_passwordOfCurrentUserlevelTextField;
   private JComboBox<String> m_userLevelCombo;
   private JPasswordField m_oldPasswordTextField;
   private JPasswordField m_newPasswordTextField;
   private JPasswordField m_newPasswordConfirmTextField;
   private boolean m_bInitialized;
   private ItemListener m_userlevelItemListener;

   /**
    * Constructor.
    */
   public PasswordChangeDialog()
   {
      // 1+2 the password of the current user level
      JPanel l_passwordOfCurrentUserlevelPanel = new JPanel(new GridLayout(1,2,5,0));
      l_passwordOfCurrentUserlevelPanel.add(new JLabel(RES.getString("LBL_PASSWORD_FOR_CURRENT_LEVEL")));
      m_passwordOfCurrentUserlevelTextField = new JPasswordField();
      m_passwordOfCurrentUserlevelTextField.setName("currentPasswordPasswordField");
      l_passwordOfCurrentUserlevelPanel.add(m_passwordOfCurrentUserlevelTextField);
      // 1 userlevelcombo
      JPanel l_userLevelPanel = new JPanel(new GridLayout(1,2,5,0));
      l_userLevelPanel.add(new JLabel(RES.getString("LBL_USERLEVEL_TO_CHANGE")));
      m_userLevelCombo = new JComboBox<String>();
      m_userLevelCombo.setEditable(true); // allow new userlevels
      m_userLevelCombo.setName("userLevelToChangeComboBox");
      l_userLevelPanel.add(m_userLevelCombo);
      // 2 old password
      JPanel l_oldPasswordPanel = new JPanel(new GridLayout(1,2,5,0));
      l_oldPasswordPanel.add(new JLabel(RES.getString("LBL_OLD_PASSWORD")));
      m_oldPasswordTextField = new JPasswordField();
      m_oldPasswordTextField.setName("oldPasswordPasswordField");
      l_oldPasswordPanel.add(m_oldPasswordTextField);
      // 3 new password
      JPanel l_newPasswordPanel = new JPanel(new GridLayout(1,2,5,0));
      l_newPasswordPanel.add(new JLabel(RES.getString("LBL_NEW_PASSWORD")));
      m_newPasswordTextField = new JPasswordField();
      m_newPasswordTextField.setName("newPasswordTF");
      l_newPasswordPanel.add(m_newPasswordTextField);
      // 4 new password confirm
      JPanel l_newPasswordConfirmPanel = new JPanel(new GridLayout(1,2,5,0));
      l_newPasswordConfirmPanel.add(new JLabel(RES.getString("LBL_CONFIRM_NEW_PASSWORD")));
      m_newPasswordConfirmTextField = new JPasswordField();
      m_newPasswordConfirmTextField.setName("confirmNewPasswordTextField");
      l_newPasswordConfirmPanel.add(m_newPasswordConfirmTextField);
      // 5 put the panels together
      setLayout(new GridLayout(5,1,2,2));
      // The outer grid has five rows of one column, so these indices fix the top-to-bottom order.
      // Each row is itself a 1x2 grid of label and field with a 5 pixel gap.
      add(l_passwordOfCurrentUserlevelPanel, 0);
      add(l_userLevelPanel, 1);
      add(l_oldPasswordPanel, 2);
      add(l_newPasswordPanel, 3);
      add(l_newPasswordConfirmPanel, 4);
      setBorder(new EmptyBorder(5, 5, 5, 5));
   }

   /**
    * @param parentView -
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setParentView(de.galrivio.sopas.framework.frontend.interfaces.IViewElement)
    */
   @Override
   public void setParentView(final IViewElement parentView)
   {}

   /**
    * @return IViewElement
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getParentView()
    */
   @Override
   public IViewElement getParentView()
   {
      return null;
   }

   /**
    * @param label -
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setLabel(java.lang.String)
    */
   @Override
   public void setLabel(final String label)
   {}

   /**
    * @return String
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getLabel()
    */
   @Override
   public String getLabel()
   {
      return null;
   }

   /**
    * @return String
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getCurrentHelpID()
    */
   @Override
   public String getCurrentHelpID()
   {
      return null;
   }

   /**
    * @param deviceObject -
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setDevice(de.galrivio.sopas.framework.common.IDeviceObject)
    */
   @Override
   public void setDevice(final IDeviceObject deviceObject)
   {
   }

   /**
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#initialize()
    */
   @SuppressWarnings("unchecked")
   @Override
   public void initialize()
   {
      // Requires setArguments to have been called first, with a List<String> under KEY_USERLEVELS.
      // A null list fails in the loop below. If KEY_USERLEVEL is absent, no entry matches and the
      // old password field stays enabled.
      List<String> l_userLevels = (List<String>)m_param.getValue(KEY_USERLEVELS);
      final String l_userLevel = (String)m_param.getValue(KEY_USERLEVEL);
      // combobox listener to enable/disable the old password field
      m_userlevelItemListener = new ItemListener()
      {
         /**
          * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
          */
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            // Runs for both the DESELECTED and the SELECTED event of a change. The SELECTED event
            // comes last, so the final state follows the newly chosen item. Choosing the logged-in
            // level disables the old password field, because getResults then takes the old
            // password from the current-level field.
            if(((String)e.getItem()).equals(l_userLevel))
            {
               m_oldPasswordTextField.setEnabled(false);
            }
            else
            {
               m_oldPasswordTextField.setEnabled(true);
            }
         }
      };
      // The listener is added before the items. Adding the first item to the empty combo selects
      // it, and that selection already sets the field state. setSelectedItem below only fires when
      // it picks a different item.
      m_userLevelCombo.addItemListener(m_userlevelItemListener);
      for(String l_string : l_userLevels)
      {
         m_userLevelCombo.addItem(l_string);
      }
      // Because the combo is editable, a level that is not in the list is still shown as the
      // selection.
      m_userLevelCombo.setSelectedItem(l_userLevel);
      // Selects the editor text so that typing replaces it.
      m_userLevelCombo.getEditor().selectAll();
      m_bInitialized = true;
   }

   /**
    * @return boolean
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#isInitialized()
    */
   @Override
   public boolean isInitialized()
   {
      return m_bInitialized;
   }

   /**
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#terminate()
    */
   @Override
   public void terminate()
   {
      // Detaches the listener registered by initialize, so a later initialize, which adds a new
      // one, does not leave two listeners active.
      m_userLevelCombo.removeItemListener(m_userlevelItemListener);
      m_bInitialized = false;
   }

   /**
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setEnvironment()
    */
   @Override
   public void setEnvironment()
   {
   }

   /**
    * @return Dimension
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getDimension()
    */
   @Override
   public Dimension getDimension()
   {
      // Returns the current size, which is 0x0 until the component has been laid out.
      return this.getSize();
   }

   /**
    * @return INamedValues
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getArguments()
    */
   @Override
   public INamedValues getArguments()
   {
      return m_param;
   }

   /**
    * @param param -
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#setArguments(de.galrivio.sopas.framework.frontend.interfaces.INamedValues)
    */
   @Override
   public void setArguments(final INamedValues param)
   {
      m_param = param;
   }

   /**
    * @return INamedValues
    * @see de.galrivio.sopas.framework.frontend.interfaces.IViewElement#getResults()
    */
   @Override
   public INamedValues getResults()
   {
      // Builds a fresh result set on each call. The passwords are copied from the fields into
      // Strings.
      INamedValues l_result = new NamedValues();
      // put current user level password to the results
      l_result.setValue(KEY_PASSWORD_CURRENT_USERLEVEL, new String(m_passwordOfCurrentUserlevelTextField.getPassword()));
      // put the selected user level to the results
      l_result.setValue(KEY_USERLEVEL, m_userLevelCombo.getSelectedItem());
      // put the old password
      String l_oldPassword = new String(m_oldPasswordTextField.getPassword());
      // The old password field is disabled when the logged-in level is selected, so in that case
      // the current-level password is reported as the old password. This needs a selected item,
      // because getSelectedItem() returns null otherwise.
      String l_userLevel = (String)m_param.getValue(KEY_USERLEVEL);
      if(m_userLevelCombo.getSelectedItem().equals(l_userLevel))
      {
         l_oldPassword = new String(m_passwordOfCurrentUserlevelTextField.getPassword());
      }
      l_result.setValue(KEY_OLD_PASSWORD, l_oldPassword);
      // check for valid new password
      if(isNewPasswordValid())
      {
         // KEY_NEW_PASSWORD is left out when the two new password fields differ, so its absence
         // signals a mismatch. Two empty fields match and give an empty string.
         l_result.setValue(KEY_NEW_PASSWORD, new String(m_newPasswordTextField.getPassword()));
      }
      return l_result;
   }

   /**
    * Checks if the current new password fields content are valid.
    * @return <code>true</code> if passwords equal, <code>false</code> otherwise.
    */
   private boolean isNewPasswordValid()
   {
      // Plain string equality, where case and whitespace count: "abc" and "abc " do not match.
      return new String(m_newPasswordTextField.getPassword()).equals(new String(m_newPasswordConfirmTextField.getPassword()));
   }
}
