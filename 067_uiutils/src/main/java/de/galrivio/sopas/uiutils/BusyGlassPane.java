/*
 * Draws a translucent overlay with a spinning ring of bars, an optional percentage, a message and
 * a cancel button, and swallows mouse, key and focus input while shown. start makes the pane
 * visible and, after an optional delay, starts a 65 ms Swing timer whose ticks come back to
 * actionPerformed, which raises the background alpha and advances the frame counter before
 * repainting. paintComponent reads that shared state together with the bar shape built by
 * setupPainting. The nested ButtonListener swaps among four prerendered cancel images and calls
 * the cancel listener, while stop hides the pane and resets state once each start has been
 * matched.
 */
package de.galrivio.sopas.uiutils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 *
 * This class provides a glass pane component, that realizes an indefinitely
 * progress status display. Its number of bars and radii can be set as well as
 * adding a message and a progress indication in percent.
 * <p>
 * It can be used in indeterminate mode
 *
 * </p>
 */
@SuppressWarnings("nls")
public final class BusyGlassPane extends JComponent implements ActionListener, IGlassPane {

    private static final long serialVersionUID = 5624685728165280870L;
    /**
     * Default ring: with 18 bars each step turns 20 degrees and the trail covers 6 bars.
     */
    private static final int DEFAULT_NB_BARS = 18;
    private static final int DEFAULT_OUTER_RADIUS =28;
    private static final int DEFAULT_INNER_RADIUS = 20;
    private static final int GREY = 245;
    private static final int ALPHA_INIT = 0;
    /**
     * The background fades in: alpha rises by 18 per tick from 0 and stops at 180 after ten ticks,
     * because 180 is a multiple of 18.
     */
    private static final int ALPHA_STEP = 18;
    private static final int ALPHA_FINAL = 180;
    /**
     * Gray level of an unlit bar; trail bars are scaled down from it toward black.
     */
    private static final float BAR_GRAY = 200.0F;


    /**
     * Cancel button bounds in untranslated component coordinates, refreshed on each paint and used
     * by ButtonListener for hit tests; it stays empty until a paint with a cancel listener sets
     * it.
     */
    private final Rectangle m_cancelButtonRect = new Rectangle();
    private final BufferedImage m_cancelDefault;
    private final BufferedImage m_cancelRollover;
    private final BufferedImage m_cancelPressed;
    private final BufferedImage m_cancelDisabled;
    /**
     * Image currently drawn for the cancel button, always one of the four prerendered images.
     */
    private BufferedImage m_cancelButton;

    /**
     * Shape of a single bar around the origin; paintComponent fills it once per bar while
     * rotating.
     */
    private Area m_area;
    private double m_turnAngle;
    /**
     * -1 means no tick since construction or reset, so every bar is drawn in the unlit gray.
     */
    private int m_frame = -1;
    private int m_alpha = ALPHA_INIT;
    private int m_nBars = DEFAULT_NB_BARS;
    private int m_outerRadius = DEFAULT_OUTER_RADIUS;
    private int m_innerRadius = DEFAULT_INNER_RADIUS;
    /**
     * Number of darkened bars; it is zero when fewer than three bars are set, which leaves all
     * bars gray.
     */
    private int m_trailLength;
    /**
     * The pane is its own listener, so every tick lands in actionPerformed.
     */
    private final Timer m_timer = new Timer(65, this);  // 15 FPS
    private ICancelListener m_cancelListener = null;

    private int m_progress = 0;
    private String m_message = "";
    private boolean m_bShowProgress = true;
    private boolean m_bShowMessage = true;
    private boolean m_bCancelled = false;
    /**
     * True while a delayed or negative-delay start is pending; paintComponent then draws nothing,
     * though the pane is already visible and still blocks input.
     */
    private boolean m_waiting;
    private Timer m_delayTimer;
    /**
     * Counts unmatched start calls so overlapping users share one pane; stop hides it only when
     * the count falls to zero or below.
     */
    private int m_callCount = 0;

    /**
     * Construct a glass pane Component without message, progress display and cancel button.
     *
     *
     */
    public static BusyGlassPane createIndeterminateInstance() {
        final BusyGlassPane l_glassPane = new BusyGlassPane();
        l_glassPane.m_cancelListener = null;
        // Message and percentage are turned off; a cancel button still appears if a later start
        // passes a listener, because start replaces m_cancelListener.
        l_glassPane.setShowMessage(false);
        l_glassPane.setShowProgress(false);
        return l_glassPane;
    }

