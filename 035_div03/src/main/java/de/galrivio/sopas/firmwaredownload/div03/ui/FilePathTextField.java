package de.galrivio.sopas.firmwaredownload.div03.ui;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.FontMetrics;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * The file path text field displays a file path omitting path token not fitting into the text field.
 * 
 */
final class FilePathTextField extends JTextField {

    /** Token delimiter. */
    private static final String DELIM = System.getProperty("file.separator");

    /** Resource driver. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(FilePathTextField.class);

    /**
     * Constructor.
     * 
     * @param columns
     *            Number of columns.
     */
    public FilePathTextField(final int columns) {
        super(columns);

        super.setEditable(false);
    }

    @Override
    public void setText(final String t) {
        FontMetrics l_fontMetrics = getFontMetrics(getFont());
        // The first pass uses every token, so a path that already fits is shown unchanged. Each
        // further pass keeps one token fewer. The smallest count tried is 3, so some text can stay
        // wider than the field.
        int i = countTokens(t, DELIM);

        do {
            super.setText(insertEllipsis(t, i, DELIM));
        } while (--i > 2 && l_fontMetrics.stringWidth(getText()) > getPreferredSize().width);

        // The full path is always kept in the tooltip. super is called because this class's own
        // setter throws.
        super.setToolTipText(t);
    }

    @Override
    public void setToolTipText(final String text) {
        // The tooltip can be set only through setText, which keeps it equal to the full path.
        throw new UnsupportedOperationException();
    }

    /**
     * Count the number of tokens.
     * 
     * @param path
     *            The path.
     * @param delim
     *            Delimiter.
     * 
     * @return Number of tokens.
     */
    static int countTokens(final String path, final String delim) {
        return new StringTokenizer(path, delim).countTokens();
    }

    /**
     * Insert ellipsis into a path.
     * 
     * @param path
     *            The original path.
     * @param maxNumberOfTokens
     *            Maximum number of tokens allowed.
     * @param delim
     *            The delimiter.
     * @return The ellipsed path.
     */
    static String insertEllipsis(final String path, final int maxNumberOfTokens, final String delim) {
        StringTokenizer l_tokenizer = new StringTokenizer(path, delim);

        // Exit in trivial case
        if (l_tokenizer.countTokens() <= maxNumberOfTokens) {
            // A path with no more tokens than allowed is returned exactly as given, leading
            // separator included.
            return path;
        }

        // Create new string
        StringBuffer l_ret = new StringBuffer();

        // Add first element
        l_ret.append(l_tokenizer.nextToken());

        // Add ellipsis
        l_ret.append(delim);
        // The result keeps the first token, the ellipsis and the last maxNumberOfTokens-1 tokens.
        // For example, C:\a\b\c\d.smf with a maximum of 3 gives C:\<ellipsis>\c\d.smf. Empty
        // tokens are dropped, so a leading separator is lost.
        l_ret.append(RES.getString("textfield.ellipsis"));

        // Advance token iterator
        while (l_tokenizer.countTokens() > maxNumberOfTokens - 1) {
            l_tokenizer.nextToken();
        }

        // Add remaining elements
        while (l_tokenizer.hasMoreTokens()) {
            l_ret.append(delim);
            l_ret.append(l_tokenizer.nextToken());
        }

        return l_ret.toString();
    }

}
