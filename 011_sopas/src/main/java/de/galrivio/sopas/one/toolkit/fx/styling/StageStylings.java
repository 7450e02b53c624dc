/*
 * Turns styling names into IStageStyling objects, building a new instance on every call; the
 * uigl-v2 name yields the same DefaultStageStyling type as the default name.
 */
package de.galrivio.sopas.one.toolkit.fx.styling;

import de.galrivio.sopas.one.toolkit.fx.internal.styling.DefaultStageStyling;
import de.galrivio.sopas.one.toolkit.fx.internal.styling.HighContrastStyling;

public class StageStylings {
	public final static String DEFAULT = "default";
	public final static String HIGH_CONTRAST = "high-contrast";
	public final static String UIGL_V2 = "uigl-v2";
	
	private StageStylings() {
		// static tool
	}

	public static IStageStyling getUiglV2Styling() {
		return new DefaultStageStyling();
	}
	
	public static IStageStyling getDefaultStyling() {
		return new DefaultStageStyling();
	}
	
	public static IStageStyling getStylingByName(String styleName) {
		switch (styleName) {
		// Any unknown name falls through to the default styling, while a null name throws
		// NullPointerException from the string switch.
		default:
		case DEFAULT:
			return getDefaultStyling();
		case HIGH_CONTRAST:
			return new HighContrastStyling(); 
		case UIGL_V2:
			return getUiglV2Styling(); 
		}
	}
}
