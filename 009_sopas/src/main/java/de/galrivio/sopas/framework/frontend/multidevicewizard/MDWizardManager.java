/*
 * Builds and maintains the page list of a multi-device wizard. When device selection is allowed,
 * initialize adds a selection page followed by an empty placeholder page. pageChanged then catches
 * the move from the first to the second, creates the real pages for the chosen devices and removes
 * both. Otherwise initialize creates the real pages at once. Creating pages first checks every
 * device against the wizard's minimum user level, then wraps the devices in a DeviceProxy and
 * hands a shared context to a PageModel, which adds one page per page description and shows or
 * hides each by user level and an optional device condition; finishing, cancelling or closing
 * releases the model and the proxy.
 */
package de.galrivio.sopas.framework.frontend.multidevicewizard;

import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.IPropertyPage;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.frontend.multidevicewizard.common.DefaultMDWizardContext;
import de.galrivio.sopas.framework.frontend.multidevicewizard.common.DeviceLabelUtil;
import de.galrivio.sopas.framework.frontend.multidevicewizard.components.MDWDeviceSelectionPage;
import de.galrivio.sopas.framework.frontend.multidevicewizard.components.MDWizardPage;
import de.galrivio.sopas.framework.frontend.multidevicewizard.interfaces.IMDWizardContext;
import de.galrivio.sopas.framework.frontend.multidevicewizard.interfaces.IMDWizardHelper;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardInfo;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardPageInfo;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.CollectionUtils;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.IAccumulator;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.IPredicate;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.DeviceProxy;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.ProxyFactory;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *  Model
 *
 * MDWizardManager ----> PageModel
 *                            | has n
 *                            |     (one per wizard page)
 *                        VisibilityHelper
 *
 * MDWizardManager builds the pages of the multiple device wizard. If device selection is allowed, a device
 * selection page is shown first and the wizard pages for the selected devices are added once the user leaves it.
 * Otherwise the wizard pages are added directly for the given devices.
 *
 * The page model keeps the list of all wizard pages and the list of currently visible pages. Each page is shown
 * or hidden depending on the user level and an optional view condition.
 */
final class MDWizardManager {

