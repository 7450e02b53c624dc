package de.galrivio.sopas.et.systemproperties.validator;

import java.util.EnumSet;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Validates port numbers, configurable by accepted StandardPortRanges.
 * 
 * <p>
 * Number must be in between [0;65535]. Any malicious port numbers might be caught by using
 * {@link StandardPortRange}.
 * 
 * <p>
 * Usage example 1: Port numbers has to be in between 49152 or 65535.<br>
 * This can be achieved by the following code:
 * 
 * <pre>
 * EnumSet<StandardPortRange> acceptedPortRanges = EnumSet.of(StandardPortRange.DYNAMIC_PORTS);
 * PortValidator selfDefinedDynamicPortValidator = new PortValidator(acceptedPortRanges);
 * selfDefinedDynamicPortValidator.validate(49152); // success
 * selfDefinedDynamicPortValidator.validate(65535); // success
 * selfDefinedDynamicPortValidator.validate(1024); // fails
 * </pre>
 * 
 * Of course, you can also integrate your self-defined port number checks by implementing {@link IValidator} and
 * combining those checks accordingly.
 *
 */
public class PortValidator implements IValidator<Integer>
{
    private static final Logger LOG = Logger.getLogger(PortValidator.class.getName());

    private final EnumSet<StandardPortRange> m_acceptedPortRanges;

    /**
     * Default port range validator that accepts user and dynamic ports as specified in {@link StandardPortRange}.<br>
     * <b>It is strongly recommended to <u>not</u> accept reserved ports</b>, if you have a choice!
     */
    public PortValidator()
    {
        // @formatter:off
        this(EnumSet.of(
                StandardPortRange.USER_PORTS, 
                StandardPortRange.DYNAMIC_PORTS));
        // @formatter:on
    }

    /**
     * Validates port numbers in one or more specific {@link StandardPortRange}s.
     * 
     * @param range
     *            first range to validate
     * @param ranges
     *            additional ranges to validate
     */
    public PortValidator(final StandardPortRange range, final StandardPortRange... ranges)
    {
        // EnumSet.of collapses duplicates, and because range is required the set is never empty.
        this(EnumSet.of(range, ranges));
    }

    /**
     * Validates port numbers that in one or more {@link StandardPortRange}s which are contained in a {@link EnumSet}.
     * 
     * @param acceptedPortRanges
     *            {@link StandardPortRange}s which are allowed to be used. Cannot be empty.
     * @throws IllegalArgumentException
     *             if <code>acceptedPortRanges</code> is empty
     * @throws NullPointerException
     *             if <code>acceptedPortRanges</code> is null
     */
    public PortValidator(final EnumSet<StandardPortRange> acceptedPortRanges)
    {
        // The caller's set is stored, not copied, so later changes to it alter what this validator
        // accepts.
        m_acceptedPortRanges = Objects.requireNonNull(acceptedPortRanges, "acceptedPortRanges is null");

        // An empty set would reject every port.
        if (m_acceptedPortRanges.isEmpty())
        {
            throw new IllegalArgumentException("PortValidator must accept at least one StandardPortRange!");
        }
    }

    /**
     * Validates a port number.
     * 
     * @param value
     *            port number to validate
     */
    @Override
    public void validate(final Integer value) throws ValidationException
    {
        if (value == null)
        {
            throw new ValidationException("null is not a valid port number.");
        }

        // Runs before the range check, so 0..1023 always logs the reserved-port warning, even when
        // SYSTEM_PORTS is not accepted and the port is then rejected.
        if (!isValidPortNumber(value))
        {
            throw new ValidationException(value + " is not a valid port number. Port numbers must be in between 0 and 65535");
        }

        // The message lists ranges in declaration order, for example "USER_PORTS[1024;49151] or
        // DYNAMIC_PORTS[49152;65535]".
        if (m_acceptedPortRanges.stream().noneMatch(range -> range.contains(value)))
        {
            // @formatter:off
            throw new ValidationException(
                    value + " is not accepted by the validator. Port number must be in between " 
                          + m_acceptedPortRanges
                                .stream()
                                .map(Object::toString)
                                .collect(Collectors.joining(" or ")));
            // @formatter:on
        }
    }

    /**
     * Port number is valid if it is in between 0 and 65535. Logs a warning for reserved ports (&lt;= 1023).
     * 
     * @param portNumber
     *            port number to valid
     * @return {@code true} if the port number is valid
     */
    private static boolean isValidPortNumber(final int portNumber)
    {
        // 0..65535 is the full 16-bit port number space.
        if (portNumber < 0 || portNumber > 65535)
        {
            return false;
        }

        // This only warns and still returns true. Rejecting reserved ports is left to the accepted
        // ranges.
        if (portNumber <= 1023)
        {
            LOG.log(Level.WARNING, new StringBuilder("Port validation warning. ").append(portNumber).append(" <= 1023. You are using a reserved port range which might cause problems!").toString());
        }

        return true;
    }
}
