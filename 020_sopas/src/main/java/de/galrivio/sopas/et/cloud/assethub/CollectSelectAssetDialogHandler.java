/*
 * Shows SelectAssetDialog for callers that need an asset choice and returns the selection model
 * when the user confirms with OK. The AssetHub client is fetched once in the constructor from
 * AppContext under the bean name "AssetHub" and handed to every dialog this handler opens.
 */
package de.galrivio.sopas.et.cloud.assethub;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.cloud.assethub.ICollectSelectAssetDialogCallback;
import de.galrivio.sopas.etlogic.cloud.assethub.SelectAssetDialogModel;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetHub;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import java.lang.reflect.InvocationTargetException;

import javafx.stage.Window;

public class CollectSelectAssetDialogHandler implements ICollectSelectAssetDialogCallback {

	private final Window m_owner;
	private final SelectAssetDialogModel m_model;
	private final IAssetHub m_assethubClient;

	public CollectSelectAssetDialogHandler(Window owner, SelectAssetDialogModel model) {
		this.m_model = model;
		this.m_owner = owner;
		this.m_assethubClient = (IAssetHub)AppContext.getBean("AssetHub");
	}

	@Override
	public SelectAssetDialogModel handleSelectAssetData() {
		try {
			// The dialog is created and shown inside the callback given to
			// FXUtil.callLaterAndWait, and the callback's return value becomes this method's
			// result.
			SelectAssetDialogModel l_model = FXUtil.callLaterAndWait(() -> {
				SelectAssetDialog l_dlg = new SelectAssetDialog(m_owner, m_model, m_assethubClient);
				DialogOption l_dlgOption = l_dlg.showModal();
				if (l_dlgOption == DialogOption.OK) {
					return l_dlg.getResult();
				} else {
					// Any option other than OK yields null, so callers must treat null as no
					// selection; on OK the result is the same model object passed to the
					// constructor.
					return null;
				}
			});
			return l_model;
		} catch (InvocationTargetException e) {
			// A failure inside the callback arrives as InvocationTargetException and is rethrown
			// unchecked with the cause kept.
			throw new IllegalArgumentException("Opening SelectAssetDialog on FXApplication thread failed", e);
		}
	}

}
