package de.galrivio.sopas.et.systemproperties.validator;

import java.util.Arrays;
import java.util.Objects;

/**
 * Validates port ranges.
 * 
 * This is simply a {@link PortValidator} that must validate two ports: A lower and an upper bound.<br>
 * The lower bound must be LTE the upper bound. And both have to be compliant with the port range rules.
 *
 */
public class PortRangeValidator implements IValidator<Integer[]>
{
    private final PortValidator m_portValidator;

    /**
     * Default port validator which accepts everything between <code>1024</code> and <code>65535</code><br>
     * It is <b>strongly recommended to <u>not</u> accept reserved ports</b>, if you have a choice!
     * 
     * @see PortValidator
     */
    public PortRangeValidator()
    {
        // Defaults to 1024..65535, which is user plus dynamic ports without system ports.
        this(new PortValidator(StandardPortRange.USER_PORTS, StandardPortRange.DYNAMIC_PORTS));
    }

    /**
     * Validates port ranges.
     * 
     * @param validator
     *            validates a given port
     */
    public PortRangeValidator(final PortValidator validator)
    {
        m_portValidator = Objects.requireNonNull(validator, "validator is null");
    }

    @Override
    public void validate(final Integer[] bounds) throws ValidationException
    {
        if (bounds == null)
        {
            throw new ValidationException("null is not a valid port range.");
        }
        // Null elements are rejected here, before unboxing below could throw NullPointerException.
        if (bounds.length != 2 || bounds[0] == null || bounds[1] == null)
        {
            throw new ValidationException(new StringBuilder(Arrays.toString(bounds)).append(" is not a valid port range.").toString());
        }

        final Integer l_lowerBound = bounds[0];
        final Integer l_upperBound = bounds[1];
        // Order is checked before the ports themselves, so a reversed range fails even when both
        // ports are acceptable.
        if (l_lowerBound.intValue() > l_upperBound.intValue())
        {
            throw new ValidationException(new StringBuilder(Arrays.toString(bounds)).append(" is not a valid port range. Lower bound must be LTE upper bound.").toString());
        }

        // Only the two ends are checked. If the accepted ranges are not adjacent, for example
        // SYSTEM and DYNAMIC, ports between the ends are never checked.
        m_portValidator.validate(l_lowerBound);
        m_portValidator.validate(l_upperBound);
    }
}
