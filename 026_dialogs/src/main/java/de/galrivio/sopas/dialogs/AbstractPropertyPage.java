package de.galrivio.sopas.dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * Base class for property pages that should be integrated with a property sheet.
 * <p>
 * Inherited <code>isWorkerPage</code> returns <code>false</code>.
 * Inherited <code>getTaskHelpComponent</code> returns <code>null</code>.
 * 
 */
public abstract class AbstractPropertyPage extends JPanel implements IPropertyPage {

	/**
	 * Set once createContent has run, so that later reason-0 loads reuse the existing controls.
	 */
	private boolean m_bContentCreated = false;

	private Component m_defaultFocusedComponent;

	private String m_strTitle;

	private String m_strSubTitle;

	private IPropertySheet m_sheet;

	/**
	 * Creates a new property page.
	 * 
	 * @see AbstractPropertyPage#AbstractPropertyPage(String, String)
	 */
	public AbstractPropertyPage() {
		this(null, null);
	}

	/**
	 * Creates a new property page giving the page title.
	 * 
	 * @param strTitle The page title.
	 * 
	 * @see AbstractPropertyPage#AbstractPropertyPage(String, String)
	 */
	public AbstractPropertyPage(final String strTitle) {
		this(strTitle, null);
	}

	/**
	 * Creates a new property page.
	 * 
	 * @param strTitle The page title.
	 * @param strSubTitle The page sub-title.
	 */
	public AbstractPropertyPage(final String strTitle, final String strSubTitle) {
		m_strTitle = strTitle;
		m_strSubTitle = strSubTitle;
	}

