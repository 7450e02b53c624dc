package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.dialogs.components.EscapeDialog;
import de.galrivio.sopas.framework.frontend.interfaces.IModalDialog;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Shows a modal dialog with/without components.
 *
 */
public final class ShowModalAction extends BasicAction {

    private static final long serialVersionUID = -3239092140638027870L;

    private static final Logger LOG = Logger.getLogger(ShowModalAction.class.getName());

    private ArrayList<JButton> m_components = null;
    private JDialog m_dialog = null;
    private ActionListener m_actionAdapter = null;
    private KeyListener m_keyAdapter = null;

    /**
     * The title of the modal dialog (String).
     */
    public static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Index of the button used as the default button of the dialog (Integer).
     */
    public static final String KEY_OK = "KEY_OK";

    /**
     * Modal result set when the dialog is closed without a button (Integer).
     */
    public static final String KEY_CANCEL = "KEY_CANCEL";

    /**
     * The modal results key of the clicked button (Integer)
     */
    public static final String KEY_MODALRESULTS = "KEY_MODALRESULTS";

    /**
     * The key to the buttons set (List)
     */
    public static final String KEY_BUTTONS = "KEY_BUTTONS";

    /**
     * This key is used to set resizable state of the the dialog (Boolean).
     */
    public static final String KEY_ISRESIZABLE = "KEY_ISRESIZABLE";

    /**
     * This key is used to get the parent dialog from the IModalDialog-class (JDialog)
     */
    public static final String KEY_PARENT_DIALOG = "KEY_PARENT_DIALOG";

    /**
     * This key is used to get the parent frame for the modal dialog, the action is called from (JFrame)
     */
    public static final String KEY_OWNER_WINDOW = "KEY_OWNER_WINDOW";

    /**
     * Use pack() instead of setSize().
     */
    public static final String KEY_PACK = "KEY_PACK";

    /**
     * If no bean is given, you can use this key to get a classloader for loading the appropriate viewelement
     */
    public static final String KEY_CLASSLOADER = "KEY_CLASSLOADER";

    /**
     * Here you can insert a view-element directly using a bean.
     */
    public static final String KEY_BEAN = "KEY_BEAN";

    /**
     * Defines wether a dialog is modal or not.
     */
    public static final String KEY_ISMODAL = "KEY_ISMODAL";

    /**
     * Number of the ok-Button
     */
    public static final int OK_BTN = 0;

    /**
     * Number of the cancel-Button
     */
    public static final int CANCEL_BTN = 1;

    /**
     * Loads and instantiates the view element class named in the arguments.
     */
    private IViewElement createViewElement() {

        // is a classloader given? --> no, then use the systemclassloader
        ClassLoader l_classLoader = (ClassLoader)arguments.getValue(KEY_CLASSLOADER);

        if (l_classLoader == null) {
            // Without a given class loader, the element class is loaded through the system class
            // loader.
            l_classLoader = ClassLoader.getSystemClassLoader();
        }

        String l_viewElementName = (String)arguments.getValue("KEY_VIEWELEMENT");

        // now load the class
        try {
            Class<?> l_loadedClass = l_classLoader.loadClass(l_viewElementName);

            if (l_loadedClass == null) {
                return null;
            }

            // instantiate and initialize the loaded class
            try {
                // Needs an accessible no-argument constructor. Instantiation and access failures
                // are logged, and null is returned.
                IViewElement l_viewElement = (IViewElement)l_loadedClass.newInstance();

                l_viewElement.setArguments(FrontendResources.getArguments(null));

                return l_viewElement;
            } catch (InstantiationException e) {
                LOG.log(Level.SEVERE, "Error instantiating ViewElement \"{0}\": {1}", new Object[] {
                    l_viewElementName, e
                });
            } catch (IllegalAccessException e) {
                LOG.log(Level.SEVERE, "Error instantiating ViewElement \"{0}\": {1}", new Object[] {
                    l_viewElementName, e
                });
            }
        } catch (ClassNotFoundException e) {
            LOG.log(Level.SEVERE, "Error loading ViewElement Class \"{0}\": {1}", new Object[] {
                l_viewElementName, e
            });
        }
        // A null result makes execute show the loading error box instead of a dialog.
        return null;
    }

