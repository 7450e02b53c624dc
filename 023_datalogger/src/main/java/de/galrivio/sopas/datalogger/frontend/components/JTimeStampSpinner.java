/*
 * A spinner for elapsed time shown as H:MM:SS, backed by a numeric model counted in milliseconds.
 * When the model is a SpinnerNumberModel, createEditor installs a nested editor whose text field
 * formats and parses with TimeStampNumberFormat. That editor's formatter reads and writes its
 * bounds directly on the model, so the text field and the spinner share one range. Other models
 * get JSpinner's default editor.
 */
package de.galrivio.sopas.datalogger.frontend.components;

import de.galrivio.sopas.datalogger.frontend.common.TimeStampNumberFormat;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class JTimeStampSpinner extends JSpinner {
  private static final long serialVersionUID = 1L;

  public JTimeStampSpinner() {
    // The default model runs from 0 to 36000000000 ms, which is 36000000 s or 10000 hours, in
    // steps of 1000 ms, so each arrow click moves by one second.
    super(new SpinnerNumberModel(Long.valueOf(0L), Long.valueOf(0L), Long.valueOf(36000000000L), Long.valueOf(1000L)));
  }
  
  public JTimeStampSpinner(SpinnerModel p_model) {
    super(p_model);
  }
  
  @Override
  protected JComponent createEditor(SpinnerModel p_model) {
    if (p_model instanceof SpinnerNumberModel) {
      TimeStampNumberEditor l_editor = new TimeStampNumberEditor(this, new TimeStampNumberFormat());
      // This runs after the editor has sized the field from the bounds, so the width is always 7
      // columns, enough for "0:00:00".
      l_editor.getTextField().setColumns(7);
      return l_editor;
    }
    
    return super.createEditor(p_model);
  }

  /**
   * Number editor specifically made for use with {@link JTimeStampSpinner}.
   * This class allows formatted editing not only of the format-specific
   * value, but also of the minimum and maximum values of the underlying
   * numeric model.
   */
  private static class TimeStampNumberEditor extends JSpinner.NumberEditor {
    private static final long serialVersionUID = 1L;

    public TimeStampNumberEditor(JSpinner p_spinner, NumberFormat p_format) {
      super(p_spinner);

      if (!(p_spinner.getModel() instanceof SpinnerNumberModel)) {
          throw new IllegalArgumentException("model not a SpinnerNumberModel");
      }
      
      SpinnerNumberModel l_model = (SpinnerNumberModel)p_spinner.getModel();
      NumberFormatter l_formatter = new TimeStampNumberEditorFormatter(l_model, p_format);
      DefaultFormatterFactory l_factory = new DefaultFormatterFactory(l_formatter);

      JFormattedTextField l_ftf = getTextField();
      l_ftf.setEditable(true);
      l_ftf.setFormatterFactory(l_factory);
      l_ftf.setHorizontalAlignment(SwingConstants.RIGHT);
      
      // The field width is the longer of the formatted bounds; with the default model that is
      // "10000:00:00", 11 characters.
      try {
        String l_maxString = l_formatter.valueToString(l_model.getMinimum());
        String l_minString = l_formatter.valueToString(l_model.getMaximum());
        l_ftf.setColumns(Math.max(l_maxString.length(), l_minString.length()));
      } catch (ParseException p_pe) {
          // keep the current column count
      }
    }
  }
  
  /**
   * Formatter specifically made for use with {@link TimeStampNumberEditor}.
   * Hands through min/max management to an underlying {@link SpinnerNumberModel}
   * instance.
   */
  private static class TimeStampNumberEditorFormatter extends NumberFormatter {
    private static final long serialVersionUID = 1L;

    private final SpinnerNumberModel m_model;

    TimeStampNumberEditorFormatter(SpinnerNumberModel p_model, NumberFormat p_format) {
      super(p_format);
      m_model = p_model;
      // Parsed text is converted to the model's value class, for example Long for the default
      // model, so committed values keep the model's type.
      setValueClass(p_model.getValue().getClass());
    }

    /**
     * The bounds are delegated to the model, so edited text is range-checked against the model's
     * current limits, and limits set here change the model.
     */
    @Override
    public void setMinimum(Comparable p_min) {
      m_model.setMinimum(p_min);
    }

    @Override
    public Comparable getMinimum() {
      return m_model.getMinimum();
    }

    @Override
    public void setMaximum(Comparable p_max) {
      m_model.setMaximum(p_max);
    }

    @Override
    public Comparable getMaximum() {
      return m_model.getMaximum();
    }
  }
}
