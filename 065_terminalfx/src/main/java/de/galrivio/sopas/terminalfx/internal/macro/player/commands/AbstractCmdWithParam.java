/*
 * Base for macro commands that carry one typed value beside their CommandType. Equality, hashing
 * and the printed form extend the parent's with that value.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

class AbstractCmdWithParam<T> extends AbstractCmd
{
    private final T m_parameter;

    AbstractCmdWithParam(CommandType operationType, T parameter)
    {
        super(operationType);
        m_parameter = parameter;
    }

    public T getParameter()
    {
        return m_parameter;
    }

    @Override
    public int hashCode()
    {
        final int l_prime = 31;
        int l_result = super.hashCode();
        // Folds the parameter into the parent's hash, with 0 standing in for a null parameter.
        l_result = l_prime * l_result + (m_parameter == null ? 0 : m_parameter.hashCode());
        return l_result;
    }

    @SuppressWarnings( "rawtypes" )
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // The exact class check keeps an ASCII and a hex send command with the same text unequal.
        if (getClass() != obj.getClass())
            return false;
        final AbstractCmdWithParam<?> l_other = (AbstractCmdWithParam) obj;
        if (m_parameter == null) {
            if (l_other.m_parameter != null)
                return false;
        }
        else if (!m_parameter.equals(l_other.m_parameter))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(this.getClass().getSimpleName()).append(" Type=");
        // A CmdSleep of type SLEEP with 500 prints as [CmdSleep Type=SLEEP Parameter='500'].
        sb.append(getOperationType().name()).append(" Parameter='").append(getParameter()).append("']");

        return sb.toString();
    }


}
