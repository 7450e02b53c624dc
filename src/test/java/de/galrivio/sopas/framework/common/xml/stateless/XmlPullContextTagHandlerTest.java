/*
 * Builds two tag handlers that each return the other from setupHandlers and checks that initialize
 * followed by terminate returns at all; with no assertion, endless recursion would show as a
 * StackOverflowError or a hang.
 */
package de.galrivio.sopas.framework.common.xml.stateless;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Handler trees in which two handlers list each other.
 */
public class XmlPullContextTagHandlerTest {

	@Test
	public void terminateEndsForHandlersListingEachOther() {
		final List<IXmlPullContextEventHandler> l_outerHandlers = new ArrayList<IXmlPullContextEventHandler>();
		final XmlPullContextTagHandler l_outer = new XmlPullContextTagHandler("Node") {
			@Override
			protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
				return l_outerHandlers;
			}
		};
		// The inner handler refers back to l_outer, so it can only be added once l_outer exists.
		l_outerHandlers.add(new XmlPullContextTagHandler("Node") {
			@Override
			protected List<? extends IXmlPullContextEventHandler> setupHandlers() {
				return Collections.singletonList(l_outer);
			}
		});
		l_outer.initialize();
		l_outer.terminate();
	}
}
