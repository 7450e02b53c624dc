/*
 * Builds the export wizard's three pages in order: data selection, target file and finish. Each
 * page is added and then bound to the shared model, and the data page is linked to the other two
 * before the first page is shown.
 */
package de.galrivio.sopas.et.datalogger;

import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardContent;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * The content of the export wizard.
 *
 */
public class ExportWizardContent extends DynamicWizardContent {

    private final ExportWizardModel m_model;

    private final BooleanProperty m_activeProperty;

    public ExportWizardContent(ExportWizardModel model) {
        m_model     = model;
        m_activeProperty = new SimpleBooleanProperty(true);
    }

    @Override
    protected void init() {
        List<ExportWizardPage> l_pages = new ArrayList<>();
        ExportWizardPage   l_exportDataPage = new ExportDataPage(m_model);
        l_pages.add(l_exportDataPage);
        ExportWizardPage l_targetFilePage = new TargetFilePage(m_model);
        l_pages.add(l_targetFilePage);
        ExportWizardPage l_exportFinishPage = new ExportFinishPage(m_model);
        l_pages.add(l_exportFinishPage);

        for (ExportWizardPage l_page : l_pages) {
            addPage(l_page);
            // bind runs right after addPage, so each page is already part of the wizard when it
            // wires its controls.
            l_page.bind();
        }

        // The edge is guarded by a property that starts true and is never changed here, so it is
        // never switched off.
        addEdges(m_activeProperty, l_exportDataPage, new DynamicWizardPage[] {l_targetFilePage, l_exportFinishPage});
        currentPageProperty().set(l_exportDataPage);
    }
}
