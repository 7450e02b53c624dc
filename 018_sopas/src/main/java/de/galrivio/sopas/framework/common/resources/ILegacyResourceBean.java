package de.galrivio.sopas.framework.common.resources;

/**
 * Common interface of legacy resource beans.
 */
public interface ILegacyResourceBean {

    Object getBeanInstance();
}
