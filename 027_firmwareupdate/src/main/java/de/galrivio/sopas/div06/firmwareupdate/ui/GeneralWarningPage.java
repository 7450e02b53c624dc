package de.galrivio.sopas.div06.firmwareupdate.ui;

import de.galrivio.sopas.div06.firmwareupdate.model.IFwUpdateModel;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

/**
 * The page displaying a general warning which the user has to confirm before
 * flashing.
 */
public final class GeneralWarningPage extends AbstractFirmwareUpdatePage
{
  /**
   * Standard resource driver. Resources shall always be
   * loaded the same way so that they are cached.<br>
   * <em>DO NOT store any message in a static variable!!!</em><br>
   * Call the needed methods on the resource driver directly.
   */
  private final static ResourceDriver RES = ResourceDriver.getResourceDriver(GeneralWarningPage.class);

  /**
   * The preferred height of the scrollbar of this page.
   */
  private static final int SCROLLBAR_PREF_HEIGHT = 180;

  /**
   * The checkbox the user confirms the warning with.
   */
  private JCheckBox m_chkConfirmed;

  /**
   * Creates a new instance.
   *
   * @param model
   *          The {@link IFwUpdateModel} known by this instance and its
   *          sibblings.
   */
  public GeneralWarningPage(final IFwUpdateModel model)
  {
    super(model);
  }

  /**
   * Creates the controls of this page.
   */
  protected void createControls()
  {
    m_chkConfirmed = new JCheckBox(RES.getString("GeneralWarning.Confirm"));
    // This checkbox alone decides validity, through validateControls().
    registerValidatedControl(m_chkConfirmed);
  }

  /**
   * Lays out the controls of this page.
   */
  protected void createLayout()
  {
    setTitle(RES.getString("GeneralWarning.Title"));
    setSubTitle(RES.getString("GeneralWarning.SubTitle"));

    setLayout(new GridBagLayout());
    GridBagConstraints l_constraints = new GridBagConstraints();

    // neutral
    l_constraints.anchor = GridBagConstraints.LINE_START;
    l_constraints.insets = new Insets(10, 10, 10, 10);
    l_constraints.fill = GridBagConstraints.NONE;

    // first row
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 0; // left
    l_constraints.gridy = 0; // top
    l_constraints.fill = GridBagConstraints.BOTH; // spread about
    add(new JLabel(new ImageIcon(RES.getImage("GeneralWarning.Warning"))),
        l_constraints);

    // second column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 1;
    l_constraints.gridy = 0; // top
    l_constraints.fill = GridBagConstraints.BOTH; // spread about
    JTextPane l_textArea = new JTextPane();
    l_textArea.setEditable(false);
    JScrollPane l_scrollPane = new JScrollPane(l_textArea,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    // Only the height is fixed. The width comes from the scroll pane's own preferred size, taken
    // before the warning text is set.
    l_scrollPane.setPreferredSize(new Dimension(
        l_scrollPane.getPreferredSize().width, SCROLLBAR_PREF_HEIGHT));
    l_textArea.setText(RES.getString("GeneralWarning.Text"));

    add(l_scrollPane, l_constraints);

    // second row
    l_constraints.gridwidth = 2;
    // The checkbox spans both columns, below the icon and the text.
    l_constraints.gridheight = 1;
    l_constraints.gridx = 0; // left
    l_constraints.gridy = 1;
    l_constraints.fill = GridBagConstraints.BOTH; // spread about
    add(m_chkConfirmed, l_constraints);
  }

  /**
   * NOP. The setup of this page is done on its load.
   */
  protected void load()
  {
    // nop!
  }

  /**
   * Resets the confirmation checkbox for reason 1.
   *
   * @see AbstractFirmwareUpdatePage#load(int)
   */
  @Override
  public void load(int reason)
  {
    super.load(reason);
    // Only reason 1 clears the confirmation, so every such load requires a new confirmation. Other
    // reasons keep the checkbox state.
    if (reason == REASON_PAGE_ACTIVATE)
    {
      // reset
      m_chkConfirmed.setSelected(false);
    }
  }

  /**
   * NOP.
   */
  protected void store()
  {
    // nop!
  }

  /**
   * This page has no help item.
   */
  public String getHelpItemId()
  {
    return null;
  }

  /**
   * The page is valid once the warning has been confirmed.
   *
   * @see AbstractFirmwareUpdatePage#validateControls()
   */
  @Override
  protected boolean validateControls()
  {
    // The page stays invalid until the warning has been confirmed, so an unchecked box blocks
    // moving on.
    return m_chkConfirmed.isSelected();
  }

}
