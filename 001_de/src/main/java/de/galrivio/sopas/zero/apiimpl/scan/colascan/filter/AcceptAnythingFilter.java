/*
 * Accepts every discovered sensor without checking anything. It serves as a neutral filter where
 * no restriction should apply.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan.filter;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

/**
 * A {@link ISensorFilter} that accepts everything.
 */
public final class AcceptAnythingFilter implements ISensorFilter {

    @Override
    public boolean accept(final IDiscoveryResult sensor) {
        return true;
    }

}
