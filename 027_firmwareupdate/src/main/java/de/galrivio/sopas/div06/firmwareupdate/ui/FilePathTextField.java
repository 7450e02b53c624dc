package de.galrivio.sopas.div06.firmwareupdate.ui;

import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.FontMetrics;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * A {@link JTextField} which is especially suited for displaying paths to
 * files. Very long paths are matched to the preferredSize using ellipsis
 * inside.<br>
 * The full path is shown as tool tip.
 */
final class FilePathTextField extends JTextField
{
  /**
   * The tokenizer delimiters used as is.
   */
  private static final String DELIM = System.getProperty("file.separator");

  /**
   * Standard resource driver. Resources shall always be
   * loaded the same way so that they are cached.<br>
   * <em>DO NOT store any message in a static variable!!!</em><br>
   * Call the needed methods on the resource driver directly.
   */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(FilePathTextField.class);

  /**
   * Constructs a new instance. Sets editable to <code>false</code> for good.
   *
   * @param columns
   *          The amount of columns.
   */
  public FilePathTextField(final int columns)
  {
    super(columns);
    // can only be false
    super.setEditable(false);
  }

  /**
   * Sets the text once, then approaches the target width using repeated calls
   * to {@link #insertEllipsis(String, int, String)} with fewer tokens until
   * only two tokens are left or the stringWidth fits the preferredSize's width
   * of the text field.
   *
   * @see JTextField#setText(String)
   */
  @Override
  public void setText(final String path)
  {
    FontMetrics l_fontMetrics = getFontMetrics(getFont());
    // The first pass uses all tokens, so the path is set unchanged. Each later pass keeps one
    // token fewer. The loop stops after trying 3, so the shortest form is the first token, the
    // ellipsis and the last two tokens. A null path throws from StringTokenizer.
    int tokenCount = countTokens(path, DELIM);
    do
    {
      final String proposal = insertEllipsis(path, tokenCount, DELIM);
      super.setText(proposal);
    }
    while (--tokenCount > 2 && l_fontMetrics.stringWidth(getText()) > getPreferredSize().width);

    // super is required because this class's own setToolTipText always throws.
    super.setToolTipText(path);
  }

  /**
   * The tool tip is always the full path and cannot be set from outside.
   *
   * @see JTextField#setToolTipText(String)
   */
  @Override
  public void setToolTipText(final String text)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Static exported helper method. Package local.<br>
   * Counts the tokens in a path.
   *
   * @param path
   *          The path.
   * @param delim
   *          The delimeters.
   * @return The count of tokens <em>derived</em> using the given delimeter and
   *         the accopanying {@link StringTokenizer}.
   * @see StringTokenizer#countTokens()
   */
  static int countTokens(final String path, final String delim)
  {
    // Each character of delim is a separator, and empty tokens are skipped, so "/a//b" with "/"
    // counts 2.
    StringTokenizer l_tokenizer = new StringTokenizer(path, delim);
    return l_tokenizer.countTokens();
  }

  /**
   * Static exported helper method. Package local.<br>
   * Replaces some of the tokens with an ellipsis string which itself is a token
   * in the result.<br>
   * The result should not be longer than
   * <code>maxNumberOfTokens + 1</code> (+1 for the ellipsis).
   *
   * @param path
   *          The actual path.
   * @param maxNumberOfTokens
   *          The maximum number of tokens shown in the result. If it would be
   *          shorter or equaly short, no token is replaced or added and the
   *          result will be the given path without any change.
   * @param delim
   *          The token delimeters being used.
   * @return A string which might replace some of the tokens with an ellipsis
   *         token, to make the <code>path</code> shorter.
   */
  static String insertEllipsis(final String path, final int maxNumberOfTokens,
      final String delim)
  {
    // For example, "C:\a\b\c\d" with "\" and 3 gives "C:\" + ellipsis + "\c\d".
    StringTokenizer l_tokenizer = new StringTokenizer(path, delim);
    if (l_tokenizer.countTokens() <= maxNumberOfTokens)
    {
      return path;
    }

    // A leading separator is lost: "/a/b/c/d" with 2 gives "a/" + ellipsis + "/d".
    StringBuffer l_ret = new StringBuffer();
    l_ret.append(l_tokenizer.nextToken());
    l_ret.append(delim);
    l_ret.append(RES.getString("FilePathTextField.ellipsis"));

    // Middle tokens are skipped until maxNumberOfTokens - 1 remain. The result holds first token +
    // ellipsis + the rest, which is maxNumberOfTokens + 1 tokens.
    while (l_tokenizer.countTokens() > maxNumberOfTokens - 1)
    {
      l_tokenizer.nextToken();
    }

    while (l_tokenizer.hasMoreTokens())
    {
      l_ret.append(delim);
      l_ret.append(l_tokenizer.nextToken());
    }

    return l_ret.toString();
  }
}
