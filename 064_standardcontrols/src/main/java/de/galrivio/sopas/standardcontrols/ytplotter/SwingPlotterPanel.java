/*
 * Paints the y-t plot from the model: the background, a captioned time grid, a captioned value
 * grid, then one line through the samples of a single value slot. The plot area sits 50 pixels in
 * from the left and top, and keeps 150 pixels plus the unit label width on the right for value
 * captions and 50 pixels at the bottom. transformX maps a sample's age in milliseconds, from 0 at
 * the right edge to the history depth at the left edge. transformY maps a presentation value
 * between the model's y limits from the bottom to the top of that area.
 */
package de.galrivio.sopas.standardcontrols.ytplotter;

import de.galrivio.sopas.control.api.DAUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.UIManager;

final class SwingPlotterPanel extends JPanel {

    private static final Stroke  GRAPH_STROKE                    = new BasicStroke(1.0f);
    private static final Color   BACKGROUND_COLOR                = UIManager.getColor("control");

    private static final int     VERTICAL_GRID_NUMBER_OF_SEGMENTS = 10;
    private static final Color   VERTICAL_GRID_COLOR              = new Color(0x999999);
    private static final String  VERTICAL_GRID_CAPTION_UNIT       = "s";
    private static final Stroke  VERTICAL_GRID_STROKE             = new BasicStroke(1.0f);

    private static final int     HORIZONTAL_GRID_CAPTION_X_OFFSET     = 5;
    private static final int     HORIZONTAL_GRID_CAPTION_Y_OFFSET     = 5;
    private static final int     HORIZONTAL_GRID_NUMBER_OF_SEGMENTS   = 4;
    private static final Color   HORIZONTAL_GRID_COLOR                = new Color(0x999999);
    private static final Stroke  HORIZONTAL_GRID_STROKE               = new BasicStroke(1.0f);

    /**
     * Two decimals with English symbols, so the decimal point is a dot in every locale.
     */
    private static final DecimalFormat CAPTION_FORMAT = new DecimalFormat("#.00");

    static {
        CAPTION_FORMAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
    }


    private final Model          m_model;
    private final FontMetrics    m_fm;
    /**
     * Measured once from the unit set at construction; a unit set later does not change the
     * caption margin.
     */
    private final int            m_unitLabelWidth;
    private final int            m_fontHeight;
    private int m_fsize = 0;
    private Font m_font;


    SwingPlotterPanel(Model model) {
        m_model = model;
        m_fm = getFontMetrics(getFont());
        if (m_model.getUnit() != null) {
            m_unitLabelWidth = m_fm.stringWidth(m_model.getUnit().getLabel());
        }
        else {
            m_unitLabelWidth = 0;
        }
        m_fontHeight = m_fm.getHeight();
    }

