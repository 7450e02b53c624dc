/*
 * Draws a centred, framed progress box whose three yellow blocks move one pixel right on each call
 * and wrap round to the left edge, with the message and percentage printed in the middle. All
 * animation state lives in the index fields, so the blocks only move if drawStatusBar is called
 * repeatedly, once per repaint.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * This class draws an animated status bar with a load message and a percentage.
 */
public class DiagramStatusBar {

	/**
	 * The outer frame, the inner frame and the white field, which sits two pixels in on each side,
	 * are all derived from barWidth and barHeight.
	 */
	private int barWidth = 200;

	private int barHeight = 20;

	/**
	 * Each block is this wide and is separated from the next by difMovedBar, so the leading edges
	 * of the blocks sit 18 pixels apart.
	 */
	private int widthMovedBar = 15;

	private int difMovedBar = 3;

	private String messageSpecIsLoad;

	private int messageSpecIsLoadLength = 94;

	private int messageSpecIsLoadHeight = 12;

	private boolean messageSpeIsLoadDimensionIsInit = false;

	/**
	 * Frame counter and offset of the lead block inside the white field; it runs from 1 to 196 and
	 * then restarts at 1.
	 */
	private int barIndex = 0;

	/**
	 * barTwoIndex, barThreeIndex and barFourIndex count the frames since the first, second and
	 * third block began wrapping.
	 */
	private int barTwoIndex = 0;

	private int barThreeIndex = 0;

	private int barFourIndex = 0;

	private int barHelpIndex = 1;

	public DiagramStatusBar(String _messageSpecIsLoad) {
		messageSpecIsLoad = _messageSpecIsLoad;
	}

	public void drawStatusBar(Graphics g, int width, int height,
			int percentLoadStatus) {

		if (g == null) {
			return;
		}
		// restart the animation once the moving blocks reach the right edge
		if (barIndex > barWidth - 5) {
			barIndex = 1;
			barTwoIndex = 0;
			barThreeIndex = 0;
			barFourIndex = 0;
			barHelpIndex = 1;
		} else {
			barIndex += 1;
		}
		// The int division truncates before Math.round, so a width of 600 and a width of 601 both
		// give 200.
		int widthHelp = Math.round((width - barWidth) / 2);
		int heightHelp = Math.round((height - barHeight) / 2);
		g.setColor(Color.black);
		g.drawRect(widthHelp, heightHelp, barWidth - 1, barHeight - 1);
		g.drawRect(widthHelp + 1, heightHelp + 1, barWidth - 3, barHeight - 3);
		g.setColor(Color.white);
		g.fillRect(widthHelp + 2, heightHelp + 2, barWidth - 4, barHeight - 4);
		g.setColor(Color.yellow);

		// With the defaults the first block slides until barIndex reaches 182 (200 - 18). After
		// that its right part shrinks by one pixel per frame while a strip grows from the left
		// edge.
		if (barIndex < (barWidth - (widthMovedBar + difMovedBar))) {
			g.fillRect(widthHelp + 2 + barIndex, heightHelp + 2,
					widthMovedBar, barHeight - 4);
		} else if (barIndex >= (barWidth - (widthMovedBar + difMovedBar))) {
			g.fillRect(widthHelp + 2 + barIndex, heightHelp + 2,
					widthMovedBar - 1 - barTwoIndex, barHeight - 4);
			g.fillRect(widthHelp + 2, heightHelp + 2, 1 + barTwoIndex,
					barHeight - 4);
			barTwoIndex += 1;
		}
		// The second block starts wrapping at 164. After its 15 wrapping frames it is drawn for
		// two frames at barHelpIndex, then at a position that follows barTwoIndex.
		if (barIndex < (barWidth
				- (widthMovedBar + difMovedBar * 2 + widthMovedBar))) {
			g.fillRect(widthHelp + 2 + difMovedBar + widthMovedBar + barIndex,
					heightHelp + 2, widthMovedBar, barHeight - 4);
		} else if (barIndex >= (barWidth
				- (widthMovedBar + difMovedBar * 2 + widthMovedBar))) {

			if (barThreeIndex < widthMovedBar) {
				g.fillRect(
						widthHelp + 2 + difMovedBar + widthMovedBar + barIndex,
						heightHelp + 2, widthMovedBar - 1 - barThreeIndex,
						barHeight - 4);
				g.fillRect(widthHelp + 2, heightHelp + 2, 1 + barThreeIndex,
						barHeight - 4);
			} else if ((barThreeIndex >= widthMovedBar)
					&& (barThreeIndex < (widthMovedBar + 2))) {

				g.fillRect(widthHelp + 2 + barHelpIndex, heightHelp + 2,
						widthMovedBar, barHeight - 4);
				barHelpIndex += 1;
			} else {
				g.fillRect(widthHelp + 2 + difMovedBar + barTwoIndex,
						heightHelp + 2, widthMovedBar, barHeight - 4);
			}
			barThreeIndex += 1;
		}
		// The third block starts wrapping at 146. Its transition frames also advance barHelpIndex,
		// which drops back to 1 once it reaches difMovedBar.
		if (barIndex < (barWidth
				- (widthMovedBar + difMovedBar * 3 + widthMovedBar * 2))) {
			g.fillRect(widthHelp + 2 + difMovedBar * 2 + widthMovedBar * 2
					+ barIndex, heightHelp + 2, widthMovedBar, barHeight - 4);
		} else if (barIndex >= (barWidth
				- (widthMovedBar + difMovedBar * 3 + widthMovedBar * 2))) {

			if (barFourIndex < widthMovedBar) {
				g.fillRect(widthHelp + 2 + difMovedBar * 2 + widthMovedBar * 2
						+ barIndex, heightHelp + 2, widthMovedBar - 1
								- barFourIndex, barHeight - 4);
				g.fillRect(widthHelp + 2, heightHelp + 2, 1 + barFourIndex,
						barHeight - 4);
			} else if ((barFourIndex >= widthMovedBar)
					&& (barFourIndex < (widthMovedBar + 2))) {

				g.fillRect(widthHelp + 2 + barHelpIndex, heightHelp + 2,
						widthMovedBar, barHeight - 4);
				barHelpIndex += 1;
				if (barHelpIndex == difMovedBar) {
					barHelpIndex = 1;
				}
			} else {
				g.fillRect(widthHelp + 2 + difMovedBar + barThreeIndex,
						heightHelp + 2, widthMovedBar, barHeight - 4);
			}
			barFourIndex += 1;
		}
		g.setColor(Color.black);
		String helpMessage = messageSpecIsLoad + " " + percentLoadStatus + "% ";
		// text dimensions are measured only once, on the first draw
		if (!messageSpeIsLoadDimensionIsInit) {
			FontMetrics metrics = g.getFontMetrics();
			messageSpecIsLoadLength = metrics.stringWidth(helpMessage);
			messageSpecIsLoadHeight = metrics.getHeight();
			messageSpeIsLoadDimensionIsInit = true;
		}
		// Horizontal centring reuses the width measured for the first string drawn. With the
		// default 12-pixel text height, the baseline lands 14 pixels below the top of the box (20
		// - 2 - 4).
		g.drawString(helpMessage,
				widthHelp + Math.round((barWidth - messageSpecIsLoadLength)
						/ 2),
				heightHelp + barHeight - 2
						- Math.round((barHeight - messageSpecIsLoadHeight)
								/ 2));
	}
}
