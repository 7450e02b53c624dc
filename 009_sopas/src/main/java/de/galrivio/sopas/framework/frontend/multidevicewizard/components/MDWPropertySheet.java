/*
 * Property sheet base that records whether the wizard was finished or canceled and turns a window
 * close into a cancel. Its dialog's close listener cancels if neither flag is set, then hands the
 * window to doClose. setActivePage reports each switch to the pageChanged hook. createButtonPane
 * can hide a help button found by name.
 */
package de.galrivio.sopas.framework.frontend.multidevicewizard.components;

import de.galrivio.sopas.dialogs.AbstractButtonPane;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.dialogs.IPropertyPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public abstract class MDWPropertySheet extends DefaultPropertySheet {
  private final boolean m_showHelpButton;
  private boolean m_canceled = false;
  private boolean m_finished = false;

  public MDWPropertySheet(final int iMode, final String strHelpItemId, final boolean showHelpButton) {
    super(iMode, strHelpItemId);
    m_showHelpButton = showHelpButton;
  }

  /**
   * Catches window close events to cancel the sheet before the window is closed.
   */
  public JDialog createDialog(final Container owner, final String strTitle) {
    final JDialog l_dialog = super.createDialog(owner, strTitle);
    // Closing is left entirely to the listener below, which disposes the window through doClose.
    l_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    l_dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(final WindowEvent e) {
        // Skipped after a finish or an earlier cancel so doCancel does not run on a sheet that has
        // already ended.
        if (!MDWPropertySheet.this.isFinished() && !MDWPropertySheet.this.isCanceled()) {
          MDWPropertySheet.this.doCancel();
        }
        MDWPropertySheet.this.doClose(e.getWindow());
      }
    });
    return l_dialog;
  }

  protected void doClose(final Window window) {
    window.dispose();
  }

  protected void doFinish() {
    super.doFinish();
    // Set after the superclass finish, so isFinished still returns false while super.doFinish
    // runs.
    m_finished = true;
  }

  protected void doCancel() {
    super.doCancel();
    m_canceled = true;
  }

  public boolean isFinished() {
    return m_finished;
  }

  public boolean isCanceled() {
    return m_canceled;
  }

  @Override
  public void setActivePage(final IPropertyPage page) {
    // Captured before super.setActivePage runs so pageChanged receives the page that was active
    // before the call.
    final IPropertyPage l_oldPage = getActivePage();

    super.setActivePage(page);

    pageChanged(l_oldPage, getActivePage());
  }

  protected void pageChanged(final IPropertyPage oldPage, final IPropertyPage newPage) {
  }

  @Override
  protected AbstractButtonPane createButtonPane() {
    final AbstractButtonPane l_buttonPane = super.createButtonPane();

    if (!m_showHelpButton) {
      // The first name is tried first, then the second; if neither is found the pane is left
      // unchanged.
      Component l_component = findComponentByName(l_buttonPane, "wizard_help_button");

      if (l_component == null) {
        l_component = findComponentByName(l_buttonPane, "helpButton");
      }

      if (l_component != null) {
        l_component.setVisible(false);
      }
    }

    return l_buttonPane;
  }

  /**
   * Depth-first search in child order that returns the first component whose name equals the given
   * one, or null if none does; a non-matching container is still searched inside, so a button
   * named helpButton inside a panel of the pane is found by recursing into that panel.
   */
  private Component findComponentByName(final Container c, final String name) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      final Component l_component = c.getComponent(i);

      final String l_name = l_component.getName();

      if (l_name != null && l_name.equals(name)) {
        return l_component;
      } else {
        if (l_component instanceof Container) {
          final Component l_result = findComponentByName((Container) l_component, name);
          if (l_result != null) {
            return l_result;
          }
        }
      }
    }

    return null;
  }
}
