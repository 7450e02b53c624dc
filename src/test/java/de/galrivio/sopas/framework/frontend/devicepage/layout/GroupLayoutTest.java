/*
 * Checks how GroupLayout places fixed-size boxes in rows ended by NewLine markers; all worked
 * numbers use a margin and gap of 10. The first test covers the preferred size, hidden children
 * and a block row that spans the group. The second uses square columns, where a block row takes
 * the column widths of the rows above it.
 */
package de.galrivio.sopas.framework.frontend.devicepage.layout;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Test;

public class GroupLayoutTest {

  /**
   * A bare component that only reports the preferred size given.
   */
  private static JComponent box(int width, int height) {
    JComponent l_box = new JComponent() { };
    l_box.setPreferredSize(new Dimension(width, height));
    return l_box;
  }

  @Test
  public void rowsEndAtNewLineAndHiddenElementsTakeNoPlace() {
    JPanel l_group = new JPanel(new GroupLayout("group"));
    JComponent a = box(30, 20), hidden = box(99, 99), b = box(40, 10), c = box(50, 30), block = box(10, 10);
    hidden.setVisible(false);
    l_group.add(a);
    l_group.add(hidden);
    l_group.add(b);
    l_group.add(new NewLine(GroupLayout.ALIGN_LEFT));
    l_group.add(c);
    l_group.add(new NewLine(GroupLayout.ALIGN_LEFT));
    l_group.add(block);
    l_group.add(new NewLine(GroupLayout.ALIGN_BLOCK));

    // widest row 10+30+10+40+10; rows 20, 30, 10 with gaps of 10
    assertEquals(new Dimension(100, 100), l_group.getPreferredSize());
    l_group.setSize(200, 100);
    l_group.doLayout();
    // a sits at the margin, 10,10; b follows at 10+30+10 = 50, the hidden box being skipped, and
    // takes the row height 20 though its own is 10.
    assertEquals(new Rectangle(10, 10, 30, 20), a.getBounds());
    assertEquals(new Rectangle(50, 10, 40, 20), b.getBounds());
    // The second row starts at 10+20+10 = 40.
    assertEquals(new Rectangle(10, 40, 50, 30), c.getBounds());
    // a lone element of a block row spans the group
    assertEquals(new Rectangle(10, 80, 180, 10), block.getBounds());
  }

  @Test
  public void squareColumnsLayOutABlockRowWiderThanTheOtherRows() {
    // Both numbers are 10, matching the offsets in the bounds below.
    JPanel l_group = new JPanel(new GroupLayout("group", 10, 10, GroupLayout.VAlignment.SQUARE));
    JComponent a = box(30, 20), b = box(40, 10), c = box(50, 10);
    l_group.add(a);
    l_group.add(new NewLine(GroupLayout.ALIGN_LEFT));
    l_group.add(b);
    l_group.add(c);
    l_group.add(new NewLine(GroupLayout.ALIGN_BLOCK));

    l_group.setSize(200, 100);
    l_group.doLayout();
    // the block row shares the first column; its second element, beyond all columns, keeps its own width
    assertEquals(new Rectangle(10, 40, 30, 10), b.getBounds());
    // c starts at 10+30+10 = 50 and keeps its own width 50.
    assertEquals(new Rectangle(50, 40, 50, 10), c.getBounds());
  }
}
