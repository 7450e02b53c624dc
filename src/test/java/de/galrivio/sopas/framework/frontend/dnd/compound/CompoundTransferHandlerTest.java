/*
 * Checks that CompoundTransferHandler passes the end of a move export on to the transfer support
 * it wraps. The only support allows MOVE, exports a string, and stores whatever action its
 * exportDone receives.
 */
package de.galrivio.sopas.framework.frontend.dnd.compound;

import static org.junit.Assert.assertEquals;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import org.junit.Test;

public class CompoundTransferHandlerTest
{
	@Test
	public void finishedMoveReachesTheSupport()
	{
		// One-element array so the anonymous class can write to it; -1 marks that exportDone was
		// never reached.
		final int[] l_doneAction = { -1 };
		ITransferSupport l_support = new TransferSupportAdapter()
		{
			@Override
			public int getSourceActions(JComponent c)
			{
				return MOVE;
			}

			@Override
			public Transferable createTransferable(JComponent c)
			{
				return new StringSelection("page");
			}

			@Override
			public void exportDone(JComponent c, Transferable t, int act)
			{
				l_doneAction[0] = act;
			}
		};
		CompoundTransferHandler l_handler = new CompoundTransferHandler(Collections.singletonList(l_support));

		// Swing's exportToClipboard calls exportDone after the transfer, with the requested action
		// on success and NONE on failure, so only a forwarded successful move leaves MOVE here.
		l_handler.exportToClipboard(new JPanel(), new Clipboard("test"), TransferHandler.MOVE);

		assertEquals(TransferHandler.MOVE, l_doneAction[0]);
	}
}
