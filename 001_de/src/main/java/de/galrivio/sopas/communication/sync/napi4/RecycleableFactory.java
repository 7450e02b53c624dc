package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.IRecycleableFactory;

/**
 * Creates the recyclable objects of this package.
 */
public final class RecycleableFactory
    implements IRecycleableFactory<IRecycleable>
{
    /**
     * @return a new {@link Napi4Message} for class id 3.
     * @throws InstantiationError for any other class id.
     */
    public IRecycleable createInstance(final int klazzID) {
        // Each case must match the getClazzID value of its class. An unknown id throws an Error,
        // not an Exception.
        switch (klazzID) {
        case 3:  return new Napi4Message();
        default:                        throw new InstantiationError(
            "Invalid class specification: " + klazzID);
        }
    }
}
