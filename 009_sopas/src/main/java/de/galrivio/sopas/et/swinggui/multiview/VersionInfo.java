package de.galrivio.sopas.et.swinggui.multiview;

/**
 * Provides access to the application version info.
 */
public final class VersionInfo extends de.galrivio.sopas.framework.VersionInfo {
}