   /**
    * Resource lookup for the error message shown when devices lack the required user level.
    */
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MDWizardManager.class);

   /**
    * Joins device labels into one string, putting the platform line separator only between
    * entries, so devices labelled A and B give "A", a separator, then "B", with nothing trailing.
    */
   private static final class DeviceListAccu implements IAccumulator<IDADevice, StringBuilder> {

      private static final String NEWLINE = System.getProperty("line.separator");

      @Override
      public StringBuilder accumulate(IDADevice item, StringBuilder accu) {
         if (accu.length() > 0) {
            accu.append(NEWLINE);
         }
         return accu.append(DeviceLabelUtil.getDeviceLabel(item));
      }
   }

   /**
    * Selects devices whose current user level orders strictly below the given minimum, using
    * DAUserLevel's ordering; a device exactly at the minimum is not selected.
    */
   private static final class DeviceUserLevelIsBelow implements IPredicate<IDADevice> {

      private final DAUserLevel m_minUserLevel;

      private DeviceUserLevelIsBelow(DAUserLevel minUserLevel) {
         m_minUserLevel = minUserLevel;
      }

      @Override
      public boolean evaluate(IDADevice item) {
         if (item.getUserLevel().compareTo(m_minUserLevel) < 0) {
            return true;
         }
         return false;
      }
   }

   /**
    * Empty placeholder page that follows the device selection page; navigating onto it is what
    * pageChanged recognises as leaving the selection page.
    */
   private static final class DummyPage extends AbstractPropertyPage {

      @Override
      public String getHelpItemId() {
         return null;
      }

      @Override
      protected void load() {
      }

      @Override
      protected void store() {
      }

      @Override
      protected void createControls() {
      }

      @Override
      protected void createLayout() {
      }
   }

   /**
    * Owns the wizard pages created for one set of devices: m_allPages keeps them in declared
    * order, m_visiblePages holds those currently in the wizard, and one VisibilityHelper per page
    * adds or removes it as its visibility changes.
    */
   private static class PageModel {

      private final IMDWizardContext m_wizardContext;
      /**
       * Page descriptions; initialize creates one wizard page per entry, in iteration order.
       */
      private final Collection<MDWizardPageInfo> m_wizardPages;
      private final List<IPropertyPage> m_allPages;
      private final List<IPropertyPage> m_visiblePages;
      private final Collection<VisibilityHelper> m_visibilityHelpers;
      /**
       * Set by initialize and cleared by terminate; updatePageVisibility needs it set.
       */
      private MDWizard m_wizard;

      public PageModel(IMDWizardContext wizardContext, Collection<MDWizardPageInfo> wizardPages) {
         m_wizardContext = wizardContext;
         m_wizardPages = wizardPages;
         m_allPages = new ArrayList<IPropertyPage>();
         m_visiblePages = new ArrayList<IPropertyPage>();
         m_visibilityHelpers = new ArrayList<VisibilityHelper>();
      }

      /**
       * Each page is added to the wizard and to both lists before its helper initializes, so the
       * helper's first update finds a visible page already in place and only has to remove pages
       * that start hidden; with the order reversed a visible page would be inserted in addition to
       * the addPage call.
       */
      public void initialize(MDWizard wizard) {

         m_wizard = wizard;

         for (MDWizardPageInfo i : m_wizardPages) {
            MDWizardPage l_wizardPage = new MDWizardPage(i);

            // Every page shares the same context, whose device is the proxy built over the
            // selected devices.
            l_wizardPage.initialize(m_wizardContext);

            m_wizard.addPage(l_wizardPage);
            m_allPages.add(l_wizardPage);
            m_visiblePages.add(l_wizardPage);

            VisibilityHelper l_visibilityHelper = new VisibilityHelper(l_wizardPage, i.getVisibilityConstraints());

            m_visibilityHelpers.add(l_visibilityHelper);

            // Visibility is judged against the context device, not against any single selected
            // device.
            l_visibilityHelper.initialize(m_wizardContext.getDevice());
         }
      }

      /**
       * Condition listeners are unregistered before the pages are terminated, so condition changes
       * after this point no longer reach updatePageVisibility.
       */
      public void terminate() {
         for (VisibilityHelper h : m_visibilityHelpers) {
            h.terminate();
         }

         // The cast holds because initialize puts only MDWizardPage instances into m_allPages.
         for (IPropertyPage l_page : m_allPages) {
            ((MDWizardPage) l_page).terminate();
         }

         m_wizard = null;
      }

      /**
       * Keeps the visible list and the wizard in step, doing nothing when the page is already in
       * the requested state, so repeated notifications with the same state change nothing.
       */
      protected void updatePageVisibility(IPropertyPage page, boolean visible) {
         if (visible) {
            if (!m_visiblePages.contains(page)) {
               m_visiblePages.add(page);

               // The page is already in m_visiblePages here, but the index calculation stops when
               // it reaches the page itself, so the page is not counted.
               int l_pos = calculateVisiblePageIndex(page);

               m_wizard.insertPage(l_pos, page);
            }
         } else if (m_visiblePages.contains(page)) {
            m_visiblePages.remove(page);

            m_wizard.removePage(page);
         }
      }

      /**
       * Counts the visible pages that precede the page in declaration order, giving its position
       * among the visible pages. Example: with pages A, B, C and only A and C visible, showing B
       * counts A and returns 1, placing B between A and C. Returns -1 if the page is not one of
       * this model's pages.
       */
      private int calculateVisiblePageIndex(IPropertyPage page) {
         int l_index = 0;
         for (IPropertyPage p : m_allPages) {
            if (p == page) {
               return l_index;
            }

            if (m_visiblePages.contains(p)) {
               l_index++;
            }
         }
         return -1;
      }

      /**
       * Tracks one page's visibility: the user-level test is made once in initialize, the optional
       * view condition is followed through stateChanged, and the page is visible only when both
       * allow it.
       */
      private class VisibilityHelper extends DAConditionListener {

         private final IPropertyPage m_page;
         private final VisibilityConstraints m_visibilityConstraints;
         private IDADevice m_device;
         /**
          * Computed once from the device's user level during initialize; later user level changes
          * do not update it.
          */
         private boolean m_visibleByUserLevel;
         /**
          * Null when no view condition is configured, and again after terminate.
          */
         private IDACondition m_condition;

         public VisibilityHelper(IPropertyPage page, VisibilityConstraints visibilityConstraints) {
            m_page = page;
            // Missing constraints are replaced by a default VisibilityConstraints, so initialize
            // always has constraints to read.
            m_visibilityConstraints = visibilityConstraints != null ? visibilityConstraints : new VisibilityConstraints();
         }

         public void initialize(IDADevice device) {
            m_device = device;

            DAUserLevel l_userLevel = m_device.getUserLevel();
            DAUserLevel l_minUserLevel = DAUserLevel.fromInteger(m_visibilityConstraints.getMinUserLevel().intValue());
            DAUserLevel l_maxUserLevel = DAUserLevel.fromInteger(m_visibilityConstraints.getMaxUserLevel().intValue());

            // Inclusive at both ends: with minimum 2, maximum 4 and a device at level 4 the page
            // passes the user-level test; at level 5 it is hidden whatever the condition says.
            m_visibleByUserLevel = l_userLevel.compareTo(l_minUserLevel) >= 0 && l_userLevel.compareTo(l_maxUserLevel) <= 0;

            String l_viewConditionName = m_visibilityConstraints.getViewConditionName();
            // A null or empty condition name makes the page depend on the user level alone.
            if (l_viewConditionName != null && !l_viewConditionName.isEmpty()) {
               m_condition = m_device.getCondition(l_viewConditionName);
               // The listener is registered before the first update reads the state, so later
               // changes arrive through stateChanged.
               m_condition.addConditionListener(this);
               updatePageVisibility(m_page, m_visibleByUserLevel && m_condition.getState());
            } else {
               updatePageVisibility(m_page, m_visibleByUserLevel);
            }
         }

         /**
          * A second call finds no condition and does nothing.
          */
         public void terminate() {
            if (m_condition != null) {
               m_condition.removeConditionListener(this);
               m_condition = null;
            }
         }

         /**
          * Combines the new condition state with the stored user-level result, so a condition
          * turning true does not show a page whose user level is out of range.
          */
         @Override
         public void stateChanged(IDACondition source, boolean state) {
            updatePageVisibility(m_page, m_visibleByUserLevel && state);
         }
      }
   }

   private final MDWizard m_wizard;
   private final IMDWizardContext m_outerContext;
   private final IMDWizardHelper m_helper;
   /**
    * Null unless initialize ran with device selection allowed; pageChanged compares against it.
    */
   private MDWDeviceSelectionPage m_deviceSelectionPage = null;
   private MDWizardInfo m_wizardInfo;
   /**
    * This and m_deviceProxy stay null until pages are created, again after terminate, and also
    * when the user-level check cancels the wizard.
    */
   private PageModel m_pageModel;
   private DeviceProxy m_deviceProxy;

   public MDWizardManager(MDWizard wizard, IMDWizardContext context, IMDWizardHelper wizardHelper) {
      m_wizard = wizard;
      m_outerContext = context;
      m_helper = wizardHelper;
   }

   public void initialize(MDWizardInfo wizardInfo, Collection<IDADevice> devices, boolean allowDeviceSelection) {
      // Kept for pageChanged, which creates the pages only after the user has chosen devices.
      m_wizardInfo = wizardInfo;

      if (allowDeviceSelection) {
         m_deviceSelectionPage = new MDWDeviceSelectionPage(m_outerContext.getDevice(), devices);
         m_wizard.addPage(m_deviceSelectionPage);
         // The placeholder gives the selection page a following page, so moving on from it
         // produces the pageChanged call that creates the real pages.
         m_wizard.addPage(new DummyPage());
      } else {
         addWizardPages(m_wizardInfo, devices);
      }
   }

   /**
    * Both resources are nulled after release, so any repeated call does nothing more.
    */
   private void terminate() {
      if (m_pageModel != null) {
         m_pageModel.terminate();
         m_pageModel = null;
      }
      if (m_deviceProxy != null) {
         m_deviceProxy.terminate();
         m_deviceProxy = null;
      }
   }

   /**
    * The helper is informed before pages and proxy are released.
    */
   public void wizardFinished() {
      m_helper.finishWizard();
      terminate();
   }

   public void wizardCancelled() {
      m_helper.cancelWizard();
      terminate();
   }

   /**
    * Releases resources without telling the helper that the wizard finished or was cancelled.
    */
   public void wizardClosing() {
      terminate();
   }

   private void addWizardPages(MDWizardInfo wizardInfo, Collection<IDADevice> devices) {

      // The helper is told the wizard started even when the check below then cancels it.
      m_helper.startWizard(devices);

      DAUserLevel l_minUserLevel = DAUserLevel.fromInteger(wizardInfo.getMinUserLevel().intValue());
      // Devices whose user level is below the wizard minimum; if there are any, no pages are
      // created.
      Collection<IDADevice> l_notUnlockedDevices = CollectionUtils.filter(devices,
                                                                          new DeviceUserLevelIsBelow(l_minUserLevel));
      if (!l_notUnlockedDevices.isEmpty()) {
         String l_deviceList = CollectionUtils
              .accumulate(l_notUnlockedDevices, new DeviceListAccu(), new StringBuilder()).toString();
         // The message lists those devices, one per line, together with the required minimum
         // level.
         String l_msg = RES.getMessage("mdwmanager.err.not_all_devices_unlocked_2", new Object[] { l_deviceList,
              m_wizardInfo.getMinUserLevel().toString() });
         MessageBox.showError(m_outerContext.getContainer(), l_msg);
         m_wizard.doCancel();
         // Returning here leaves m_deviceProxy and m_pageModel null, so terminate has nothing to
         // release.
         return;
      }

      ProxyFactory l_proxyFactory = new ProxyFactory(devices);
      // The proxy stands in for the outer context's device, backed by a factory over the selected
      // devices, and is initialized before any page is built on it.
      m_deviceProxy = new DeviceProxy(m_outerContext.getDevice(), l_proxyFactory);
      m_deviceProxy.initialize();

      // Pages see the proxy as their device, together with the outer device object, container and
      // the selected devices.
      IMDWizardContext l_wizardContext = new DefaultMDWizardContext(m_deviceProxy, m_outerContext.getDeviceObject(),
                                                                    m_outerContext.getContainer(), devices);

      m_pageModel = new PageModel(l_wizardContext, wizardInfo.getWizardPages());
      m_pageModel.initialize(m_wizard);
   }

   public void pageChanged(IPropertyPage oldPage, IPropertyPage newPage) {
      // Matches only the step from the selection page onto the placeholder; without device
      // selection no DummyPage is ever added, so this never matches.
      if (oldPage == m_deviceSelectionPage && (newPage instanceof DummyPage)) {
         addWizardPages(m_wizardInfo, m_deviceSelectionPage.getSelectedDevices());

         // Both pages are removed after the real pages have been added, leaving only the pages for
         // the selected devices.
         m_wizard.removePage(m_deviceSelectionPage);
         m_wizard.removePage(newPage);
      }
   }

}
