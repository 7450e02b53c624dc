/*
 * Checks, each time the page is activated, whether the connected device fits the service pack.
 * load(int) takes the device and password from the shared FirmwareUpdateSheet model, goes online,
 * logs in, compares device type, hardware revision and access level, and gathers one CheckResult
 * per row. The rows are then drawn into m_panel, each as a status icon plus a ResultPanel whose
 * layout is chosen by the row's caption. A failed check, an I/O error or a connection error leaves
 * the sheet not validated, and after the checks a finally block takes the device offline again.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.IDeviceAdapter;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IHwRange;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Page comparing the connected device with the service pack and showing the results.
 */
final class CheckVersionsPage extends AbstractPropertyPage
{
   // Access to resources.
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CheckVersionsPage.class);

   /**
    * createLayout puts whichever instance this field holds at that moment into the scroll pane,
    * and load(int) fills this field's instance, so both must refer to the same panel for the
    * results to appear.
    */
   private JPanel m_panel;

   /**
    * Constructor.
    */
   public CheckVersionsPage()
   {
      m_panel = new JPanel();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void createControls()
   {
      m_panel = new JPanel();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void createLayout()
   {
      setLayout(new GridLayout());
      // vertical scrollbar if necessary, no horizontal scrollbar
      final JScrollPane scrollPane = new JScrollPane(m_panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      add(scrollPane);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void load()
   {
      // empty
   }

   @Override
   public void load(int reason)
   {
      super.load(reason);

      // Checks run only on activation; for any other reason only the title and subtitle below are
      // refreshed.
      if (reason == REASON_PAGE_ACTIVATE)
      {
         // the sheet stays valid unless a check fails
         boolean sheetValid = true;

         IDeviceAdapter device = FirmwareUpdateSheet.getModel().getDevice();

         try
         {
            // Login needs the device online, so goOnline comes first; the password is the one
            // CheckPasswordPage stored in the model when that page was deactivated.
            device.goOnline();
            device.login(DAUserLevel.SICKSERVICE, FirmwareUpdateSheet.getModel().getPassword());

            ArrayList<CheckResult> checkResults = new ArrayList<CheckResult>();

            // check if device types are the same
            String deviceDeviceType = device.readDeviceIdent();
            String sspDeviceType = FirmwareUpdateSheet.getModel().getServicePack().getHeader().getDeviceType();
            // A missing identifier on either side, or any difference including case, yields
            // FORBIDDEN, and that row carries the unsupported device type message.
            Type resultType = checkDeviceType(deviceDeviceType, sspDeviceType);
            checkResults.add(new CheckResult(resultType, RES.getString("CheckVersion.DeviceType"), deviceDeviceType, Collections.singletonList(sspDeviceType),
                  resultType == Type.FORBIDDEN ? RES.getString("Error.DeviceTypeNotSupported") : null));
            // The device type, the hardware revision and the access level checks can each clear
            // sheetValid.
            sheetValid = sheetValid && resultType != Type.FORBIDDEN;

            // check if hardware revision of device lies within one of the hardware ranges of the ssp
            short hwRev = device.callGetHWRev().getHwRev();
            List<IHwRange> rangeList = FirmwareUpdateSheet.getModel().getServicePack().getHeader().getHwUpdateNumber();
            ArrayList<String> sspVersions = new ArrayList<String>();
            // Starts as FORBIDDEN and turns OK once the revision falls inside any range, bounds
            // included; for example, revision 3 passes range 2..5 but fails 4..6. An empty range
            // list leaves FORBIDDEN, and every range is listed on the row whether it matched or
            // not.
            resultType = Type.FORBIDDEN;
            for (IHwRange range : rangeList)
            {
               sspVersions.add(range.toString());
               if (hwRev >= range.getMinValue().getNumber() && hwRev <= range.getMaxValue().getNumber())
               {
                  resultType = Type.OK;
               }
            }

            checkResults.add(new CheckResult(resultType, RES.getString("CheckVersion.HwRev"), Short.toString(hwRev), sspVersions, resultType == Type.FORBIDDEN
                  ? RES.getString("Error.HardwareNotSupported") : null));
            sheetValid = sheetValid && resultType != Type.FORBIDDEN;

            // check authentication
            final DAUserLevel userLevel = device.callGetAccessMode();
            // An access level below 5 is marked FORBIDDEN and invalidates the sheet, while 5 or
            // more is OK; the row has no service pack value, so an empty string fills that list.
            if (userLevel.intValue() < 5)
            {
               checkResults.add(new CheckResult(Type.FORBIDDEN, RES.getString("CheckVersion.Auth"), userLevel.toString(), Collections.singletonList(""), null));
               sheetValid = false;
            }
            else
            {
               checkResults.add(new CheckResult(Type.OK, RES.getString("CheckVersion.Auth"), userLevel.toString(), Collections.singletonList(""), null));
            }

            // firmware version of the ssp, device version not available
            checkResults.add(new CheckResult(Type.OK, RES.getString("CheckVersion.Firmware"), RES.getString("CheckVersion.NA"), Collections
                  .singletonList(FirmwareUpdateSheet.getModel().getServicePack().getHeader().getVersion().toString()), null));

            // add ssp version
            checkResults.add(new CheckResult(Type.OK, RES.getString("CheckVersion.SSPVersion"), null, Collections.singletonList(FirmwareUpdateSheet.getModel()
                  .getServicePack().getHeader().getVersion().toLongString()), null));

            // layout panel according results
            m_panel.setLayout(new GridBagLayout());
            // Clears the rows from an earlier activation so that repeated visits do not stack
            // results.
            m_panel.removeAll();

            final GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            // Adds 10 pixels to each cell's minimum width and height.
            gbc.ipadx = 10;
            gbc.ipady = 10;

            for (int i = 0; i < checkResults.size(); i++)
            {
               CheckResult checkResult = checkResults.get(i);

               // Row i holds result i, with the centred status icon in column 0 and the
               // left-aligned details panel in column 1.
               gbc.gridy = i;

               gbc.gridx = 0;
               gbc.anchor = GridBagConstraints.CENTER;
               m_panel.add(new JLabel(checkResult.getIcon()), gbc);

               gbc.gridx = 1;
               gbc.anchor = GridBagConstraints.WEST;
               m_panel.add(new ResultPanel(checkResult), gbc);
            }

         }
         catch (final DAException e)
         {
            // The error dialog is queued on the event thread, so it and its setValidated(false)
            // run after the finally block, which has already applied sheetValid as it stood before
            // the failure.
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  MessageBox.showError(CheckVersionsPage.this, RES.getString("Error.Connection"));
                  CheckVersionsPage.this.getSheet().setValidated(CheckVersionsPage.this, false);
               }
            });
         }
         catch (IOException e)
         {
            // I/O failures are printed and invalidate the sheet, which the finally block then
            // applies.
            e.printStackTrace();
            sheetValid = false;
         }

         finally
         {
            // A finally block runs after success, after either caught failure, and when any other
            // exception escapes, so every activation path sets the sheet state and goes offline;
            // sheetValid is true here unless a check failed or an I/O error occurred.
            getSheet().setValidated(this, sheetValid);

            try
            {
               // Going offline can itself fail; that error is only printed, so nothing is thrown
               // out of the finally block.
               device.goOffline();
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }

      // Set on every load call, whatever the reason.
      setTitle(RES.getString("CheckVersion.ShwoDeviceInfoTitle"));
      setSubTitle(RES.getString("CheckVersion.ShowDeviceInfoDescription"));
   }

   /**
    * Compares with String.equals, so matching is case-sensitive, and null on either side counts as
    * a mismatch.
    */
   private Type checkDeviceType(final String deviceTypeA, final String deviceTypeB)
   {
      if (deviceTypeA != null && deviceTypeB != null && deviceTypeA.equals(deviceTypeB))
      {
         return Type.OK;

      }
      else
      {
         return Type.FORBIDDEN;

      }
   }

   /**
    * Status of one check; CheckResult.getIcon maps each value to its icon.
    */
   enum Type
   {
      OK, WARNING, FORBIDDEN;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void store()
   {
      // empty
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getHelpItemId()
   {
      return null;
   }

   /**
    * Lays out the texts of one result in its own grid bag, and the row's caption decides which
    * labels appear.
    */
   private final class ResultPanel extends JPanel
   {
      private final JLabel m_lblComponent;
      private final JLabel m_lblDeviceVersion;
      private final JLabel m_lblSspVersion;
      private final JLabel m_lblMessage;

      public ResultPanel(CheckResult result)
      {
         m_lblComponent = new JLabel();
         m_lblComponent.setFont(m_lblComponent.getFont().deriveFont(Font.BOLD));
         m_lblDeviceVersion = new JLabel();
         m_lblSspVersion = new JLabel();
         m_lblMessage = new JLabel();

         m_lblComponent.setText(result.getComponent());
         m_lblDeviceVersion.setText(result.getDeviceVersion());
         // Service pack values are joined as HTML paragraphs so that several hardware ranges show
         // on separate lines in one label.
         m_lblSspVersion.setText(format(result.getSspVersion()));
         m_lblMessage.setText(result.getMessage());

         layoutComponents();
      }

      private void layoutComponents()
      {
         setLayout(new GridBagLayout());

         GridBagConstraints constraints = new GridBagConstraints();

         constraints.anchor = GridBagConstraints.LINE_START;
         constraints.insets = new Insets(0, 0, 0, 0);
         constraints.anchor = GridBagConstraints.FIRST_LINE_START;
         constraints.gridwidth = 2;
         constraints.gridheight = 1;
         constraints.gridx = 0;
         constraints.gridy = 0;

         add(m_lblComponent, constraints);

         // Rows are told apart by comparing the caption with the resource strings, ignoring case,
         // in this order. Changing a caption's resource text changes which layout its row gets,
         // and an unmatched caption falls through to the last branch.
         if (m_lblComponent.getText().equalsIgnoreCase(RES.getString("CheckVersion.Auth")))
         {
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 0;
            constraints.gridy = 1;

            // Access rows show a caption with the level below it; the empty service pack value is
            // not shown.
            add(new JLabel(RES.getString("CheckVersion.AccessLevel") + ":"), constraints);

            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 0;
            constraints.gridy = 2;

            add(m_lblDeviceVersion, constraints);

         }
         else if (m_lblComponent.getText().equalsIgnoreCase(RES.getString("CheckVersion.Firmware")))
         {
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 0;
            constraints.gridy = 1;

            add(new JLabel(RES.getString("CheckVersion.FirmwareinSSP") + ": "), constraints);

            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 1;
            constraints.gridy = 1;

            // Firmware rows show only the service pack version beside its caption, and the device
            // label holding the not-available text is left out.
            add(m_lblSspVersion, constraints);

         }
         else if (m_lblComponent.getText().equalsIgnoreCase(RES.getString("CheckVersion.SSPVersion")))
         {
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 0;
            constraints.gridy = 1;

            // The service pack version row has no device value, so only the long-form version
            // string is shown.
            add(m_lblSspVersion, constraints);

         }
         else if (m_lblComponent.getText().equalsIgnoreCase(RES.getString("CheckVersion.HwRev")))
         {
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 0;
            constraints.gridy = 1;

            add(new JLabel(RES.getString("CheckVersion.CaptionDevice") + " "), constraints);

            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 1;
            constraints.gridy = 1;

            // The device revision and the service pack ranges sit in two caption rows, and this
            // branch adds no message label.
            add(m_lblDeviceVersion, constraints);

            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 0;
            constraints.gridy = 2;

            add(new JLabel(RES.getString("CheckVersion.CaptionSSP") + " "), constraints);

            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 1;
            constraints.gridy = 2;

            add(m_lblSspVersion, constraints);

         }
         else
         {
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 0;
            constraints.gridy = 1;

            add(new JLabel(RES.getString("CheckVersion.CaptionDevice") + " "), constraints);

            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 1;
            constraints.gridy = 1;

            add(m_lblDeviceVersion, constraints);

            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 0;
            constraints.gridy = 2;

            add(new JLabel(RES.getString("CheckVersion.CaptionSSP") + " "), constraints);

            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.gridx = 1;
            constraints.gridy = 2;

            add(m_lblSspVersion, constraints);

            constraints.gridwidth = 2;
            constraints.gridheight = 1;
            constraints.gridx = 0;
            constraints.gridy = 3;

            // Only this final branch, which the device type row reaches, adds the message label,
            // spanning both columns below the values; its text is null unless the check failed.
            add(m_lblMessage, constraints);
         }

      }

      /**
       * Wraps each entry in its own paragraph inside one HTML string; an empty list gives only the
       * surrounding tags.
       */
      private String format(List<String> sspVersion)
      {
         // for correct layout of multiple versions

         StringBuilder ret = new StringBuilder();
         ret.append("<html>");
         for (String version : sspVersion)
         {
            ret.append("<p>");
            ret.append(version);
            ret.append("</p>");
         }
         ret.append("<html>");
         return ret.toString();
      }

   }

   /**
    * Holds one check row: its status, caption, device value, service pack values and optional
    * message.
    */
   private static final class CheckResult
   {
      /**
       * Icons are loaded once per class from the page's resources and shared by all results.
       */
      private static final ImageIcon ICON_OK = new ImageIcon(RES.getImage("ShowVersions.OK"));
      private static final ImageIcon ICON_WARNING = new ImageIcon(RES.getImage("ShowVersions.Warning"));
      private static final ImageIcon ICON_FORBIDDEN = new ImageIcon(RES.getImage("ShowVersions.Forbidden"));

      private final Type m_type;
      private final String m_component;
      private final String m_deviceVersion;
      private final List<String> m_sspVersion;
      private final String m_message;

      CheckResult(Type type, String component, String deviceVersion, List<String> sspVersion, String message)
      {
         m_type = type;
         m_component = component;
         m_deviceVersion = deviceVersion;
         m_sspVersion = sspVersion;
         m_message = message;
      }

      /**
       * Returns null only when the type is null.
       */
      Icon getIcon()
      {
         if (m_type == Type.OK)
         {
            return ICON_OK;
         }

         if (m_type == Type.WARNING)
         {
            return ICON_WARNING;
         }

         if (m_type == Type.FORBIDDEN)
         {
            return ICON_FORBIDDEN;
         }

         return null;
      }

      String getComponent()
      {
         return m_component;
      }

      String getDeviceVersion()
      {
         return m_deviceVersion;
      }

      List<String> getSspVersion()
      {
         return m_sspVersion;
      }

      String getMessage()
      {
         return m_message;
      }

      @Override
      public String toString()
      {
         return m_type + " /// " + m_message;
      }
   }

}
