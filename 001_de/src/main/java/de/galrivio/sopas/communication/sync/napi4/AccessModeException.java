package de.galrivio.sopas.communication.sync.napi4;

/**
 * Marker exception for access mode problems.
 */
public final class AccessModeException extends Napi4Exception {

}
