package de.galrivio.sopas.framework.frontend.channel;

/**
 * Is thrown to indicate that a set or get is not supported by a
 * {@link IChannelEntity}.<br>
 */
public class OperationNotSupportedException extends ChannelException {
}