	/**
	 * Creates the page content.
	 * <p>
	 * Calls <ul> <li><code>createControls</code></li> <li><code>createLayout</code></li> <li>Adds <code>HierarchyListener</code> and
	 * puts default focused component (if any) into focus whenever the page is shown on screen.</li> </ul> on first occurence.
	 * 
	 * @see DefaultPropertySheet
	 */
	private void createContent() {
		// Without this guard, each reason-0 load would add the controls a second time and register
		// another hierarchy listener.
		if (!m_bContentCreated) {
			// Controls are created before the layout, because createLayout adds and positions the
			// components created here.
			createControls();
			createLayout();

			// auto-focus when dialog is displayed
			addHierarchyListener(new HierarchyListener() {
				public void hierarchyChanged(final HierarchyEvent e) {
					// SHOWING_CHANGED fires both when the page is shown and when it is hidden;
					// isShowing limits focusing to the change to visible.
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
						// The field is read on every showing, so a component assigned after
						// content creation still gets focus. If it is null, focus is left
						// unchanged.
						if (m_defaultFocusedComponent != null) {
							m_defaultFocusedComponent.requestFocusInWindow();
						}
					}
				}
			});
			m_bContentCreated = true;
		}
	}

	/**
	 * Sets the property sheet the page is assigned to.
	 * 
	 * @param sheet The sheet or <code>null</code> if no sheet is assigned (or was removed).
	 * 
	 * @see IPropertyPage#setSheet(IPropertySheet)
	 */
	public void setSheet(final IPropertySheet sheet) {
		m_sheet = sheet;
	}

	/**
	 * Gets the property sheet this page is assigned to.
	 * 
	 * @return The sheet of <code>null</code> if no sheet has been assigned.
	 * 
	 * @see #setSheet
	 */
	public IPropertySheet getSheet() {
		return m_sheet;
	}

	/**
	 * Sets the page title.
	 * 
	 * @param strTitle The title.
	 * 
	 * @see #getTitle
	 */
	public void setTitle(final String strTitle) {
		m_strTitle = strTitle;
		// Before a sheet is assigned, the title is only stored and no sheet is notified.
		if (getSheet() != null) {
			getSheet().updateTitle();
		}
	}

	/**
	 * Gets the page title.
	 * 
	 * @return The title.
	 * 
	 * @see IPropertyPage#getTitle()
	 * @see #setTitle
	 * @see #setSubTitle
	 */
	public String getTitle() {
		return m_strTitle;
	}

	/**
	 * Gets the page sub-title.
	 * 
	 * @return The sub-tile.
	 * 
	 * @see IPropertyPage#getSubTitle()
	 * @see #setSubTitle
	 */
	public String getSubTitle() {
		return m_strSubTitle;
	}

	/**
	 * Sets the page sub-title.
	 * 
	 * @param strSubTitle The sub-title.
	 * @see #getSubTitle()
	 */
	public void setSubTitle(final String strSubTitle) {
		m_strSubTitle = strSubTitle;
		if (getSheet() != null) {
			getSheet().updateTitle();
		}
	}

	/**
	 * Gets the component all controls have been added to previously.
	 * 
	 * @return The page itself.
	 * 
	 * @see IPropertyPage#getComponent()
	 */
	public JComponent getComponent() {
		return this;
	}

	/**
	 * Creates the controls <code>add</code>ed to this page.
	 */
	protected abstract void createControls();

	/**
	 * Creates the page layout.
	 */
	protected abstract void createLayout();

	/**
	 * Loads the page state.
	 * 
	 * @see #load(int)
	 */
	protected abstract void load();

	/**
	 * Stores the page state.
	 * <p>
	 * The entered values should be validated by the <code>validateControls</code> method in order to signal whether storing the
	 * values may be successful or not.
	 * 
	 * @see #store(int)
	 * @see #validateControls()
	 */
	protected abstract void store();

	/**
	 * Calls <ul><li>content creation, <code>load()</code> and validation for reason 0</li><li>validation only for reason 1</li></ul>
	 * 
	 * @see #load()
	 */
	public void load(final int iReason) {
		// Reason 0 builds the content if needed, then loads, then validates, so validity reflects
		// the loaded values. Reason 1 only revalidates. Any other reason is ignored.
		switch (iReason) {
			case REASON_PAGE_ADD:
				createContent();
				load();
				doValidate();
				break;
			case REASON_PAGE_ACTIVATE:
				doValidate();
				break;
			default:
			// Do nothing
		}
	}

	/**
	 * Stores the page values for reason 3.
	 * 
	 * @see #store()
	 */
	public void store(final int iReason) {
		// Only reason 3 stores. store() does not revalidate, so validation has to have run
		// beforehand through load or the registered listeners.
		if (iReason == REASON_SHEET_CLOSE) {
			store();
		}
	}

	/**
	 * Checks whether the page contents are valid.
	 * <p>
	 * The default implementation simply returns <code>true</code>.
	 * 
	 * @return <code>true</code> if all values are valid, otherwise <code>false</code>.
	 */
	protected boolean validateControls() {
		return true;
	}

	/**
	 * Evaluates the <code>validateControls</code> method and calls <code>setValidated</code> on the property sheet with the return
	 * value.
	 * 
	 * @see #validateControls()
	 * @see IPropertySheet#setValidated(IPropertyPage, boolean)
	 */
	private void doValidate() {
		final IPropertySheet l_sheet = getSheet();
		// Without a sheet, validateControls is not called at all.
		if (l_sheet != null) {
			l_sheet.setValidated(this, validateControls());
		}
	}

	/**
	 * Private handler class for automatic validation of text components.
	 */
	private final class DocumentValidationHandler implements DocumentListener {

		/**
		 * Every document edit runs a full validateControls pass through doValidate, so
		 * validateControls should stay cheap.
		 */
		public void insertUpdate(final DocumentEvent e) {
			// Validate modifications
			doValidate();
		}

		public void removeUpdate(final DocumentEvent e) {
			// Validate modifications
			doValidate();
		}

		public void changedUpdate(final DocumentEvent e) {
			// Validate modifications
			doValidate();
		}
	}

	/**
	 * Private handler class for automatic validation of button components that signal any change through item modifications.
	 */
	private final class ItemValidationHandler implements ItemListener {

		public void itemStateChanged(final ItemEvent e) {
			// Validate modifications
			doValidate();
		}
	}

	/**
	 * Private handler class for automatic validation of components that signal any change through actions.
	 */
	private final class ActionValidationHandler implements ActionListener {

		public void actionPerformed(final ActionEvent e) {
			// Validate modifications
			doValidate();
		}
	}

	/**
	 * Private handler class for automatic validation of table components that signal any change through table modifications.
	 */
	private final class TableValidationHandler implements TableModelListener {

		public void tableChanged(final TableModelEvent e) {
			// Validate modifications
			doValidate();
		}
	}

	/**
	 * Private handler class for automatic validation of list components that signal any change through list selections.
	 */
	private final class ListValidationHandler implements ListSelectionListener {

		public void valueChanged(final ListSelectionEvent e) {
			// Validate modifications
			doValidate();
		}
	}

	/**
	 * Registers the specified validated control.
	 * <p>
	 * Registers some modification listeners in order to recognize value changes and check automatically if the modification leads
	 * to the possibility to continue.
	 * <p>
	 * Supported components are
	 * <ul>
	 * <li><code>JTextComponent</code></li>
	 * <li><code>JCheckBox</code></li>
	 * <li><code>AbstractButton</code></li>
	 * <li><code>JTable</code></li>
	 * <li><code>JComboBox</code></li>
	 * <li><code>JList</code></li>
	 * </ul>
	 * Other component types are ignored.
	 * 
	 * @param comp The component
	 */
	protected void registerValidatedControl(final JComponent comp) {
		// Order matters: JCheckBox is also an AbstractButton, so it must be tested first to get
		// the item listener. Other buttons listen on their model, and tables listen to both model
		// and selection changes. Listeners are never removed, so registering the same component
		// twice validates twice per change.
		if (comp instanceof JTextComponent) {
			// Text document modifications
			final DocumentValidationHandler l_handler = new DocumentValidationHandler();
			((JTextComponent) comp).getDocument().addDocumentListener(l_handler);
		} else if (comp instanceof JCheckBox) {
			// Check box selection
			final ItemValidationHandler l_handler = new ItemValidationHandler();
			((JCheckBox) comp).addItemListener(l_handler);
		} else if (comp instanceof AbstractButton) {
			// Any other button type
			final ActionValidationHandler l_handler = new ActionValidationHandler();
			((AbstractButton) comp).getModel().addActionListener(l_handler);
		} else if (comp instanceof JTable) {
			// Table modifications
			((JTable) comp).getModel().addTableModelListener(new TableValidationHandler());
			((JTable) comp).getSelectionModel().addListSelectionListener(new ListValidationHandler());
		} else if (comp instanceof JComboBox) {
			// Box selection
			((JComboBox) comp).addActionListener(new ActionValidationHandler());

			// If it is editable we have to register a doc listener as well
			final ComboBoxEditor l_editor = ((JComboBox) comp).getEditor();
			// Typing into an editable combo box changes the editor document without firing an
			// action until the edit is committed. The document listener covers those keystrokes.
			if (l_editor != null) {
				final Component l_txt = l_editor.getEditorComponent();
				// An editor component that is not a text component gets only the action listener
				// added above.
				if (l_txt instanceof JTextComponent) {
					((JTextComponent) l_txt).getDocument().addDocumentListener(new DocumentValidationHandler());
				}
			}
		} else if (comp instanceof JList) {
			// List selection
			final ListValidationHandler l_handler = new ListValidationHandler();
			((JList) comp).addListSelectionListener(l_handler);
		}
	}

	/**
	 * Checks whether this page works on any specific task.
	 * <p>
	 * If the the return value is <code>true</code>, then this page blocks the events in order to prevent progression through
	 * wizzard pages while the worker task is still working.
	 * <p>
	 * {@code AbstractPropertyPage} does not support any worker tasks.
	 * 
	 * @return <code>false</code>
	 * 
	 * @see IPropertyPage#isWorkerPage()
	 * 
	 */
	public boolean isWorkerPage() {
		return false;
	}

	/**
	 * Tells if the page contents are updated by a worker thread.
	 * <p>
	 * The default implementation simply returns <code>false</code>.
	 * 
	 * @return <code>true</code> if this page is working, <code>false</code> otherwise.
	 */
	public boolean isWorking() {
		return false;
	}

	public Component getTaskHelpComponent() {
		return null;
	}

	/**
	 * Assigns the default focused component for this page.
	 * <p>
	 * Does set the focus whenever the page is shown.
	 * 
	 * @param comp The component to be focused.
	 */
	protected void setDefaultFocusedComponent(final Component comp) {
		// The focus does not move now; it is applied the next time the page becomes showing.
		m_defaultFocusedComponent = comp;
	}
}
