/*
 * Shows the first command-line argument in a Swing error dialog; with no arguments, nothing is
 * shown.
 */
import javax.swing.JOptionPane;

public class PopupErrorWindowMain {
    
    public static void main(String [] args) {
        if (args.length > 0) {
            String theArg = args[0];
            // "<n>" in the argument stands for a line break
            theArg = theArg.replaceAll("<n>", "\n");
            // Removes one pair of surrounding quotes; the length check skips a lone quote, where
            // substring(1, 0) would throw.
            if (theArg.length() >= 2 && theArg.startsWith("\"") && theArg.endsWith("\"")) {
                theArg = theArg.substring(1, theArg.length() - 1);
            }
            JOptionPane.showMessageDialog(null, theArg, "Error", JOptionPane.ERROR_MESSAGE); 
        }
    }
}