    public BusyGlassPane() {
        setName(BusyGlassPane.class.getSimpleName());

        final CancelButtonUtil l_cbu = new CancelButtonUtil(this);
        m_cancelDefault = l_cbu.createDefaultButton();
        m_cancelRollover = l_cbu.createRolloverButton();
        m_cancelPressed = l_cbu.createPressedButton();
        m_cancelDisabled = l_cbu.createDisabledButton();
        m_cancelButton = m_cancelDefault;

        // Wait cursor while shown; ButtonListener switches to the default cursor only over the
        // cancel button.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // consumes mouse events so they don't reach the components below
        MouseInputListener l_blockMouseEvents = new MouseInputAdapter() {
        };
        this.addMouseMotionListener(l_blockMouseEvents);
        this.addMouseListener(l_blockMouseEvents);

        // verify returns false while this pane is visible, so Swing refuses to move focus away
        // from it; once hidden, focus may leave again.
        InputVerifier l_retainFocusWhileVisible = new InputVerifier() {
            @Override
            public boolean verify(JComponent c) {
                return !c.isVisible();
            }
        };
        this.setInputVerifier(l_retainFocusWhileVisible);
        // consumes key events while the pane has the focus
        this.addKeyListener(new KeyAdapter() {
        });

        // Reacts only inside the cancel button bounds; everywhere else the blocking listeners
        // above keep events from the components below.
        ButtonListener l_buttonListener = new ButtonListener();
        this.addMouseMotionListener(l_buttonListener);
        this.addMouseListener(l_buttonListener);

        // Must run before the first paint, since m_area is null until setupPainting builds it.
        setupPainting();

        this.setOpaque(false);
        // Non-opaque so the translucent fill lets the window content show through; hidden until
        // start.
        this.setVisible(false);
    }

    /**
     * initalize the component by setting up the area to paint. This should be called
     * whenever you change the inner or outer shape of the pane.
     *
     */
    private void setupPainting() {
        // With the defaults, 18 bars give a trail of 6 and a turn of 2π/18 radians, i.e. 20
        // degrees.
        m_trailLength = m_nBars / 3;
        m_turnAngle = 2.0f * Math.PI / (double)m_nBars;

        // Create arcs at the right size.
        double l_angleDeg = m_turnAngle * (360.0 / 2.0 / Math.PI);
        // The outer pie starts at one turn angle and sweeps back by that angle less 3 degrees, so
        // with 20 degrees a bar covers 20 down to 3 degrees and a 3 degree gap separates
        // neighbours.
        Arc2D l_outerArc = new Arc2D.Float(-m_outerRadius, -m_outerRadius, m_outerRadius * 2, m_outerRadius * 2, (float) l_angleDeg, -(float) l_angleDeg + 3.0f, Arc2D.PIE);
        // The inner pie spans twice the turn angle, from 40 degrees down to 0, wider than the
        // outer wedge, so subtracting it removes the whole inner part and leaves a ring segment.
        Arc2D l_innerArc = new Arc2D.Float(-m_innerRadius, -m_innerRadius, m_innerRadius * 2, m_innerRadius * 2, (float) l_angleDeg * 2.0f, -(float) l_angleDeg * 2.0f, Arc2D.PIE);
        Area l_innerCircle = new Area(l_innerArc);

        // Create a ring of the correct size.
        m_area = new Area(l_outerArc);
        m_area.subtract(l_innerCircle);
    }

    /*******************************************************************************************
     * ActionListener
     *******************************************************************************************/

    /*
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent p_e) {
        if (m_alpha < ALPHA_FINAL) {  // Transition to final alpha
            m_alpha += ALPHA_STEP;
        }
        // Moves the trail one bar per tick; paintComponent takes it modulo the bar count.
        m_frame++;
        repaint();
    }


    /*******************************************************************************************
     * IGlassPane public methods
     *******************************************************************************************/