    /**
     * Use this method to determine the dialog.
     */
    private JDialog createDialog(final IViewElement viewElement) {

        // create new dialog

        // get parent window
        JFrame l_ownerWnd = (JFrame)arguments.getValue(KEY_OWNER_WINDOW);

        // if no parent window is given, use the parent window of the view controller
        if (l_ownerWnd == null) {
            // The view controller's parent window must be a JFrame here, otherwise the cast throws
            // ClassCastException.
            l_ownerWnd = (JFrame)AppContext.getBean("ViewControllerHost",
                ViewControllerHost.class).getViewController().getParentWindow();
        }

        JDialog l_dialog = new EscapeDialog(l_ownerWnd, true);

        // Closing through the window frame disposes the dialog without touching the stored modal
        // result.
        l_dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // get title

        String l_title = (String)arguments.getValue(KEY_TITLE);

        if (l_title != null) {
            l_dialog.setTitle(l_title);
        }

        /**
         * initialize component
         */

        // set the arguments of the dialog before initializing
        INamedValues l_viewElementArgs = (INamedValues)arguments.getValue("KEY_ARGS");
        if (l_viewElementArgs != null) {
            viewElement.setArguments(l_viewElementArgs);
        }

        INamedValues l_newArgs = new NamedValues();

        l_newArgs.setValue(KEY_PARENT_DIALOG, l_dialog);
        // The element's arguments, possibly replaced by KEY_ARGS, become the parent of a new layer
        // holding KEY_PARENT_DIALOG. The element sees both, and this must happen before
        // initialize.
        l_newArgs.setParent(viewElement.getArguments());

        viewElement.setArguments(l_newArgs);

        // now initialize
        viewElement.initialize();

        // add component to dialog

        l_dialog.getContentPane().setLayout(new BorderLayout());
        l_dialog.getContentPane().add((JComponent)viewElement, BorderLayout.CENTER);

        // create Button-Panel...
        JPanel l_buttonPanel = createButtonPanel();

        // if it has components, insert it into dialog
        if (l_buttonPanel.getComponentCount() > 0) {
            // The button panel is added only when at least one button was created.
            l_dialog.getContentPane().add(l_buttonPanel, BorderLayout.SOUTH);
        }

        // set default button
        Integer l_okValue = (Integer)arguments.getValue(KEY_OK);

        if (l_okValue != null) {
            // KEY_OK is an index into the button list built just above, so it must be below the
            // number of KEY_BUTTONS entries. Otherwise get throws IndexOutOfBoundsException.
            l_dialog.getRootPane().setDefaultButton(m_components.get(l_okValue.intValue()));
        }

        // if resizable parameter is given, it is set.
        Boolean l_isResizable = (Boolean)arguments.getValue(KEY_ISRESIZABLE);

        if (l_isResizable != null) {
            l_dialog.setResizable(l_isResizable);
        }

        // if pack is requested, use the pack-method
        Boolean l_doPack = (Boolean)arguments.getValue(KEY_PACK);

        // KEY_PACK takes precedence over the element's own dimension.
        if ((l_doPack != null) && l_doPack) {
            l_dialog.pack();
        } else if (viewElement.getDimension() != null) { // otherwise use the dimension directly
            l_dialog.setPreferredSize(viewElement.getDimension());
        }

        // The final size is the packed size, the element's dimension, or else the layout's
        // preferred size.
        l_dialog.setSize(l_dialog.getPreferredSize());

        // center dialog on window...
        SwingUtil.centerOnWindow(l_dialog, l_ownerWnd);

        return l_dialog;
    }

