/*
 * A panel showing a centred text line above an animated progress bar that reports no amount. The
 * constructor builds the whole layout, so setProgressText can be used as soon as the panel exists.
 * Two empty filler panels above and below share the spare height, which keeps the label and bar in
 * the vertical middle.
 */
package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressPage extends JPanel {

	private JPanel m_filler1= null;
	private JLabel m_progressLabel= null;
	private JProgressBar m_progressBar= null;
	private JPanel m_filler2=null;

	/**
	 * This is the default constructor
	 */
	public ProgressPage() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
		GridBagConstraints l_gridBagConstraints11= new GridBagConstraints();
		l_gridBagConstraints11.gridx= 0;
		l_gridBagConstraints11.gridy= 1;
		GridBagConstraints l_filler2Constraints= new GridBagConstraints();
		l_filler2Constraints.gridx= 0;
		// Fillers in rows 0 and 3 both have weighty 0.5, so spare height is split evenly and rows
		// 1 and 2 stay centred.
		l_filler2Constraints.weighty= 0.5D;
		l_filler2Constraints.gridy= 3;
		GridBagConstraints l_progressBarConstraints= new GridBagConstraints();
		l_progressBarConstraints.gridx= 0;
		l_progressBarConstraints.weightx= 1.0D;
		l_progressBarConstraints.fill= GridBagConstraints.HORIZONTAL;
		// The bar stretches to the full width minus 10 pixels on each side, matching the label's
		// side insets.
		l_progressBarConstraints.insets= new Insets(0, 10, 0, 10);
		l_progressBarConstraints.gridy= 2;
		GridBagConstraints l_progressLabelConstraints= new GridBagConstraints();
		l_progressLabelConstraints.gridx= 0;
		l_progressLabelConstraints.weightx= 1.0D;
		l_progressLabelConstraints.fill= GridBagConstraints.HORIZONTAL;
		// The 10-pixel bottom inset separates the label from the bar below it.
		l_progressLabelConstraints.insets= new Insets(0, 10, 10, 10);
		l_progressLabelConstraints.gridy= 1;
		m_progressLabel= new JLabel();
		m_progressLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		m_progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		m_progressLabel.setText("Blubb");
		GridBagConstraints l_filler1Constraints= new GridBagConstraints();
		l_filler1Constraints.gridx= 0;
		l_filler1Constraints.weighty= 0.5D;
		l_filler1Constraints.gridy= 0;
		this.setLayout(new GridBagLayout());
		this.setSize(300, 200);
		this.add(getFiller1(), l_filler1Constraints);
		this.add(m_progressLabel, l_progressLabelConstraints);
		this.add(getProgressBar(), l_progressBarConstraints);
		this.add(getFiller2(), l_filler2Constraints);
	}

/**
 * Lazy getter; initialize is its only caller.
 */
private	JPanel getFiller1() {
		if(m_filler1==null)
		{
			m_filler1 = new JPanel();
		}
		return m_filler1;
}

private JProgressBar getProgressBar() {
	if(m_progressBar==null)
	{
		m_progressBar = new JProgressBar();
		// Indeterminate mode animates without a value, since nothing in this panel tracks how much
		// work is done.
		m_progressBar.setIndeterminate(true);
	}
	return m_progressBar;
}

private	JPanel getFiller2() {
		if(m_filler2==null)
		{
			m_filler2 = new JPanel();
		}
		return m_filler2;
}
	public	void setProgressText( String text)
		{
			// Replaces the text above the bar.
			m_progressLabel.setText(text);
		}
}
