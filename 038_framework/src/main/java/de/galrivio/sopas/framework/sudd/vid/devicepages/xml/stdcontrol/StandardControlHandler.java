/*
 * Ties the StandardETElement tag to a list of per-control handlers, one for each standard control
 * element that may appear inside it.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * control handler for stendard controls.
 * 
 * 
 */
public class StandardControlHandler extends XmlPullContextTagHandler {

	public StandardControlHandler() {
		// Passes the StandardETElement tag name to the base tag handler.
		super(VID.NODE_STANDARDETELEMENT);
	}

	/**
	 * Builds a new list on each call, so separate calls never share handler instances; fifteen
	 * handlers are added, one for each standard control element type.
	 */
	protected List<AbstractBaseStandardETEditElementHandler> setupHandlers() {
		List<AbstractBaseStandardETEditElementHandler> l_handlers = new ArrayList<AbstractBaseStandardETEditElementHandler>();
		l_handlers.add(new StaticTextHandler());
		l_handlers.add(new EditFieldHandler());
		l_handlers.add(new LargeOutputFieldHandler());
		l_handlers.add(new LEDBitViewHandler());
		l_handlers.add(new YTPlotterHandler());
		l_handlers.add(new CheckBoxHandler());
		l_handlers.add(new EnumDropDownBoxHandler());
		l_handlers.add(new MethodButtonHandler());
		l_handlers.add(new EnumRadioButtonGroupHandler());
		l_handlers.add(new ActionButtonHandler());
		l_handlers.add(new SliderHandler());
		l_handlers.add(new MultilineEditFieldHandler());
		l_handlers.add(new EthernetAddressControlHandler());
		l_handlers.add(new NumberArrayControlHandler());
		l_handlers.add(new ImageControlHandler());
		
		return l_handlers;
	}
}
