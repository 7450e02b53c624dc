/*
 * Adds nothing to JTable but a fixed serialVersionUID, so all check-box behaviour comes from the
 * model set on it.
 */
package de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.components;

import javax.swing.JTable;

/**
 * A table whose leftmost column holds a check box per row. The model reports {@link Boolean} as
 * class of that column and lets it be edited, so the table renders and toggles it as check box.
 */
public class CheckBoxTable extends JTable {
  private static final long serialVersionUID = 1L;
}
