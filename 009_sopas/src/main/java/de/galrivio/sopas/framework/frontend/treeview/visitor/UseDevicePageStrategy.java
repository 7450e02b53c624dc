package de.galrivio.sopas.framework.frontend.treeview.visitor;

import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class providing a strategy on when and which DevicePages are to be opened. When used with 'onlyDisplayed' option,
 * only pages that have been created by TreeView will be used.
 *
 */
public abstract class UseDevicePageStrategy {

  private final static Logger LOG = Logger.getLogger(UseDevicePageStrategy.class.getName());

  private ITreeController m_controller;
  private boolean m_onlyDisplayedPages = false;

  /**
   * Constructs a new UseDevicePageStrategy instance using default option to open new pages.
   *
   * @param controller the Controller instance
   */
  public UseDevicePageStrategy(ITreeController controller) {
    m_controller = controller;
    m_onlyDisplayedPages = false;
  }

  /**
   * Constructs a new UseDevicePageStrategy instance.
   *
   * @param controller the Controller instance
   * @param onlyDisplayedPages true if only pages created by the TreeView should be used.
   */
  public UseDevicePageStrategy(ITreeController controller, boolean onlyDisplayedPages) {
    m_controller = controller;
    m_onlyDisplayedPages = onlyDisplayedPages;
  }

  /**
   * Use the IDevicePage for the given DevicePageContext
   *
   * @param pageContext the Page context
   * @return the result of usePage or null
   */
  public Object useDevicePage(IDevicePageContext pageContext) {
    // With a null default, null is returned when no page can be used.
    return useDevicePage(pageContext, null);
  }

  /**
   * Use the IDevicePage for the given DevicePageContext
   *
   * @param pageContext the Page context
   * @param defaultResult the result if no page can be used or the result of usePage
   * @return the result of usePage or if no page can be used defaultResult
   */
  public Object useDevicePage(IDevicePageContext pageContext, Object defaultResult) {
    // defaultResult is returned unchanged in three cases: the ident is null, no existing page is
    // found in onlyDisplayed mode, or creation fails.
    Object result = defaultResult;
    DevicePageIdent pageIdent = pageContext.getDevicePageIdent();
    if (pageIdent!=null) {
      // An existing page is reused and passed with open=false, because this call did not create
      // it.
      IDevicePage page = m_controller.getFindExistingDevicePageByPageIdent(pageIdent);
      if (page!=null) {
        result = usePage(pageContext, page, false);
      } else {
        // In onlyDisplayed mode no page is ever created, and the context falls through to
        // defaultResult.
        if (!m_onlyDisplayedPages) {
          page = m_controller.createAndInitDevicePage(pageContext);
          // Page could have been created or not
          if (page!=null) {
            // open=true marks a page created just for this call. Nothing here terminates it, so
            // that is left to usePage or its caller.
            result = usePage(pageContext, page, true);
          } else {
            LOG.log(Level.WARNING,"Could not create temporary DevicePage " + pageIdent);
          }
        }
      }
    } else {
      LOG.log(Level.INFO, "DevicePageIdent is null!");
    }
    return result;
  }


  /**
   * Use the page, this method shall do the real work.
   *
   * @param pc the PageConext for which there is a DevicePage
   * @param page the page itself
   * @param open true if the page was created temporarily for this call
   * @return the result or null
   */
  protected abstract Object usePage(IDevicePageContext pc, IDevicePage page, boolean open);
}
