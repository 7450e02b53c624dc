/*
 * Gives every macro command its type. Equality needs the same concrete class and the same type, so
 * commands of different classes are never equal even when their types match.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player.commands;

/**
 * Base of all macro commands: holds the command type; equality and hash code are based on it.
 */
abstract class AbstractCmd implements IMacroCommand
{
    private final CommandType m_operationType;

    AbstractCmd(CommandType operationType)
    {
        m_operationType = operationType;
    }

    @Override
    public CommandType getOperationType()
    {
        return m_operationType;
    }

    @Override
    public int hashCode()
    {
        final int l_prime = 31;
        int l_result = 1;
        // Hashes only the type, which agrees with equals; a null type gives 31*1+0 = 31.
        l_result = l_prime * l_result + (m_operationType == null ? 0 : m_operationType.hashCode());
        return l_result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // The types are compared by identity, as enum constants are.
        return m_operationType == ((AbstractCmd) obj).m_operationType;
    }

    @Override
    public String toString()
    {
        // name() needs a non-null type; a command built with null throws NullPointerException
        // here.
        return new StringBuilder("[").append(getClass().getSimpleName()).append(" Type=").append(m_operationType.name()).append("]").toString();
    }
}
