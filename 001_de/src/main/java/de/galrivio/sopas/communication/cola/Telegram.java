/*
 * Base type for all exchanged telegrams, offering a type test and a matching conversion for each
 * concrete kind. Every test here returns false and every conversion throws IllegalStateException.
 * A subclass therefore overrides only the pair for its own kind, and callers are expected to test
 * the kind before converting.
 */
package de.galrivio.sopas.communication.cola;

/**
 * <p>
 * The <code>Telegram</code> class is a container for data that is exchanged
 * between the communication partners of the Sopas communication. It serves as
 * the root point for all derived classes and especially the CoLa and CoLa2
 * telegrams.
 * </p>
 */
public abstract class Telegram {

    /**
     * <p>
     * Test if the actual <a href="Telegram.html">Telegram</a> instance is a
     * <a href="CoLaTelegram.html">CoLaTelegram</a> or not.
     * </p>
     * 
     * @return flag whether the instance is a cola telegram or not
     */
    public boolean isCola() {
        // Defaults to false so only the matching subclass needs to override it; the other tests
        // follow the same rule.
        return false;
    }

    /**
     * <p>
     * Test if the given <a href="Telegram.html">Telegram</a> instance is a
     * <a href="CoLa2Telegram.html">ColA2 command telegram</a> or not.
     * </p>
     * 
     * @return flag whether the instance is a cola2 command telegram or not
     */
    public boolean isCola2() {
        return false;
    }

    /**
     * <p>
     * Test if the given <a href="Telegram.html">Telegram</a> instance is a
     * <a href="SerialLinkTelegram.html">SerialLinkTelegram</a> or not.
     * </p>
     * 
     * @return flag whether the instance is a serial link telegram or not
     */
    public boolean isSerialLink() {
        return false;
    }

    /**
     * <p>
     * Test if the given <a href="Telegram.html">Telegram</a> instance is a
     * <a href="IOLinkTelegram.html">IOLinkTelegram</a> or not.
     * </p>
     */
    public boolean isIOLink() {
        return false;
    }

    /**
     * 
     * @return the <a href="CoLaTelegram.html">CoLaTelegram</a> encapsulated by
     *         this instance
     * @throws IllegalStateException
     *             if the encapsulating instance is not a cola telegram
     */
    public CoLaTelegram toCola() {
        // Throwing instead of returning null makes a conversion to the wrong kind fail at once;
        // the other conversions behave the same way.
        throw new java.lang.IllegalStateException();
    }

    /**
     * <p>
     * Return the <a href="CoLa2Telegram.html">CoLa2Telegram</a> encapsulated by
     * this instance
     * </p>
     * 
     * @return the cola2 command telegram encapsulated by this object.
     * @throws IllegalStateException
     *             if the encapsulating instance is not a cola2 telegram
     */
    public CoLa2Telegram toCola2() {
        throw new java.lang.IllegalStateException();
    }

    /**
     * <p>
     * Convert the encapsulating telegram to a
     * <a href="SerialLinkTelegram.html">SerialLinkTelegram</a>
     * </p>
     * 
     * @return the telegram of type <a href="SerialLinkTelegram.html">
     *         SerialLinkTelegram</a> which is encapsulated by the actual telegram.
     */
    public SerialLinkTelegram toSerialLink() {
        throw new java.lang.IllegalStateException();
    }

    /**
     * <p>
     * Convert the actual object to a <a href="IOLinkTelegram.html">IOLinkTelegram</a>
     * </p>
     * 
     * @return the implementing <a href="IOLinkTelegram.html">IOLinkTelegram</a>
     * 
     */
    public IOLinkTelegram toIOLink() {
        throw new java.lang.IllegalStateException();
    }

}
