package de.galrivio.sopas.tools.exceptions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/** Utilities class to display a pretty error message. */
public final class ErrorDisplayUtils {

    /** the title to display */
    public static final String PROP_TITLE = "Title";
    /** the sub title */
    public static final String PROP_SUBTITLE = "SubTitle";
    /** do not show the details button if false */
    public static final String PROP_SHOWDETAILS = "ShowDetails";

    /** here are the properties listed
     * you can use it like that:<pre>
     *
     * <code>
     * ErrorDisplayUtils.TEXT_PROPERTIES.put(ErrorDisplayUtils.PROP_TITLE, "An unrecoverable exception occured");
     * </code>
     * </pre>
     *
     * */
    public static final Properties TEXT_PROPERTIES = new Properties();

    static {
        TEXT_PROPERTIES.put(PROP_TITLE, "An unhandled exception occured");
        TEXT_PROPERTIES.put(PROP_SUBTITLE, "The application cannot fulfill your request.");
        // ShowDetails is stored as a Boolean, not a String. getProperty returns null for it, so
        // readers use get() and cast.
        TEXT_PROPERTIES.put(PROP_SHOWDETAILS, true);
    }

    /** the error dialog */
    private static final ErrorDialog MS_ERROR_DIALOG = new ErrorDialog(null);

    /** private constructor */
    private ErrorDisplayUtils() {
    }

    /** show an error dialog and fill the relevant informations
     * (without parent)
     * @param t the throwable
     * @see #TEXT_PROPERTIES
     * */
    public static void showErrorDialog(Throwable t) {
        // The static dialog is shared and reused. Each call overwrites the text of the previous
        // error and blocks until OK.
        MS_ERROR_DIALOG.setStackTrace(getStackTraceAsString(t, true));

        MS_ERROR_DIALOG.setErrorText(getDefaultMessage(t));
        MS_ERROR_DIALOG.setVisible(true);
    }

    /** show an error dialog and fill the relevant informations
     * @param owner the component who owns the dialog
     * @param t the throwable
     * @see #TEXT_PROPERTIES
     * */
    public static void showErrorDialog(Window owner, Throwable t){
        // Each call builds a fresh dialog, and this dialog is disposed when OK is pressed.
        final ErrorDialog l_dlg = new ErrorDialog(owner);

        // This drops the hide-only OK listener added by ErrorDialog, so the replacement below also
        // disposes.
        for (int i = 0; i < l_dlg.m_okButton.getActionListeners().length; i++) {
            l_dlg.m_okButton.removeActionListener(l_dlg.m_okButton.getActionListeners()[i]);
        }

        l_dlg.m_okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                l_dlg.setVisible(false);
                l_dlg.dispose();

            }
        });

        l_dlg.setStackTrace(getStackTraceAsString(t, true));
        l_dlg.setErrorText(getDefaultMessage(t));
        l_dlg.setVisible(true);
    }

    /** returns the default message
     * @param t the throwable
     * @return a nice html display
     * */
    private static String getDefaultMessage(Throwable t){
        StringBuffer l_message = new StringBuffer();

        l_message.append("<html><style> body {font-family:Verdana;font-size:12pt;padding : 10px;}</style><h2>");

        l_message.append(TEXT_PROPERTIES.getProperty(PROP_TITLE) + "</h2>");

        l_message.append("<p>" + TEXT_PROPERTIES.getProperty(PROP_SUBTITLE) + "<br>");

        // A null message shows as "null". The message goes into the HTML as it is, so any markup
        // characters in it are rendered.
        l_message.append("Original message : <b>" + t.getMessage() + "</b></p>");

        // The hint is shown only when the details button was added, since both use the same flag.
        if(((Boolean)TEXT_PROPERTIES.get(PROP_SHOWDETAILS)).booleanValue()){
            l_message.append("<p>Click on &quot;Show details&quot; to view the full stacktrace.</p>");
        }

        l_message.append("</html>");

        return l_message.toString();
    }

    /** extract the stacktrace as a string and add some style to it
     * @param t the throwable
     * @param highlight the style or not
     * */
    public static String getStackTraceAsString(Throwable t, boolean highlight) {
        StringWriter l_sw = new StringWriter();

        final PrintWriter l_pw = new PrintWriter(l_sw, true);
        t.printStackTrace(l_pw);

        l_pw.flush();
        l_sw.flush();

        if (!highlight) {
            return l_sw.toString();
        } else {
            String l_trace = l_sw.toString();

            String[] l_types = {"Exception:", "Error:"};

            // The first "Exception:" wins; "Error:" is tried only when it is absent. For
            // "java.lang.IllegalStateException: boom" the bold part ends just after the colon.
            int l_pos = l_trace.indexOf(l_types[0]);
            int l_offset = l_types[0].length();

            if (l_pos < 0) {
                l_pos = l_trace.indexOf(l_types[1]);
                l_offset = l_types[1].length();

            }

            // When neither marker is found, the trace comes back unstyled.
            if (l_pos < 0) {
                l_offset = 0;
                return l_trace;
            } else {
                StringBuffer l_sb = new StringBuffer(l_trace);

                // The closing tag goes in first, because inserting "<b>" at 0 would shift l_pos by
                // 3 and misplace it.
                l_sb.insert(l_pos + l_offset, "</b>");
                l_sb.insert(0, "<b>");
                return l_sb.toString();
            }

        }

    }

    /** install this error dialog as default error dialog */
    public static void installDefaultErrorDialog() {
        installDefaultErrorDialog(null);
    }

    /** install this error dialog as default error dialog
     * @param owner the component who needs to be the parent.*/
    public static void installDefaultErrorDialog(final Window owner) {
        // This replaces the JVM-wide default handler. The dialog is then opened on whichever
        // thread threw, not necessarily the event thread.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, final Throwable e) {
                showErrorDialog(owner, e);
            }
        });
    }

}