    @Override
    public void paint(Graphics g) {
        if (m_model == null) return;
        if(!(g instanceof Graphics2D)) {
            throw new IllegalStateException();
        }
        final Graphics2D l_g2 = (Graphics2D) g;
        // The first paint records the font of the graphics context, and later paints reapply it so
        // every frame uses the same font.
        if(m_fsize == 0) {
            // initialize
            m_fsize = l_g2.getFont().getSize();
            m_font = l_g2.getFont();
        }
        else {
            l_g2.setFont(m_font);
        }

        l_g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        l_g2.setColor(BACKGROUND_COLOR);
        l_g2.fillRect(0, 0, getSize().width, getSize().height);

        // Vertical grid
        l_g2.setColor(VERTICAL_GRID_COLOR);
        l_g2.setStroke(VERTICAL_GRID_STROKE);
        // Lines fall at every tenth of the history depth from age 0 to the full depth, with
        // captions on every second line. Example: depth 10000 gives a line each 1000 ms; with
        // slider -2000 the line at age 0 reads -2.00 s.
        final int l_tMax = m_model.getHistoryDepth();
        final int l_tStep = l_tMax / VERTICAL_GRID_NUMBER_OF_SEGMENTS;
        final double l_yMin = m_model.getYMinValue();
        final double l_yMax = m_model.getYMaxValue();
        int k=0;
        for(int i = 0; i <= l_tMax; i += l_tStep) {
            l_g2.drawLine(transformX(i), transformY(l_yMin), transformX(i), transformY(l_yMax));
            if (k%2==0) {
                final String l_verticalGridCaption = formatVerticalGridCaption(i+(-1*m_model.getSliderValue()));
                int l_fontWidth = m_fm.stringWidth(l_verticalGridCaption);
                l_g2.drawString(l_verticalGridCaption, transformX(i)-l_fontWidth/2, transformY(l_yMin)+m_fontHeight);
            }
            k++;
        }

        // Horizontal grid
        l_g2.setColor(HORIZONTAL_GRID_COLOR);
        l_g2.setStroke(HORIZONTAL_GRID_STROKE);
        final int l_tMax1 = m_model.getHistoryDepth();
        final double l_yMin1 = m_model.getYMinValue();
        final double l_yMax1 = m_model.getYMaxValue();
        l_g2.drawLine(transformX(0), transformY(l_yMin1), transformX(l_tMax1), transformY(l_yMin1));
        // transformX(l_tMax1) is the left edge at 50, so adding the plot width places the caption
        // just past the right edge of the plot.
        l_g2.drawString(formatHorizontalGridCaption(l_yMin1), transformX(l_tMax1) + HORIZONTAL_GRID_CAPTION_X_OFFSET + (getWidth()-50-(150+m_unitLabelWidth)), transformY(l_yMin1)+HORIZONTAL_GRID_CAPTION_Y_OFFSET);
        l_g2.drawLine(transformX(0), transformY(l_yMax1), transformX(l_tMax1), transformY(l_yMax1));
        int l_fontHeightAdjustment = m_fontHeight/3;
        l_g2.drawString(formatHorizontalGridCaption(l_yMax1), transformX(l_tMax1) + HORIZONTAL_GRID_CAPTION_X_OFFSET + (getWidth()-50-(150+m_unitLabelWidth)), transformY(l_yMax1)+l_fontHeightAdjustment);
        // Values in between
        final double l_yStep = (l_yMax1 - l_yMin1) / HORIZONTAL_GRID_NUMBER_OF_SEGMENTS;
        for(double i = l_yMin1 + l_yStep; i < l_yMax1; i += l_yStep) {
            l_g2.drawLine(transformX(0), transformY(i), transformX(l_tMax1), transformY(i));
            final String l_horizontalGridCaption = formatHorizontalGridCaption(i);
            l_g2.drawString(l_horizontalGridCaption, transformX(l_tMax1) + HORIZONTAL_GRID_CAPTION_X_OFFSET + (getWidth()-50-(150+m_unitLabelWidth)), transformY(i)+l_fontHeightAdjustment);
        }

        long l_currentTimeMillis;
        // Ages are measured from the clock in live mode and from the newest clipped sample when
        // scrolled back, falling back to the clock when the clip is empty.
        if (m_model.getSliderValue()==0)  {
            l_currentTimeMillis = System.currentTimeMillis();
        }
        else {
            final LinkedList<ValueSet> l_clip = m_model.getHistoryclip();
            if (l_clip.isEmpty()) {
                l_currentTimeMillis = System.currentTimeMillis();
            }
            else {
                ValueSet l_last = l_clip.getLast();
                if (l_last != null) {
                    l_currentTimeMillis = l_last.getTimestamp();
                }
                else {
                    l_currentTimeMillis = System.currentTimeMillis();
                }
            }
        }
        l_g2.setStroke(GRAPH_STROKE);
        // Graph
        // paint channel 0, or the averaged channel 1 when averaging
		int l_idx = 0;
		if (m_model.isAveraging()) {
			l_idx = 1;
		}
                ValueSet l_previous = null;
        for(final ValueSet l_current : m_model.getValues()) {
            l_g2.setColor(m_model.getColor(l_idx));
            // A segment needs two non-null values; l_previous only advances on non-null values, so
            // a null sample is bridged to the next valid one instead of breaking the line.
            if (l_previous != null && l_previous.getValues()[l_idx] != null && l_current.getValues()[l_idx] != null) {
                // Adding the slider offset shifts scrolled-back samples into the window. Segments
                // whose start falls outside the plot's horizontal span are skipped; the end point
                // is not checked.
                int l_x1Val = transformX(l_currentTimeMillis - l_previous.getTimestamp()+m_model.getSliderValue());
                if (l_x1Val >=50 && l_x1Val <=(this.getWidth()-(150+m_unitLabelWidth))) {
                    // Converted to presentation units to match transformY, which reads the
                    // converted limits.
                    double l_previousY = m_model.scaleToUnit(l_previous.getValues()[l_idx].floatValue());
                    double l_currentY = m_model.scaleToUnit(l_current.getValues()[l_idx].floatValue());
                    drawLine(l_g2, 
                            l_x1Val,
                            transformY(l_previousY),
                            transformX(l_currentTimeMillis - l_current.getTimestamp()+m_model.getSliderValue()),
							transformY(l_currentY));
                }
            }
            if (l_current.getValues()[l_idx] != null) {
                l_previous = l_current;
            }
        }
    }

    private void drawLine(final Graphics2D g2, int x1, int y1, int x2, int y2) {
        g2.drawLine(x1, y1, x2, y2);
    }
    
    private int transformX(float x) {
        // Example: width 700, no unit label, depth 10000 gives a plot 500 pixels wide, so age 0
        // maps to 550, age 5000 to 300 and age 10000 to 50.
        return 50 + (int) ((x - m_model.getHistoryDepth()) * (getWidth()-50-(150+m_unitLabelWidth)) / (0 - m_model.getHistoryDepth()) + 0);
    }

    private int transformY(double y) {
        // Example: height 300 with limits 0 to 100 maps 100 to 50, 50 to 150 and 0 to 250.
        return 50 + (int) ((y - m_model.getYMaxValue()) * (getHeight()-50-(50)) / (m_model.getYMinValue() - m_model.getYMaxValue()) + 0);
    }

	private static String formatVerticalGridCaption(float val) {
		// Milliseconds become seconds behind a minus sign, so 2000 reads -2.00 s.
		return new StringBuilder().append("-").append(CAPTION_FORMAT.format(val / 1000))
				.append(" ").append(VERTICAL_GRID_CAPTION_UNIT).toString();
	}

	private String formatHorizontalGridCaption(double val) {
		// The unit's number format and label are used when present; otherwise the two-decimal
		// format with an empty label, leaving a trailing space.
		NumberFormat l_numberFormat = CAPTION_FORMAT;
        String l_unitLabel = "";
        final DAUnit l_unit = m_model.getUnit();
        if (l_unit != null) {
            l_unitLabel = l_unit.getLabel();
            NumberFormat l_unitNumberFormat = l_unit.getNumberFormat();
            if (l_unitNumberFormat != null) {
                l_numberFormat = l_unitNumberFormat;
            }
        }
        return l_numberFormat.format(val) + " " + l_unitLabel;
    }

}
