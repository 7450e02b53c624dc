package de.galrivio.sopas.dialogs;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Contains the title display of the sheet. It consists of a BoxLayout with
 * two labels (for title and subtitle) and a separator line.
 */
class TitlePane extends JPanel {

  private final JLabel m_title = new JLabel(); // title of the page
  private final JLabel m_subTitle = new JLabel(); // subtitle of the page

  /**
   * Add a new title pane and configure its layout.
   */
  TitlePane() {
    setName("titlePane");
    m_title.setName("title");
    m_subTitle.setName("subTitle");
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    final Font l_font = m_title.getFont();
    // The title is bold and 2 points larger than the default label font, e.g. 12 becomes 14.
    m_title.setFont(l_font.deriveFont(Font.BOLD, l_font.getSize() + 2));
    m_title.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
    // A left inset of 10, against the title's 5, indents the subtitle under the title.
    m_subTitle.setBorder(BorderFactory.createEmptyBorder(2, 10, 4, 5));
    add(m_title);
    add(m_subTitle);
    add(new JSeparator(SwingConstants.HORIZONTAL));
  }

  void setTitle(String title) {
    m_title.setText(title);
  }

  void setSubTitle(String subTitle) {
    m_subTitle.setText(subTitle);
  }
}
