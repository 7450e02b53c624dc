package de.galrivio.sopas.scl;

/**
 * This strategy (observer) will 
 * <ul>
 * <li>{@link Instruction#STOP} on data access failures</li>
 * <li>SOPAS communication layer {@link ErrorType}s will be passed through</li>
 * </ul>
 */
final class FailImmediatelyObserver extends ConnectionObserver {

}
