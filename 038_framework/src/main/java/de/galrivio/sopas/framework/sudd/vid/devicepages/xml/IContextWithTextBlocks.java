/*
 * Contexts that collect parsed text blocks implement this, and an implementation may reject a
 * block by throwing.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.sudd.vid.devicepages.TextBlockInfo;

import org.xmlpull.v1.XmlPullParserException;

public interface IContextWithTextBlocks {
	
	void addTextBlock(TextBlockInfo textBlockInfo) throws XmlPullParserException;

}
