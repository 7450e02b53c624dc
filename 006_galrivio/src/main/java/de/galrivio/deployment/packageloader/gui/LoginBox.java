/*
 * Modal login dialog that collects a user level and a password. The caller shows it, and once it
 * hides, reads isOK, getUserLevel and getPassword. OK sets the flag before hiding, while Cancel
 * and the window close button only hide, so isOK stays false for them.
 */
package de.galrivio.deployment.packageloader.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class LoginBox extends JDialog
{

  private static final long serialVersionUID = 11L;
  
  /**
   * Set to true only by the OK button and never reset, so a second showing of the same dialog
   * still reports true after an earlier OK.
   */
  private boolean bIsOK = false;

  private JPasswordField _passwordField = new JPasswordField();
  private JComboBox<String> _combobox = new JComboBox<>();
  
  private ResourceBundle _bundle;
  
  /**
   * Only the first three entries are added to the combo box in the constructor.
   */
  private static String _levels[] = { "Maintenance", "Authorized Client", "Service", "Sick Service", "Production", "Developer" };
  
  public LoginBox(Frame parent, ResourceBundle bundle)
  {
    // Passing true makes the dialog modal, so setVisible(true) blocks the caller until one of the
    // buttons or the close handler hides it.
    super(parent, true);
    _bundle = bundle;
    int width = 300;
    int height = 200;
    setSize(width, height);
    setLocation(parent.getLocation());
    
    // Together with windowClosing below, closing the window acts like Cancel: the dialog is hidden
    // but not disposed, and bIsOK keeps its value.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    
    setTitle(_bundle.getString("Login"));
    
    addWindowListener(new WindowListener()
    {
      @Override
      public void windowOpened(WindowEvent e)
      {
      }

      @Override
      public void windowClosing(WindowEvent e)
      {
        setVisible(false);
      }

      @Override
      public void windowClosed(WindowEvent e)
      {
      }

      @Override
      public void windowIconified(WindowEvent e)
      {
      }

      @Override
      public void windowDeiconified(WindowEvent e)
      {
      }

      @Override
      public void windowActivated(WindowEvent e)
      {
      }

      @Override
      public void windowDeactivated(WindowEvent e)
      {
      }
    });

    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    
    c.add(getFields());
    

    JPanel southpanel = new JPanel();
    
    JButton btnOK = new JButton(_bundle.getString("OK"));
    btnOK.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        bIsOK = true;
        setVisible(false);
      }
    });
    
    JButton btnCancel = new JButton(_bundle.getString("Cancel"));
    btnCancel.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });
    
    _combobox.addItem(_levels[0]);
    _combobox.addItem(_levels[1]);
    _combobox.addItem(_levels[2]);
    _combobox.setEditable(true);
    // Index 2 preselects "Service"; because the box is editable, the user can also type a level
    // that is not in the list.
    _combobox.setSelectedIndex(2);

    southpanel.add(btnOK);
    southpanel.add(btnCancel);
    // Pressing Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(btnOK);
    
    add(southpanel, BorderLayout.SOUTH);
  }
  
  
  public boolean isOK()
  {
    return bIsOK;
  }

  private Component getFields()
  {
    JPanel pane = new JPanel();
    pane.setBorder(
        BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(5,5,5,5)));

    pane.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();

    // Labels go in column 0, right-aligned and at their natural size.
    constraints.anchor = GridBagConstraints.EAST;
    constraints.ipadx = 4;
    constraints.ipady = 0;
    constraints.fill = GridBagConstraints.NONE;

    constraints.gridx = 0;
    constraints.gridy = 0;
    pane.add(new JLabel("Userlevel:"), constraints);
    constraints.gridx = 0;
    constraints.gridy = 2;
    pane.add(new JLabel("Password:"), constraints);
    
    // Spacer between the rows
    constraints.gridx = 1;
    constraints.gridy = 1;
    pane.add(Box.createRigidArea(new Dimension(3, 10)), constraints);

    // Input fields go in column 1, left-aligned and stretched, and weightx 1 gives that column all
    // the extra width.
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1;

    constraints.gridx = 1;
    constraints.gridy = 0;
    pane.add(_combobox, constraints);
    constraints.gridx = 1;
    constraints.gridy = 2;
    pane.add(_passwordField, constraints);

    return pane;
  }
  
  
  public String getPassword()
  {
    // Copies the field's char array into a new String on each call.
    return new String(_passwordField.getPassword());
  }
  
  public String getUserLevel()
  {
    // With an editable combo box, the selected item can be text the user typed rather than one of
    // the listed levels.
    return (String) _combobox.getSelectedItem();
  }
  
}
