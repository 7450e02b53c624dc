package de.galrivio.sopas.sopaset;

/**
 * This class acts as a register for static configuration values that can be set at build time.
 * This static configuration values are only expected to be changed on build time and are not considered
 * to be configurable by the end user. Additionally all conditionally included code via this approach has
 * to be treated as a fragment, which is mandatory for the target build but otherwise irrelevant because
 * never actually run.
 * <br>
 * a fragment can be found by searching for <code>StaticConfigInfo.</code>.
 *
 */
public final class StaticConfigInfo {

    /** Indicates whether the methods in ChannelAPI (ChannelClient) shall verify all parameters given */
    public static final boolean CHANNELAPI_VERIFY_ARGUMENTS = false;

}
