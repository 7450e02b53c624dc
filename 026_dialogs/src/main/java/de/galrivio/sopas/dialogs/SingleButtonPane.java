/*
 * Lays out a two-button bar for a property sheet: the sheet's own finish button, which calls
 * doFinish, and a new cancel button, which calls doCancel. The two sit side by side and are made
 * the same size. The bar reports a fixed height, and on each state update the finish button's
 * enabled state follows the sheet's isFinishEnabled.
 */
package de.galrivio.sopas.dialogs;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * This pane adds a finish and a cancel button to the client pane.
 */
public final class SingleButtonPane extends AbstractButtonPane {

  /**
   * Strings are looked up with AbstractButtonPane as the key class, not this one.
   */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AbstractButtonPane.class);

  private final JButton m_finishButton;
  private final JButton m_cancelButton;

  public SingleButtonPane(DefaultPropertySheet sheet) {
    super(sheet);
    m_finishButton = getSheet().getFinishButton();
    m_finishButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        getSheet().doFinish();
      }
    });
    m_cancelButton = new JButton();
    m_cancelButton.setName("cancelButton");
    m_cancelButton.setText(RES.getString("cancel.button.title"));

    m_cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        getSheet().doCancel();
      }
    });
    // add the finish and cancel button
    final GridBagConstraints l_gbc = new GridBagConstraints();
    l_gbc.gridx = 0;
    l_gbc.fill = GridBagConstraints.NONE;
    l_gbc.anchor = GridBagConstraints.CENTER;
    l_gbc.insets = new Insets(0, 8, 0, 5);
    add(m_finishButton, l_gbc);
    // Only gridx advances, so the cancel button lands right of finish in the same row with the
    // same insets.
    l_gbc.gridx++;
    add(m_cancelButton, l_gbc);

    DialogSupport.makeSameSize(new JComponent[] {m_finishButton, m_cancelButton});
  }

  @Override
  public Dimension getPreferredSize() {
    // The value from super is copied before the height is set, so it stays unchanged; the width
    // still follows the layout.
    final Dimension l_dim = new Dimension(super.getPreferredSize());
    l_dim.height = 48;
    return l_dim;
  }

  @Override
  protected JButton getProceedButton() {
    return m_finishButton;
  }

  @Override
  protected void updateButtonStates() {
    super.updateButtonStates();
    final IPropertySheet l_sheet = getSheet();
    m_finishButton.setEnabled(l_sheet.isFinishEnabled());
  }
}
