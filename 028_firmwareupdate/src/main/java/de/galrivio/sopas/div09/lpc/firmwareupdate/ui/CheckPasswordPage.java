/*
 * Collects the password used to log in to the device: load lays out a caption label and a masked
 * password field, and when the page is deactivated store(int) copies the typed text into the
 * shared FirmwareUpdateSheet model, where the version check page reads it for its login.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Page asking the user for the password used to log in to the device.
 */
final class CheckPasswordPage extends AbstractPropertyPage
{
   // Access to resources.
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CheckPasswordPage.class);

   /**
    * Created once in the constructor, so the same field, and the text typed into it, lasts across
    * repeated load calls.
    */
   private JTextField m_passwordfield;

   /**
    * Constructor.
    */
   public CheckPasswordPage()
   {
      m_passwordfield = new JPasswordField(20);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void createControls()
   {
      // empty
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void createLayout()
   {
      setLayout(new GridLayout());
      setTitle(RES.getString("CheckPassword.UserAuth"));
      setSubTitle(RES.getString("CheckPassword.PleasePW"));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void load()
   {
      // Uses its own grid bag layout instead of the GridLayout set in createLayout; the caption
      // sits in row 0 and the field in row 2, leaving row 1 empty.
      setLayout(new GridBagLayout());

      GridBagConstraints constraints = new GridBagConstraints();

      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.insets = new Insets(0, 0, 0, 0);
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.gridx = 0;
      constraints.gridy = 0;

      add(new JLabel(RES.getString("CheckPassword.PW") + ":"), constraints);

      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.fill = GridBagConstraints.BOTH;

      add(m_passwordfield, constraints);

   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void store()
   {
      // empty
   }

   @Override
   public void store(int reason)
   {
      super.store(reason);

      // Only deactivation copies the password, and other reasons leave the model unchanged, so the
      // model holds the text as it was when the user left this page.
      if (reason == REASON_PAGE_DEACTIVATE)
      {
         FirmwareUpdateSheet.getModel().setPassword(m_passwordfield.getText());
      }

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getHelpItemId()
   {
      return null;
   }

}
