/*
 * Modal error dialog with an HTML summary at the top, a stack trace pane in the middle and buttons
 * at the bottom. The constructor runs init before initListeners because the buttons only exist
 * after init. Callers fill both panes through setErrorText and setStackTrace and then make the
 * dialog visible.
 */
package de.galrivio.sopas.tools.exceptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;

final class ErrorDialog extends JDialog {

    private HtmlErrorPane m_shortDescriptionPane;
    private HtmlErrorPane m_stacktracePane;
    private JPanel m_buttonPanel;
    private JScrollPane m_errorScrollPane;
    /**
     * Package-visible so ErrorDisplayUtils can replace its listeners. The default listener only
     * hides the dialog, so the same instance can be shown again.
     */
    JButton m_okButton;
    private JButton m_detailsButton;
    /**
     * Whether the stack trace pane is expanded. Only the details button changes it.
     */
    private boolean m_showDetails = false;

    ErrorDialog(Window owner) {
        super(owner);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        init();
        initListeners();
        // Runs after init so the 640x240 size is already set when the dialog is centered on its
        // owner. A null owner centers it on the screen.
        setLocationRelativeTo(owner);
        getRootPane().setDefaultButton(m_okButton);
    }

    private void initListeners() {
        m_okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);

            }
        });
        m_detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Collapsing shrinks the height back to 240 and hides the trace. Expanding grows
                // it to 480 so the scroll pane has room.
                if(m_showDetails){
                    setSize(new Dimension(640,240));
                    m_errorScrollPane.setVisible(false);
                    m_showDetails = false;
                    m_detailsButton.setText("Show details");
                }else{
                    setSize(new Dimension(640,480));
                    m_errorScrollPane.setVisible(true);
                    m_showDetails = true;
                    m_detailsButton.setText("Hide details");
                }

            }
        });
    }

    private void init() {
        /* init frame */
        getRootPane().setLayout(new BorderLayout());
        setTitle("Error");

        m_shortDescriptionPane = new HtmlErrorPane();
        m_shortDescriptionPane.setEditable(false);

        CompoundBorder l_border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), BorderFactory.createLineBorder(Color.GRAY, 1));

        m_shortDescriptionPane.setBorder(l_border);

        m_stacktracePane = new HtmlErrorPane();

        m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        getRootPane().add(m_shortDescriptionPane, BorderLayout.NORTH);

        m_errorScrollPane = new JScrollPane(m_stacktracePane);
        m_errorScrollPane.setBorder(l_border);
        // Stays hidden until the details button expands the dialog.
        m_errorScrollPane.setVisible(false);

        getRootPane().add(m_errorScrollPane, BorderLayout.CENTER);

        getRootPane().add(m_buttonPanel, BorderLayout.SOUTH);

        setSize(new Dimension(640, 240));

        m_okButton = new JButton("OK");
        m_detailsButton = new JButton("Show details");

        // The ShowDetails property is cast to Boolean, so it must be stored as a Boolean value.
        // When it is false, the trace can never be shown.
        if(((Boolean)ErrorDisplayUtils.TEXT_PROPERTIES.get(ErrorDisplayUtils.PROP_SHOWDETAILS)).booleanValue()){
            m_buttonPanel.add(m_detailsButton);
        }

        m_buttonPanel.add(m_okButton);
    }

    void setErrorText(String text) {
        this.m_shortDescriptionPane.setText(text);
    }

    void setStackTrace(String text) {
        this.m_stacktracePane.setText(text);
    }

}
