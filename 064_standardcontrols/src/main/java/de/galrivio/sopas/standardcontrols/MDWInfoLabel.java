package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.multidevicewizard.api.IMDWVariable;
import de.galrivio.sopas.multidevicewizard.api.MDWVariableListener;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Class that represents the info label in the Multi Device Wizard next (left) to each input
 * field, representing the current state of the variable (determined/undetermined).
 */
final class MDWInfoLabel extends JLabel {

    /**
     * A resource driver.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MDWInfoLabel.class);
    
    /**
     * The icon that is shown if the value is undetermined.
     */
    private static final Icon UNDETERMINED_ICON = new ImageIcon(RES.getImage("standardcontrolbase.undetermined.icon"));
    
    /** The icon to be shown, if there is no warning icon. */
    private static final Icon BLANK_ICON = new BlankIcon(16, 16);
    
    /**
     * The variable belonging to this info label.
     */
    private IMDWVariable m_variable;
    
    /**
     * The listener which listens on the variable.
     */
    private MDWVariableListener m_mdwVariableListener;
    
    /**
     * Whether an icon has been set yet.
     */
    private boolean m_iconSet;
    
    /**
     * Whether the current state is "undetermined".
     */
    private boolean m_undetermined;
    
    /**
     * Creates a new instance of {@code MDWInfoLabel}.
     */
    public MDWInfoLabel() {
        setName("undeterminedLabel");
    }
    
    /**
     * Initializes the label with the given variable.
     * @param variable the variable that belongs to the info label
     */
    public void initialize(IMDWVariable variable) {
        // Call once per label. A second call registers another listener and overwrites
        // m_mdwVariableListener, so terminate would remove only the last one.
        m_variable = variable;

        m_mdwVariableListener = new UndeterminedStateObserver();
        // The listener is added before the state is read, so a change in between still reaches
        // updateInfoLabel.
        m_variable.addVariableListener(m_mdwVariableListener);
        
        updateInfoLabel(m_variable.isUndetermined());
    }
    
    /**
     * Terminates the label and removes the listener from the variable.
     */
    public void terminate() {
        // terminate before initialize does nothing.
        if (m_variable != null) {
            m_variable.removeVariableListener(m_mdwVariableListener);
        }
    }
    
    /**
     * Updates the info label according to the given parameter.
     * @param undetermined whether the value is undetermined
     */
    public void updateInfoLabel(boolean undetermined) {
         // m_iconSet forces the first call through. m_undetermined starts false, so a first call
         // with false would otherwise leave the label without an icon. Later calls with an
         // unchanged state do nothing.
         if (m_undetermined != undetermined || !m_iconSet) {
             m_undetermined = undetermined; 
             // The blank 16x16 icon keeps the label's size when no warning is shown, so the input
             // field beside it does not shift.
             setIcon(undetermined ? UNDETERMINED_ICON : BLANK_ICON);
             setToolTipText(undetermined ? 
                RES.getString("MDWInfoLabel.undetermined") : "");
             m_iconSet = true;
             // The state is also exposed as the client property isUndetermined, kept in step with
             // the icon.
             putClientProperty("isUndetermined", undetermined);
        }
    }
    
    /**
     * A variable listener.
     */
    private class UndeterminedStateObserver extends MDWVariableListener {

        /**
         * {@inheritDoc}
         */
        public void undeterminedChanged(IMDWVariable source, boolean undetermined) {
            updateInfoLabel(undetermined);
        }
    }

    /**
     * An image icon that paints nothing but takes up room.
     */
    private static class BlankIcon implements Icon {

        /** The dimension indicating the size of the blank icon. */
        private Dimension m_dimension;

        /**
         * Creates a blank icon. 
         * @param width the width of the blank icon
         * @param height the height of the blank icon
         */
        public BlankIcon(int width, int height) {
            this(new Dimension(width, height));
        }

        /** 
         * Creates a blank icon using the given dimension.
         * @param dimension the dimension (width x height)
         */
        public BlankIcon(Dimension dimension) {
            m_dimension = dimension;
        }
       
        /**
         * {@inheritDoc}
         */
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            /* Blank icon - no painting */
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getIconWidth() {
            return m_dimension.width;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getIconHeight() {
            return m_dimension.height;
        }
    }

}