    /*
     * @see de.galrivio.sopas.uiutils.IGlassPane#start(int)
     */
    @Override
    public void start(final int delay) {
        start(delay, null);
    }

    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#start(int, de.galrivio.sopas
     * .uiutils.BusyGlassPane.ICancelListener)
     */
    @Override
    public void start(final int delay, final ICancelListener cancelListener) {
        // Each start must be matched by one stop for the pane to hide again.
        m_callCount++;
        m_cancelListener = cancelListener;
        // A new start clears any earlier cancel, so the button is enabled and clickable again.
        m_cancelButton = m_cancelDefault;
        m_bCancelled = false;
        this.setVisible(true);
        // Taking focus lets the empty key listener swallow key strokes and the input verifier keep
        // focus here.
        this.requestFocusInWindow();
        final Runnable l_doStart = new Runnable() {

            @Override
            public void run() {
                m_waiting = false;
                m_timer.start();
            }
        };
        // Positive delay shows nothing until the delay timer fires, zero starts the animation at
        // once, and a negative delay leaves m_waiting true so nothing is painted until stop.
        if (delay > 0) {
            // Restarting during a pending delay drops the old delay timer, so only the newest
            // delay fires.
            if (m_delayTimer != null) {
                m_delayTimer.stop();
            }
            m_delayTimer = new Timer(delay, null);
            m_delayTimer.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Swing timers repeat by default, so the timer stops itself to act as a
                    // one-shot.
                    m_delayTimer.stop();
                    l_doStart.run();
                }
            });
            m_waiting = true;
            m_delayTimer.start();
        } else if (delay == 0) {
            l_doStart.run();
        } else {
            m_waiting = true;
        }
    }

    /*
     * @see de.galrivio.sopas.uiutils.IGlassPane#stop()
     */
    @Override
    public void stop() {
        m_callCount--;
        if (m_callCount > 0) {
            return;
        }
        // A pending delay timer is stopped so it cannot start the animation after the pane was
        // hidden.
        if (m_delayTimer != null && m_delayTimer.isRunning()) {
            m_delayTimer.stop();
        }
        this.setVisible(false);
        m_timer.stop();
        // Clears frame, alpha, message and progress so the next start fades in again; show flags,
        // radii and bar count are kept.
        reset();
    }


    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#setProgress(int)
     */
    @Override
    public void setProgress(final int p_progress) {
        m_progress = p_progress;
    }


    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#getProgress()
     */
    @Override
    public int getProgress() {
        return m_progress;
    }


    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#setMessage(java
     * .lang.String)
     */
    @Override
    public void setMessage(final String p_message) {
        // Line breaks become spaces because drawString renders a single line; a null message
        // throws here.
        m_message = p_message.replace("\n", " ");
    }

    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#getMessage()
     */
    @Override
    public String getMessage() {
        return m_message;
    }


    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#isShowProgress()
     */
    @Override
    public boolean isShowProgress() {
        return m_bShowProgress;
    }

    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#setShowProgress
     * (boolean)
     */
    @Override
    public void setShowProgress(final boolean p_showProgress) {
        m_bShowProgress = p_showProgress;
    }

    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#isShowMessage()
     */
    @Override
    public boolean isShowMessage() {
        return m_bShowMessage;
    }

    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#setShowMessage
     * (boolean)
     */
    @Override
    public void setShowMessage(final boolean p_showMessage) {
        m_bShowMessage = p_showMessage;
    }

    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#setBars(int)
     */
    @Override
    public void setBars(final int p_bars) {
        m_nBars = p_bars;
        setupPainting();
    }

    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#setOuterRadius
     * (int)
     */
    @Override
    public void setOuterRadius(final int p_outerRadius) {
        // Keeps inner below outer: with inner 20, setOuterRadius(20) throws and 21 is accepted.
        if (p_outerRadius <= m_innerRadius) {
            throw new IllegalArgumentException("Outer radius must be gt inner radius");
        }
        m_outerRadius = p_outerRadius;
        setupPainting();
    }

    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#getOuterRadius()
     */
    @Override
    public int getOuterRadius() {
        return m_outerRadius;
    }

    /*
     * @see
     * de.galrivio.sopas.uiutils.IGlassPane#setInnerRadius
     * (int)
     */
    @Override
    public void setInnerRadius(final int p_innerRadius) {
        if (p_innerRadius >= m_outerRadius) {
            throw new IllegalArgumentException("Inner radius must be lt outer radius");
        }
        m_innerRadius = p_innerRadius;
        setupPainting();
    }

    /*******************************************************************************************
     * JComponent protected methods
     *******************************************************************************************/

    /*
     * @see javax.swing.JComponent#paintComponent( java.awt.Graphics)
     */
    @Override
    protected void paintComponent(final Graphics p_g) {
        // Nothing is drawn while the start delay is pending, leaving the pane fully transparent.
        if (m_waiting) {
            return;
        }
        final Graphics2D l_g2d = (Graphics2D) p_g;

        // paint the background. use a grey translucent color. the alpha increases with each
        // animation step up to its final value
        l_g2d.setColor(new Color(GREY, GREY, GREY, m_alpha));
        l_g2d.fillRect(0, 0, getWidth(), getHeight());

        // paint the spokes
        l_g2d.translate(getWidth() / 2, getHeight() / 2);
        // After the translate, all drawing below uses the pane centre as origin.
        l_g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Each bar is filled at the origin and the graphics then rotated by one turn angle, so the
        // rotations add up to a full circle.
        for (int i = 0; i < m_nBars; i++) {
            Color l_barColor = new Color((int) BAR_GRAY, (int) BAR_GRAY, (int) BAR_GRAY);
            // If the BusyGlassPane is active (after initialization and the activation delay),
            // darken the bars of the trail
            if (m_frame != -1) {
                for (int t = 0; t < m_trailLength; t++) {
                    if (i == (m_frame + t) % m_nBars) {
                        final float l_tlf = m_trailLength;
                        // pct equals t divided by the trail length, so gray falls from 200 at t =
                        // 0 toward black; with a trail of 6, t = 5 gives 200 - 166.7 + 0.5,
                        // truncated to 33, the darkest bar, five bars past m_frame.
                        final float l_pct = 1.0F - (l_tlf - t) / l_tlf;
                        final int l_gray = (int) (BAR_GRAY - l_pct * BAR_GRAY + 0.5f);
                        l_barColor = new Color(l_gray, l_gray, l_gray);
                    }
                }
            }
            l_g2d.setColor(l_barColor);
            l_g2d.fill(m_area);
            l_g2d.rotate(m_turnAngle);
        }

        l_g2d.setColor(Color.BLACK);
        // Negative progress hides the percentage; the text is centred horizontally on the origin,
        // with its baseline half of ascent plus leading below it, so it sits roughly centred
        // inside the ring.
        if (m_bShowProgress && m_progress >= 0) {  // print progress in percent
            final String l_strProgress = m_progress + "%";
            int l_x = -l_g2d.getFontMetrics().stringWidth(l_strProgress) / 2;
            int l_y = (l_g2d.getFontMetrics().getHeight() - l_g2d.getFontMetrics().getDescent()) / 2;
            l_g2d.drawString(l_strProgress, l_x, l_y);
        }

        if (m_bShowMessage) {  // print message
            final String l_message = m_message;
            final int l_x = -l_g2d.getFontMetrics().stringWidth(l_message) / 2;
            // The message baseline sits one line below the outer radius.
            final int l_y = m_outerRadius + l_g2d.getFontMetrics().getHeight();
            l_g2d.drawString(l_message, l_x, l_y);
        }

        if (m_cancelListener != null) {  // paint the cancel button
            final int l_x = -m_cancelButton.getWidth() / 2;
            // The button moves one line further down when the message is shown, so the two do not
            // overlap.
            final int l_y = m_outerRadius + l_g2d.getFontMetrics().getHeight() * (m_bShowMessage ? 2 : 1);
            // Adds the centre back because mouse events arrive in untranslated component
            // coordinates.
            m_cancelButtonRect.setBounds(getWidth() / 2 + l_x, getHeight() / 2 + l_y, m_cancelButton.getWidth(), m_cancelButton.getHeight());
            l_g2d.drawImage(m_cancelButton, l_x, l_y, null);
        }
    }

    /**
     * Called only from stop; setting m_frame to -1 makes the next run begin with unlit bars.
     */
    private void reset() {
        this.m_frame = -1;
        this.m_alpha = ALPHA_INIT;
        setMessage("");
        setProgress(0);

    }

    /**
     * Ignores events once cancel was clicked, until the next start clears m_bCancelled; hits are
     * tested against the rectangle from the last paint.
     */
    private class ButtonListener extends MouseInputAdapter {

        @Override
        public void mouseMoved(final MouseEvent e) {
            if (!m_bCancelled) {
                if (m_cancelButtonRect.contains(e.getPoint())) {
                    // Hovering shows the rollover image and a normal cursor; leaving restores the
                    // default image and the wait cursor.
                    m_cancelButton = m_cancelRollover;
                    BusyGlassPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } else {
                    m_cancelButton = m_cancelDefault;
                    BusyGlassPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
            }
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            if (!m_bCancelled) {
                if (m_cancelButtonRect.contains(e.getPoint())) {
                    m_cancelButton = m_cancelPressed;
                }
            }
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            if (!m_bCancelled) {
                // A click counts only if the release also lands on the button; a press that ends
                // outside keeps the pressed image until the next mouse move.
                if (m_cancelButtonRect.contains(e.getPoint())) {
                    m_cancelButton = m_cancelDefault;
                    if (m_cancelListener != null) {
                        m_cancelListener.cancelClicked(e);
                    }
                    // Afterwards the disabled image is shown and m_bCancelled blocks further
                    // clicks, so the listener runs at most once per start.
                    m_cancelButton = m_cancelDisabled;
                    m_bCancelled = true;
                }
            }
        }
    }


    /**
     * Callback passed to start; whether one is set also decides whether the cancel button is
     * drawn.
     */
    public interface ICancelListener {
        void cancelClicked(MouseEvent p_e);
    }

}