    /**
     * This is the main function of the ShowModalAction. The dialog is shown and blocks until
     * the dialog is closed. Then the return-value is filled with the correct value.
     * @return true if the dialog was created and shown correctly, else false
     */
    public boolean execute() {
        boolean l_success = false;

        // A fresh list per execute makes button indexes start at 0 for each dialog. createDialog
        // relies on it being set before it runs.
        m_components = new ArrayList<JButton>();

        IViewElement l_viewElement;

        // is a bean given? --> no, then get the classloader...
        l_viewElement = (IViewElement)arguments.getValue(KEY_BEAN);

        if (l_viewElement == null) {
            l_viewElement = createViewElement();
        }

        if (l_viewElement != null) {

            m_dialog = createDialog(l_viewElement);

            // set result to cancel
            Integer l_closeIndex = (Integer)arguments.getValue(KEY_CANCEL);
            if (l_closeIndex == null) {
                // With no KEY_CANCEL, closing the window reports -1, the same value indexOf gives
                // for an unknown event source.
                l_closeIndex = new Integer(-1);
            }

            // The cancel value is stored before the dialog is shown. Closing it without a button
            // leaves this value, while a button press overwrites it with that button's index.
            results.setValue(KEY_MODALRESULTS, l_closeIndex);

            // Returns only after the dialog is disposed, by a button or by closing the window.
            m_dialog.setVisible(true); // blocking...

            if (l_viewElement instanceof IModalDialog) {
                
                Integer l_buttonIndex = (Integer)results.getValue(KEY_MODALRESULTS);
                
                ((IModalDialog)l_viewElement).doModalAction(l_buttonIndex);
                
            }

            // Result lookups that miss here fall through to the view element's own results.
            results.setParent(l_viewElement.getResults());

            l_viewElement.terminate();

            l_success = true;
        } else { // error loading class
            MessageBox.showError(AppContext.getBean("ViewControllerHost",
                                     ViewControllerHost.class).getViewController().getParentWindow(),
                                 FrontendResources.getText("TOOL_TITLE_ERROR_LOADING_VIEWELEMENT"),
                                 FrontendResources.getText("TOOL_MSG_ERROR_LOADING_VIEWELEMENT"));
        }

        return l_success;
    }

    // //////////////////////////////////////////////////
    // helper methods
    // //////////////////////////////////////////////////
    private JPanel createButtonPanel() {

        // create the button-panel
        JPanel l_buttonPanel = new JPanel();

        // use a flow layout for the panel ...
        l_buttonPanel.setLayout(new FlowLayout());

        // get buttons set from the Action-Arguments
        List<?> l_buttons = (List<?>)arguments.getValue(KEY_BUTTONS);

        // if there are buttons, create button panel
        if (l_buttons != null) {
            Iterator<?> l_buttonIterator = l_buttons.iterator();

            while (l_buttonIterator.hasNext()) {

                // now get the button-text ...
                String l_buttonText = (String)l_buttonIterator.next();

                // create button
                JButton l_currentButton = new JButton(l_buttonText);

                // One listener instance is shared by all buttons; the pressed button is told apart
                // by the event source.
                if (m_actionAdapter == null) {

                    // create adapter and add buttons
                    m_actionAdapter = new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            handleEventFromButton(e);
                        }
                    };
                }

                l_currentButton.addActionListener(m_actionAdapter);

                if (m_keyAdapter == null) {
                    // add key listener for typed keys...
                    m_keyAdapter = new KeyAdapter() {
                        // Any key typed while a button has focus counts as pressing that button.
                        public void keyTyped(KeyEvent e) {
                            handleEventFromButton(e);
                        }
                    };
                }

                l_currentButton.addKeyListener(m_keyAdapter);

                // add component to list
                m_components.add(l_currentButton);
                l_buttonPanel.add(l_currentButton); // add button to button-panel
            }

            return l_buttonPanel;
        } else { // no buttons do nothing
            return l_buttonPanel;
        }
    }

    void handleEventFromButton(AWTEvent e) {

        // now it is time to inform the processor which button was pressed...
        int l_index = m_components.indexOf(e.getSource());
        results.setValue(KEY_MODALRESULTS, new Integer(l_index));

        // quit the dialog
        m_dialog.dispose();
    }

    /**
     * Here the action is executed. If the execution fails, the results are cleared.
     * @param event
     * @see de.galrivio.sopas.framework.frontend.interfaces.IToolAction#execute()
     */
    public void actionPerformed(ActionEvent event) {

        ViewControllerHost l_vch = AppContext.getBean("ViewControllerHost",
            ViewControllerHost.class);

        l_vch.guessCurrentFrame(this, event);

        try {
            l_vch.getViewController().hide();

            if (!execute()) {
                // When execute fails, the results are replaced by an empty set so no stale modal
                // result remains.
                results = new NamedValues();
            }

        } finally {
            l_vch.getViewController().expose();
        }
    }

    /**
     * The clone-method is newly implemented to copy the keymap, because here its modified in the action.
     * @see java.lang.Object#clone()
     */
    protected Object clone() throws CloneNotSupportedException {

        ShowModalAction l_newAction = (ShowModalAction)super.clone();
        // The key map is copied so changes made by one instance do not show up in its clone. The
        // map's values stay shared.
        l_newAction.keyMap = (HashMap)keyMap.clone();

        return l_newAction;
    }

    /**
     * Get the results after the execute.
     */
    public INamedValues getResults() {
        return results;
    }
}
