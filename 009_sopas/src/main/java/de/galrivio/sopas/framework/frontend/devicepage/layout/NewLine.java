package de.galrivio.sopas.framework.frontend.devicepage.layout;

import javax.swing.JComponent;

/**
 * A marker component that ends a GroupLayout row. GroupLayout never sizes or places it. Its
 * alignment is ALIGN_LEFT or ALIGN_BLOCK.
 */
public class NewLine extends JComponent {

    //
    // Marker component added to the Container to close the current row of
    // a GroupLayout; alignment is applied to the row it closes.
    //
    protected int alignment;

    public NewLine( int alignment) {
        this.alignment = alignment;
    }

    public int getAlignment() {
        return alignment;
    }
}
