package de.galrivio.sopas.etlogic.tasks.print;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

/**
 * Leaf implementation of Pdf Page creation.
 */
public class PdfLeafWantedPosterType implements IPdfLeafType {

    private IETDevice m_device;
    private String m_name;

    /**
     * Constructor of {@link PdfLeafWantedPosterType}.
     *
     * @param device of Wanted Poster content creation
     * @param name of Wanted Poster to be shown
     */
    public PdfLeafWantedPosterType(IETDevice device, String name) {
        m_device = device;
        m_name = name;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public IETDevice getDevice() {
        return m_device;
    }

    /**
     * This leaf has no feature behind it, so callers must handle a null feature for wanted poster
     * leaves.
     */
    @Override
    public IDFXFeature<? extends IDFXFeatureParameter, ?> getFeature() {
        return null;
    }

}
