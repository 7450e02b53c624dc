/*
 * Picks a tree cell icon for a value: an AppInfo gets an icon by its status, with "running",
 * "stopped" and "crashed" each mapped to their own image and any other status to the not-synced
 * one. Every other value gets the information icon. A new Image and ImageView are made on each
 * call.
 */
package de.galrivio.davinci.ui.appinfo.utils;

import de.galrivio.davinci.com.appinfo.AppInfo;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class IconProvider {
	/**
	 * This instance is used only to resolve the image resources relative to this class.
	 */
	private static IconProvider _iconProvider = new IconProvider();
	public static Node getIcon(Object info){
		Image resImg = null;
		if (info instanceof AppInfo){
			AppInfo appInfo = (AppInfo) info;
			if (appInfo.getStatus().equals("running"))
				resImg = new Image(_iconProvider.getClass().getResource("app_play_status.png").toString());
			else if (appInfo.getStatus().equals("stopped"))
				resImg = new Image(_iconProvider.getClass().getResource("app_stop_status.png").toString());
			else if (appInfo.getStatus().equals("crashed"))
				resImg = new Image(_iconProvider.getClass().getResource("app_error.png").toString());
			else
				resImg = new Image(_iconProvider.getClass().getResource("app_not_synched.png").toString());
		} else {
			resImg = new Image(_iconProvider.getClass().getResource("information.png").toString());
		}
		return new ImageView(resImg);
	}
}
