package de.galrivio.sopas.framework.frontend.util.html;

import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides logic for rendering HTML tables.<br>
 * <br>
 * A table consists of at most 2 columns. <br>
 * The class provides convenience methods to add rows to a table and renders from that an HTML document that
 * is suitable as a tooltip.<br>
 * CSS-Styles for Font and Cell-Colors are loaded by a TableStyle.css file that must be in the classpath.
 */
public class HTMLTable {

	// ============================================================================================

	private static final Logger LOG = Logger.getLogger(HTMLTable.class.getName());

	// ============================================================================================

	private static final String HEAD = createHeader("TableStyle.css");
	/**
	 * Paired with HEAD, which is built once when the class loads. A stylesheet that fails to load
	 * is not retried.
	 */
	private static final String TAIL = "</body></html>";

	// ============================================================================================

	private final StringBuffer m_table;

	// ============================================================================================

	private boolean m_isTableOpen = false;

	// ============================================================================================

	/**
	 * Constructor
	 */
	public HTMLTable() {
		m_table = new StringBuffer();
	}

	/**
	 * Check, whether this table was filled with data.
	 *
	 * @return boolean true, if the table was filled with data
	 */
	public boolean hasData() {
		// True after any append, even a lone header.
		if (m_table.length() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public void addHeader(String text) {
		// Each header closes the previous table. Rows added before the first header end up outside
		// any table element.
		if (m_isTableOpen) {
			endTable();
		}
		startTable();
		m_table.append("<tr><td class='head' colspan=2>").append(text).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void startTable() {
		// Start and end must alternate; m_isTableOpen tracks which one is allowed next.
		Assert.evalAssertion(!m_isTableOpen);
		m_table.append("<table width=100%>"); //$NON-NLS-1$
		m_isTableOpen = true;
	}

	private void endTable() {
		Assert.evalAssertion(m_isTableOpen);
		addHTML("</table><br>"); //$NON-NLS-1$
		m_isTableOpen = false;
	}

	/**
	 * Text is appended as-is, and any markup in it is rendered. The other add methods also insert
	 * labels and values without escaping.
	 */
	public void addHTML(String text) {
		m_table.append(text);
	}

	public void addSubHeader(String text) {
		m_table.append("<tr><td class='subhd' colspan=2>").append(text).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Occurs when you want to display a warning in a subheader.
	 * @param text The text to display.
	 */
	public void addSubHeaderWithWarning(String text) {
		m_table.append("<tr><td class='subhdwarn' colspan=2>").append(text).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void addLabelledValue(String label, String value) {
		m_table.append("<tr><td class='label' width='1%'>") //$NON-NLS-1$
				.append(label).append("</td><td>").append(value).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Appends a name-value row where the name does not wrap in the first column.<br>
	 * <br>
	 * Usually you want to use addLabelledValue which does not force its name column to be a single line without any
	 * line breaks.<br>
	 *
	 * @param label
	 *            String
	 * @param value
	 *            String
	 */
	public void addNobrLabelledValue(String label, String value) {
		m_table.append("<tr><td class='label' width='1%'><nobr>") //$NON-NLS-1$
				.append(label).append("</nobr></td><td>").append(value).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	public void addError(String message) {
		// An error row has a single cell, unlike the two-column rows.
		m_table.append("<tr class='error'><td width='1%'>").append(message).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString() {
		// Rendering closes the open table and changes state. Rows added afterwards fall outside a
		// table until the next header.
		if (m_isTableOpen) {
			endTable();
		}
		StringBuffer l_result = new StringBuffer();
		l_result.append(HEAD);
		l_result.append(m_table);
		l_result.append(TAIL);
		return l_result.toString();
	}

	// ============================================================================================

	private static String createHeader(String styleSheetName) {
		StringBuffer l_header = new StringBuffer();

		String l_styles = loadStyles(styleSheetName);
		// An empty or unreadable stylesheet yields a plain document without a style block.
		if (l_styles.length() == 0) {
			LOG.log(Level.WARNING, "No StyleSheet Loaded! Table will display in plain HTML."); //$NON-NLS-1$
			l_header.append("<html><body>"); //$NON-NLS-1$
		}
		else {
			l_header.append("<html><head><style>").append(l_styles).append("</style></head><body>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return l_header.toString();
	}

	private static String loadStyles(String name) {
		String l_result = ""; //$NON-NLS-1$
		// The name resolves relative to this class's package.
		InputStream in = HTMLTable.class.getResourceAsStream(name);
		try {
			l_result = Util.loadStringFromStream(in);
		}
		catch (IOException e) {
			// On a read failure the result stays empty, so createHeader falls back to plain HTML.
			LOG.log(Level.SEVERE, "Error loading table Stylesheet", e); //$NON-NLS-1$

		} finally {
			try {
				in.close();
			}
			catch (IOException e) {
				LOG.log(Level.SEVERE, "Error closing InputStream", e); //$NON-NLS-1$
			}
		}
		return l_result;
	}

}
