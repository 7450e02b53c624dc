package de.galrivio.sopas.devices.div05base.frontend.tools;

import de.galrivio.sopas.utils.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class to ease the creating of HTML Tables.
 */
public final class HTMLTable {

	private static final Logger LOG = Logger.getLogger(HTMLTable.class.getName());

	/**
	 * Built once when the class loads. The embedded stylesheet is never empty, so the head always
	 * carries the style block.
	 */
	private static final String HEAD = createHeader("TableStyle.css");

	private final StringBuffer m_table;

	private boolean m_isTableOpen;


	/**
	 * standard constructor.
	 */
	public HTMLTable() {
		m_table = new StringBuffer();
		m_isTableOpen = false;
	}

	/**
	 * Check if the table contains any data.
	 * @return true if it contains data
	 */
	public boolean hasData() {
		// This is also true when only a header has been added.
		if(m_table.length() > 0) return true;
		return false;
	}

	/**
	 * Adds a Heading
	 * @param text
	 */
	public void addHeader(final String text) {
		// Each heading starts a new table, so any open table is closed first.
		if (m_isTableOpen)
			endTable();
		startTable();
		m_table.append("<tr><td class='head' colspan=10>").append(text).append("</td></tr>");
	}

	private void startTable() {
		// Tables must strictly alternate between open and closed.
		Assert.evalAssertion(!m_isTableOpen);
		m_table.append("<table border=\"1\" cellpadding=\"2\" width=100%>");
		m_isTableOpen = true;
	}

	private void endTable() {
		Assert.evalAssertion(m_isTableOpen);
		addHTML("</table><br>");
		m_isTableOpen = false;
	}

	/**
	 * Adds arbitrary html code to the table.
	 * @param html
	 */
	public void addHTML(final String html) {
		m_table.append(html);
	}

	/**
	 * Adds a subheading.
	 * A subheading extends over 4 columns and is colored dark.
	 * @param text
	 */
	public void addSubHeader(final String text) {
		m_table.append("<tr><td class='subhd' colspan=4>").append(text).append("</td></tr>");
	}

	/**
	 * Adds a subheading for a warning.
	 * A subheading extends over 2 columns and is colored orange.
	 * @param text
	 */
	public void addSubHeaderWithWarning(final String text) {
		m_table.append("<tr><td class='subhdwarn' colspan=2>").append(text).append("</td></tr>");
	}

	/**
	 * Adds a row which is a prefixed with a label.
	 * @param label
	 * @param values - each string in the array is added.
	 */
	public void addLabelledRow(final String label, final String[] values) {
		m_table.append("<tr>");
		// The label and the values are inserted as raw HTML. Each value gets its own cell, and
		// nobr keeps it on one line.
		m_table.append("<td class='label' width='70%'>")
			.append(label)
			.append("</td>");
		// With a null array the row holds only the label.
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				m_table.append("<td><nobr>").append(values[i]).append("</nobr></td>");
			}
		}
		m_table.append("</tr>");
	}

	/**
	 * Returns the complete HTML Table
	 * @return "full" header and complete table
	 */
	@Override
	public String toString() {
		// This closes an open table, so toString changes the state. Call it only after all rows
		// have been added.
		if (m_isTableOpen)
			endTable();
		final StringBuffer result = new StringBuffer();
		result.append(HEAD).append(m_table).append("</body></html>");
		return result.toString();
	}

	private static String createHeader(final String fileName) {
		final StringBuffer buffer = new StringBuffer();
		final String styles = loadStyles(fileName);
		if (styles.length() == 0) {
			LOG.log(Level.WARNING, "No StyleSheet Loaded! Table will display in plain HTML.");
			buffer.append("<html><body>");
		} else {
			buffer.append("<html><head><style>").append(styles).append("</style></head><body>");
		}
		return buffer.toString();
	}

	private static String loadStyles(final String fileName) {
		final String styles =
			"body{ " +
		  		"margin:4px; " +
		  		"font-family: Tahoma, Arial; " +
		  		"font-size:11pt;} " +
			"h3{ " +
				"margin-bottom:0px; " +
				"font-size:14pt;" +
				"\tbackground-color: #0084C2;" +
				"\tcolor:#FFFFFF;}" +
			"td.label { background-color:#EEEEEE;font-weight:bold;}" +
			"td.head{" +
				"\tfont-size:13pt;" +
				"\tbackground-color: #6994D3;" +
				"\tcolor:#FFFFFF;" +
				"\tfont-weight:bold;}" +
			"td.subhd{" +
				"\tbackground-color: #9EB3D1;" +
				"\tcolor:#FFFFFF;" +
				"\tfont-weight:bold;}" +
			"td.subhdwarn{" +
				"\tbackground-color: #F0C85A; /* ColorTool.ORANGE1 */" +
				"\tcolor:#FFFFFF;" +
				"\tfont-weight:bold;}";
		return styles;
	}
}
