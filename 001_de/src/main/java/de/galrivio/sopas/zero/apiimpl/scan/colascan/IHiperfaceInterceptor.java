package de.galrivio.sopas.zero.apiimpl.scan.colascan;

/** Interceptor for checking the Hiperface data cable. */
public interface IHiperfaceInterceptor {
    /**
     * Checks if the Hiperface data cable is connected correctly.
     *
     * @return true, if the cable is connected correctly.
     */
    public boolean isCableCorrect();
}
