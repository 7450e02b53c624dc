/*
 * Final wizard page that shows where the generated output was written, along with the next-step
 * text passed to the constructor. The path label is empty after createControls and is filled in
 * validateControls from device.getOutputPath(). It therefore shows the path as it stands when the
 * page is validated, not when it is built.
 */
package de.galrivio.vision.generator.wizard;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.vision.generator.plc.DeviceObject;

import java.awt.GridLayout;

import javax.swing.JLabel;

public class PageFinish extends AbstractPropertyPage {

	private DeviceObject device;

	private JLabel m_lblPath;
	private JLabel m_lblPathHead;
	private JLabel m_lblNextStep;
	private JLabel m_lblText;
	private JLabel m_lblBlank;

	private String description;

	public PageFinish(String description, DeviceObject device) {
		this.description = description;
		this.device = device;
	}

	@Override
	protected void createControls() {
		m_lblPath = new JLabel();
		m_lblPathHead = new JLabel("<HTML><B>Storage location:</B></HTML>");
		m_lblNextStep = new JLabel("<HTML><B>Next step:</B></HTML>");
		m_lblText = new JLabel(description);
		m_lblBlank = new JLabel(" ");

		setTitle("Generation done!");
		setSubTitle("Find detailed information below.");

		updateUI();

	}

	@Override
	protected void createLayout() {
		// Five rows, one per label, with a blank label as a spacer between the path and the
		// next-step section.
		setLayout(new GridLayout(5, 0));

		add(m_lblPathHead);
		add(m_lblPath);
		add(m_lblBlank);
		add(m_lblNextStep);
		add(m_lblText);

	}

	@Override
	protected void load() {

	}

	@Override
	protected void store() {

	}

	@Override
	public String getHelpItemId() {
		return null;
	}

	@Override
	protected boolean validateControls() {

		m_lblPath.setText(device.getOutputPath());

		return true;
	}

}
