package de.galrivio.sopas.one.trustmanager.ui;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateChainCallback;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateHandler;
import de.galrivio.sopas.one.trustmanager.api.IUntrustedCertificateHandlerFactory;

import java.lang.reflect.InvocationTargetException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.PopupWindow;
import javafx.stage.Window;

/**
 * Callback implementation for JavaFX dialogs showing unknown certificates.
 * A parent window is used only in {@link #untrustedCertificateChain(X509Certificate[], IUntrustedCertificateHandlerFactory)}.
 * @see IUntrustedCertificateChainCallback
 * @see CertificateErrorDialog
 */
public class FXCertificateErrorHandler implements IUntrustedCertificateChainCallback
{
    private static final Logger LOG = Logger.getLogger(FXCertificateErrorHandler.class.getName());

    private final Window m_owner;

    /**
     * Default constructor for this class.
     */
    public FXCertificateErrorHandler()
    {
        this(null);
    }

    /**
     * Constructor for this class taking parent stage
     * @param owner (optional) owner window, could be null
     */
    public FXCertificateErrorHandler(final Window owner)
    {
        m_owner = owner;
    }

    /**
     * Implements {@link IUntrustedCertificateChainCallback#untrustedCertificateChain(X509Certificate[], IUntrustedCertificateHandlerFactory)}
     * by creating the dialog {@link CertificateErrorDialog}.
     */
    @Override
    public IUntrustedCertificateHandler untrustedCertificateChain(final X509Certificate[] chain, final IUntrustedCertificateHandlerFactory factory)
    {
        // A null or empty chain skips the dialog, since chain[0] is read below.
        if (chain != null && chain.length > 0) {
            // prefer the currently focused, non-popup window as owner
            final Iterator<Window> l_windows = Window.getWindows().iterator();
            // The lambda needs an effectively final holder; if no window qualifies, the
            // constructor owner is used, which may be null.
            final AtomicReference<Window> l_owner = new AtomicReference<>(m_owner);
            while( l_windows.hasNext() ) {
                final Window l_nextWindow = l_windows.next();
                // The first focused window wins; popups are skipped.
                if( l_nextWindow.isFocused() && !(l_nextWindow instanceof PopupWindow)) {
                    l_owner.set(l_nextWindow);
                    break;
                }
            }

            // If the dialog call throws InvocationTargetException, CANCEL remains and the no-op
            // handler is returned.
            DialogOption l_dlgOption = DialogOption.CANCEL;
            try
            {
                l_dlgOption = FXUtil.callLaterAndWait(() -> {
                    CertificateErrorDialog l_dlg = new CertificateErrorDialog(l_owner.get(),
                            chain[0].getSubjectX500Principal().getName());
                    return l_dlg.showModal();
                });
            }
            catch(InvocationTargetException ignore)
            {
            }

            // Trust-always is given the last chain element, while refusal below records chain[0],
            // the certificate whose subject the dialog showed.
            if(DialogOption.OK.equals(l_dlgOption))
            {
                // Yes, store always
                return factory.newTrustAlwaysHandler(chain[chain.length - 1]);
            }
            else if(DialogOption.NO.equals(l_dlgOption))
            {
                return factory.newTrustNotHandler(chain[0]);
            }
        }
        else
        {
            // Both null and zero-length chains end here and get the no-op handler.
            LOG.log(Level.WARNING, "Received an empty chain. Handle chain as untrusted.");
        }

        // use as fallback
        return factory.newNoOpHandler();
    }

}
