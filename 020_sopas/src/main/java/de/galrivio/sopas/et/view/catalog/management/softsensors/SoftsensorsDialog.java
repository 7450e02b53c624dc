/*
 * Modal dialog offering a given list of softsensor idents as checkable items. OK means install the
 * checked ones and Cancel means install none. After showModal, getResult returns the checked
 * idents only when OK was chosen, and an empty list otherwise. OK is enabled only while at least
 * one item is checked. A drag-and-drop trigger replaces the user info text.
 */
package de.galrivio.sopas.et.view.catalog.management.softsensors;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.MultiCheckSelectableList;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.stage.Window;

public class SoftsensorsDialog extends Dialog
{
    /**
     * Supplies the title texts needed before the FXML is loaded; later texts come from the
     * loader's bundle.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SoftsensorsDialog.class);

    /**
     * Set in createContent and read in loadData, so loadData depends on createContent having run
     * first.
     */
    private ResourceBundle m_resources;
    private final MultiCheckSelectableList<SoftsensorItem> m_multiCheckSelectableListItems;
    /**
     * Starts as CANCEL, so getResult called before showModal returns an empty list.
     */
    private DialogOption m_dlgOption = DialogOption.CANCEL;

    private final ISDDUpdate.TriggeredBy m_triggeredBy;

    @FXML
    private Label userinfo;

    @FXML
    private CheckBox ckbxSelectAllSoftsensors;

    @FXML
    private ListView<SoftsensorItem> softsensorList;

    public SoftsensorsDialog(Window aParentWindow, List<Ident> aSoftsensorIdents, ISDDUpdate.TriggeredBy aTriggeredBy)
    {
        super(aParentWindow,
              true,
              true,
              RES.getString("softsensors.dialog.title"),
              RES.getString("softsensors.dialog.titlebar"),
              Integer.valueOf(520),
              Integer.valueOf(500),
              Integer.valueOf(520),
              Integer.valueOf(500));
        m_triggeredBy = aTriggeredBy;

        // Items are built and sorted once, from the caller's list, in the constructor.
        m_multiCheckSelectableListItems = new MultiCheckSelectableList<>(aSoftsensorIdents.stream()
                                                                                          .map(ident -> new SoftsensorItem(ident))
                                                                                          .sorted()
                                                                                          .collect(Collectors.toList()));
    }

    @Override
    protected Node createContent()
    {
        try
        {
            FXMLLoader loader = FXUtil.loadFXML(this);
            m_resources = loader.getResources();
            return loader.<Node> getRoot();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot create Softsensors-dialog", e);
        }
    }

    @Override
    protected void loadData()
    {
        // Only the drag-and-drop trigger changes the info text; other triggers keep the FXML text.
        if (ISDDUpdate.TriggeredBy.DRAGNDROP == m_triggeredBy)
        {
            userinfo.setText(m_resources.getString("softsensors.dialog.userinfotxt.dragndrop"));
        }

        setOKButtonText(m_resources.getString("button.install.selected"));
        setCancelButtonText(m_resources.getString("button.install.none"));

        softsensorList.setCellFactory(FXUtil.createSelectableCellsFactory(softsensorList));
        softsensorList.setItems(m_multiCheckSelectableListItems);
        softsensorList.setEditable(true);
        softsensorList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        ckbxSelectAllSoftsensors.selectedProperty().bindBidirectional(m_multiCheckSelectableListItems.selectAllProperty());

        // OK stays disabled until at least one item is checked.
        validProperty().bind(m_multiCheckSelectableListItems.anyElementSelectedProperty());
    }

    public List<Ident> getResult()
    {
        if (m_dlgOption == DialogOption.OK)
        {
            // Checked idents in list order, that is sorted by label. Checking B and A among A, B
            // and C gives [A, B].
            return m_multiCheckSelectableListItems.stream().filter(item -> item.isSelected()).map(item -> item.getIdent()).collect(Collectors.toList());
        }
        else
        {
            return Collections.<Ident> emptyList();
        }
    }

    @Override
    public DialogOption showModal()
    {
        // The chosen option is remembered so getResult can tell OK from any other close.
        m_dlgOption = super.showModal();
        return m_dlgOption;
    }
}
