/*
 * Shows a one-page wizard that saves the model's selected targets permanently and tracks each one
 * in a progress list. The page builds one progress step per selected target. doWork then runs each
 * target's task in the same order, records SUCCESS or FAIL on the target and marks the step.
 * getSuccess reads those recorded results back. The page also keeps the user's auto-close choice
 * in dialog preferences.
 */
package de.galrivio.sopas.framework.frontend.actions.savepermanent;

import de.galrivio.sopas.dialogs.AbstractWorkerPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class SavePermanentWizard extends DefaultPropertySheet {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SavePermanentWizard.class);

    /**
     * The inner page reads its selected targets from this model, both to label the steps and to
     * run the work.
     */
    private final ISavePermanentModel m_model;

    public SavePermanentWizard(ISavePermanentModel model) {
        super(2, null);
        m_model = model;
        // The sheet holds only this worker page.
        addPage(new WorkerPage());
    }

    private class WorkerPage extends AbstractWorkerPage {

        /**
         * Preference key under which the auto-continue checkbox state persists between wizard
         * runs.
         */
        private static final String PREFS_KEY_AUTOCLOSE = "SavePermanentAutoClose";
        private JScrollPane m_scroll;

        public WorkerPage() {
            super(RES.getString("pages.worker.title"),
                    RES.getString("pages.worker.subtitle"),
                    true);
        }

        @Override
        public void load(int reason) {
            super.load(reason);
            // The steps are set up only when the load reason is 1; other load reasons leave the
            // existing steps unchanged.
            if (reason == 1) {
                getProgress().setupSteps(createSteps());
            }
        }

        protected String[] createSteps() {
            List<SavePermanentModel.Target> l_selectedTargets = m_model.getSelectedTargets();
            // Step i is labelled with target i's device name, in the order getSelectedTargets
            // returns, which is also the order doWork walks, so each success or error call matches
            // its step.
            String[] l_steps = new String[l_selectedTargets.size()];
            for (int i = 0; i < l_steps.length; i++) {
                l_steps[i] = DeviceUtils.getNameAndLabel(l_selectedTargets.get(i).getDevice());
            }
            return l_steps;
        }

        @Override
        protected void createControls() {
            super.createControls();

            JPanel l_pnl = new JPanel(new BorderLayout());
            l_pnl.setBackground(UIManager.getColor("window"));
            l_pnl.setBorder(new EmptyBorder(10, 10, 10, 10));
            l_pnl.add(getProgress(), BorderLayout.CENTER);

            // Transparent so the window-coloured panel behind it shows through.
            getProgress().setOpaque(false);

            m_scroll = new JScrollPane(l_pnl);
        }

        @Override
        protected void createLayout() {
            setLayout(new BorderLayout());
            setBorder(new EmptyBorder(10, 20, 10, 10));

            add(m_scroll, BorderLayout.CENTER);
        }

        @Override
        protected boolean loadAutoContinueState() {
            // Defaults to false, so the page does not auto-continue until the user has stored a
            // choice.
            return DialogSupport.getPreferences().getBoolean(PREFS_KEY_AUTOCLOSE, false);
        }

        @Override
        protected void storeAutoContinueState(boolean state) {
            DialogSupport.getPreferences().putBoolean(PREFS_KEY_AUTOCLOSE, state);
        }

        @Override
        protected boolean getSuccess() {
            // Results are ANDed, so a single non-SUCCESS target makes the result false; a target
            // whose result is not SUCCESS, for example one that never ran, also counts as a
            // failure, and an empty selection yields true.
            boolean b = true;
            for (SavePermanentModel.Target l_target : m_model.getSelectedTargets()) {
                b &= l_target.getResult() == SavePermanentModel.Result.SUCCESS;
            }
            return b;
        }

        @Override
        protected void doWork() {
            for (SavePermanentModel.Target l_target : m_model.getSelectedTargets()) {
                // Catching Throwable records FAIL for this target and lets the loop go on to the
                // next target instead of aborting the whole run.
                try {
                    l_target.getTask().run();
                    l_target.setResult(SavePermanentModel.Result.SUCCESS);
                    getProgress().success();
                } catch (Throwable e) {
                    l_target.setResult(SavePermanentModel.Result.FAIL);
                    getProgress().error();
                }
            }
        }

        @Override
        public String getHelpItemId() {
            // Null means the page offers no help item.
            return null;
        }

    }
}
