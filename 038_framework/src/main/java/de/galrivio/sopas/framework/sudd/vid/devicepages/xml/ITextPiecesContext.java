/*
 * Package-private callback for contexts that collect parsed text pieces one at a time.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.sudd.vid.devicepages.TextPieceInfo;

interface ITextPiecesContext {
	
	void addTextPiece(TextPieceInfo textPieceInfo);

}
