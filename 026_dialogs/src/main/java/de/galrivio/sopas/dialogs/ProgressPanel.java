package de.galrivio.sopas.dialogs;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Presents the steps of a work in progress. The panel allows to show the current
 * progress step and its status (currently running, finished, skipped, failed,
 * has warnings).
 * <p>
 * Use constructor {@link #ProgressPanel(String[])} to prepare the steps
 * names and switch to the first step by calling {@link #start()}.
 * Successive steps may then be marked by {@link #success()} or
 * {@link #skip()}, which advance to the next step.
 * Abnormal outcome of a task may be shown through the methods
 * {@link #error()} (Failed) and {@link #fatal()} (no next task).
 * {@link #warning(String)} displays the current task using a special warning
 * icon and shows the given string instead of the task name.
 */
public final class ProgressPanel extends JPanel {

  // resource driver
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ProgressPanel.class);

  // icons
  private static final Image DONE = RES.getImage("progress.panel.done");
  private static final Image FAILED = RES.getImage("progress.panel.failed");
  private static final Image WARNING = RES.getImage("progress.panel.warning");
  private static final Image CURRENT = RES.getImage("progress.panel.current");
  private static final Image SKIPPED = RES.getImage("progress.panel.skipped");

  /** Extra vertical space between lines. */
  private static final int LINE_SPACING = 10;

  /** Icon width. */
  private static final int IMAGE_WIDTH = 24;

  /** No step is active. */
  private static final int NOT_STARTED = -1;

  /** We use this value if there is no progress to show. */
  private static final int NO_PROGRESS = -1;

  // the pre-derived font
  private final Font m_normalFont = getFont();
  /**
   * Line metrics are taken from this bold font, so rows are tall enough for the highlighted
   * current step.
   */
  private final Font m_boldFont = m_normalFont.deriveFont(Font.BOLD);

  // the strings and images given from the outside
  private String[] m_steps;
  private String[] m_warnings;
  private Image[] m_images;

  // those are only calculated once (normally)
  private int m_iLineHeight;
  private int m_iAscent;

  // content and progress
  private int m_iCurrent = NOT_STARTED;
  /**
   * -1 means no percentage is shown for the current step.
   */
  private int m_iProgress = NO_PROGRESS;

  /**
   * Create a new progress panel with the task lists that will be shown.
   * @param steps the list of steps
   */
  public ProgressPanel(String[] steps) {
    setupSteps(steps);
  }

  /**
   * Set a new task list for the pane.
   * @param steps the new steps
   */
  public void setupSteps(String[] steps) {
    // The steps are copied so later changes to the caller's array have no effect. Warnings and
    // images get one slot per step. A null array throws.
    m_steps     = steps.clone();
    m_warnings  = new String[steps.length];
    m_images    = new Image[steps.length];
  }

  /**
   * Metrics are computed only while m_iLineHeight is 0, and later font changes are ignored. For
   * example, a font height of 16 gives a line height of 26.
   */
  private void updateLineMetrics(FontMetrics fm) {
    if (m_iLineHeight == 0) {
      m_iLineHeight = fm.getHeight() + LINE_SPACING;
      m_iAscent = fm.getAscent();
    }
  }

  /**
   * Returning true asks for further image updates, for example for an animated icon. Updates are
   * kept only while a step is active.
   */
  @Override
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    // we simply ignore the outcome until a task is active
    if (super.imageUpdate(img, infoflags, x, y, width, height)) {
      if (m_iCurrent != NOT_STARTED) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // be sure that we have correct line data
    final FontMetrics l_fm = g.getFontMetrics(m_boldFont);
    updateLineMetrics(l_fm);

    // draw all steps
    int l_iPosY = 0;
    final int stepCount = m_steps.length;
    for (int i = 0; i < stepCount; i++) {
      if (m_images[i] != null) {
        g.drawImage(m_images[i], 0, l_iPosY, this);
      }
      g.setFont((i == m_iCurrent ? m_boldFont : m_normalFont));
      // The percentage is appended only to the current step and only after progress() was called,
      // e.g. "Load (40%)". A warning text replaces both the name and the percentage.
      if (i == m_iCurrent && m_iProgress != NO_PROGRESS) {
        g.drawString((m_warnings[i] == null
                      ? new StringBuilder(String.valueOf(m_steps[i])).append(" (").append(m_iProgress).append("%)").toString()
                      : m_warnings[i]),
                     IMAGE_WIDTH, l_iPosY + m_iAscent);
      } else {
        g.drawString((m_warnings[i] == null ? m_steps[i] : m_warnings[i]),
                     IMAGE_WIDTH, l_iPosY + m_iAscent);
      }
      // Rows are m_iLineHeight apart, and that value is set by updateLineMetrics just above.
      l_iPosY += m_iLineHeight;
    }
  }

  /**
   * Reset all entries, further progress will start with the first step.
   */
  public void reset() {
    // m_iProgress is left as it is here. start() clears it through next().
    m_iCurrent = NOT_STARTED;
    for (int i = 0; i < m_steps.length; i++) {
      m_warnings[i] = null;
      m_images[i] = null;
    }
    repaint();
  }

  /**
   * Reset and advance to the first entry.
   */
  public void start() {
    reset();
    next();
  }

  /**
   * Flag the current step as "done" successfully.
   */
  public void success() {
    if (m_iCurrent == NOT_STARTED) {
      return;
    }
    m_images[m_iCurrent] = DONE;
    next();
  }

  /**
   * Update the progress indicator for the current step.
   * @param percentage the progress in percent from 0 to 100.
   */
  public void progress(final int percentage) {
    // The value is not range checked. It is shown as given until the next step begins.
    m_iProgress = percentage;
    repaint();
  }

  /**
   * Mark the current step as skipped.
   */
  public void skip() {
    if (m_iCurrent == NOT_STARTED) {
      return;
    }
    m_images[m_iCurrent] = SKIPPED;
    next();
  }

  /**
   * Mark the current step as failed.
   */
  public void error() {
    if (m_iCurrent == NOT_STARTED) {
      return;
    }
    m_images[m_iCurrent] = FAILED;
    next();
  }

  /**
   * Advance to the next step, but mark the current one with a warning.
   * @param strWarning the warning message
   */
  public void warning(final String strWarning) {
    if (m_iCurrent == NOT_STARTED) {
      return;
    }
    m_warnings[m_iCurrent] = strWarning;
    m_images[m_iCurrent] = WARNING;
    next();
  }

  /**
   * Unrecoverable error. No further progress possible.
   */
  public void fatal() {
    if (m_iCurrent == NOT_STARTED) {
      return;
    }
    m_images[m_iCurrent] = FAILED;
    // Stops the sequence. Later steps keep no icon, and success, skip, error and warning are
    // ignored until start().
    m_iCurrent = NOT_STARTED;
    repaint();
  }

  /**
   * Advance to the next step. If there is no further step,
   * the panel becomes inactive.
   */
  private void next() {
    // Starting from NOT_STARTED (-1) this moves to step 0. Moving past the last step deactivates
    // the panel but keeps all icons.
    m_iCurrent++;
    m_iProgress = NO_PROGRESS;
    if (m_iCurrent < m_steps.length) {
      m_images[m_iCurrent] = CURRENT;
      // Scrolls an enclosing viewport to the new row. The line height is still 0 if no paint or
      // size query has run yet.
      scrollRectToVisible(new Rectangle(0, (m_iCurrent * m_iLineHeight), 1, m_iLineHeight));
    } else {
      m_iCurrent = NOT_STARTED;
    }
    repaint();
  }

  @Override
  public Dimension getPreferredSize() {
    // getGraphics() is null before the panel is displayable, and then the default size is used.
    // Example: 5 steps with a line height of 26 and a widest name of 176 px gives 200x130.
    final Graphics l_gr = getGraphics();
    if (l_gr != null) {
      final FontMetrics l_fm = l_gr.getFontMetrics(m_boldFont);
      updateLineMetrics(l_fm);
      int l_iWidth = 0;
      for (int i = 0; i < m_steps.length; i++) {
        l_iWidth = Math.max(l_iWidth, l_fm.stringWidth(m_steps[i]));
      }
      return new Dimension(IMAGE_WIDTH + l_iWidth, (m_steps.length) * m_iLineHeight);
    }
    return super.getPreferredSize();
  }

  /**
   * Return the current step string.
   * @return the current step or {@code null} if it is inactive.
   */
  public String getCurrentStep() {
    if (m_iCurrent != NOT_STARTED) {
      return m_steps[m_iCurrent];
    }
    return null;
  }
}
