package de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.scl.Settings;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates challenge provider depending on the device support for this method.
 * <p>
 * NOTE: Logic to decide whether a device supports the GetChallenge method is to check if there exists a method
 * GetChallenge with a known signature or not.
 */
public class ChallengeProviderFactory {

    private static final Logger LOG = Logger.getLogger(ChallengeProviderFactory.class.getName());

    /**
     * Creates a new instance for the given device.
     * 
     * @param device
     *            The target device instance.
     * @return A provider instance.
     * @throws NullPointerException
     *             If the device is {@code null}.
     */
    public IChallengeProvider newChallengeProvider(final IDADevice device) {
        // No settings is treated like a non-Cola2 variant, so the fallback wrapper is applied.
        return newChallengeProvider(device, null);
    }

    /**
     * Creates a new instance for the given device.
     * 
     * @param device
     *            The target device instance.
     * @param settings
     *            SCL settings maybe {@code null}.
     * @return A provider instance.
     * @throws NullPointerException
     *             If the device is {@code null}.
     */
    public IChallengeProvider newChallengeProvider(final IDADevice device, final Settings settings) {
        Objects.requireNonNull(device, "device is null");

        // resolve factory used in the cache as well
        final ChallengeFactory l_challengeFactory = new ChallengeFactory();

        // first try: look for GetChallenge Method. We need the method instance internally to handle different format
        // versions.
        GetChallengeMethod l_getChallengeMethod = createGetChallengeMethod(device, l_challengeFactory);

        // Null means GetChallenge is absent or matches neither known signature. Only device-backed
        // providers are wrapped in a ChallengeCache; the fake provider is returned uncached.
        if (l_getChallengeMethod != null) {
            IChallengeProvider l_challengeProvider = new SCLChallengeProvider(device, l_getChallengeMethod,
                    l_challengeFactory);
            // Outside the Cola2 variant, including when settings is null, the provider is wrapped
            // together with this factory. The cast holds because the provider was just created as
            // an SCLChallengeProvider.
            if (null == settings || !settings.isCola2Variant()) {
                l_challengeProvider = new SCLFallbackOnGetChallengeMethodNotFound(
                        (SCLChallengeProvider) l_challengeProvider, this);
            }

            // cache challenges for later use
            return new ChallengeCache(device, l_challengeProvider, l_challengeFactory);
        }

        LOG.log(Level.FINE, "Device does not support GetChallenge method. Using a FakeChallengeProvider.");

        // seems that the method was not found. Return a fake challenge provider instead
        return newFakeChallengeProvider();
    }

    /**
     * Create a new instance of a challenge provider which will always deliver fake challenges.
     * 
     * @return The newly created instance.
     */
    public IChallengeProvider newFakeChallengeProvider() {
        return new FakeChallengeProvider(new ChallengeFactory());
    }

    private GetChallengeMethod createGetChallengeMethod(final IDADevice device,
            final ChallengeFactory challengeFactory) {

        final IDAMethod l_getChallengeMethod = device.getMethod("GetChallenge");
        if (l_getChallengeMethod != null) {
            // V0 is checked first, so a method matching both signatures is handled as V0.
            if (GetChallengeMethodUtilities.hasGetChallengeV0MethodSignature(l_getChallengeMethod)) {
                return new GetChallengeMethodV0(device, l_getChallengeMethod, challengeFactory);
            } else if (GetChallengeMethodUtilities.hasGetChallengeV1MethodSignature(l_getChallengeMethod)) {
                return new GetChallengeMethodV1(device, l_getChallengeMethod, challengeFactory);
            }
        }
        return null;
    }
}
