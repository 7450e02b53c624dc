package de.galrivio.sopas.scl;

/** 
 * Base class for more complex builders.
 * 
 * @param <P> the type of the product.
 * @param <B> the type of the builder.
 */
public abstract class AbstractBuilder<B, P extends IBuilderProduct> {
    
    /**
     * The new instance to build.
     */
    private P m_product;
    
    /** 
     * Constructs the builder for the product.
     * 
     * @param product The product to build.
     */
    public AbstractBuilder(P product) {
        m_product = product;
    }
    
    /**
     * Gets the new instance to build.
     * 
     * @return The new instance.
     */
    protected final P getProduct() {
        return m_product;
    }
    
    /**
     * Builds the new instance.<BR>
     * This builder must not be used any longer.
     * 
     * @return The built instance.
     */
    public P build() {
        
        // The product is cleared after the first build, so any later call ends up here.
        if(m_product == null) {
            throw new IllegalStateException("Can't invoke build() method multiple times");
        }
        
        // The finally block clears the product even when verify throws, so a failed build also
        // leaves the builder unusable.
        try {
            m_product.verify();
        
            return m_product;
        }
        finally {
            m_product = null;
        }
    }
}
