/*
 * Supplies the catalog tree with check-box cells whose text and node id follow the item shown. A
 * category shows its name, and a device shows its ident name and version joined by " - ". The id
 * is the simple name of CheckBoxTreeCell followed by those parts, each with special CSS characters
 * replaced.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogCategory;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.util.Callback;

/**
 *  This is CheckBoxTreeCell factory
 *
 */
public class CheckBoxCellFactory implements Callback<TreeView<ICatalogItem>, TreeCell<ICatalogItem>>
{

	public CheckBoxCellFactory()
	{

	}

	@Override
	public TreeCell<ICatalogItem> call(TreeView<ICatalogItem> treeView)
	{
		// A new cell is built on every call. The tree reuses cells, so updateItem runs again
		// whenever a cell shows another item or becomes empty.
		final CheckBoxTreeCell<ICatalogItem> cell =new CheckBoxTreeCell<ICatalogItem>(){

			@Override
			public void updateItem(ICatalogItem item, boolean empty)
			{
				// The base class runs first so it can handle the check box and the empty state
				// before the text and id are set.
				super.updateItem(item, empty);
				if(!empty && item!=null){
					if(item instanceof ICatalogCategory){
						ICatalogCategory category= (ICatalogCategory) item;
						String l_name=category.getName();
						setText(l_name);
						// For a category named Sensors, which has no special characters, the id is
						// CheckBoxTreeCell-Sensors.
						setId(CheckBoxTreeCell.class.getSimpleName()+"-"+FXUtil.replaceSpecialCSSCharacters(l_name));
					}else if (item instanceof ICatalogDevice){
						ICatalogDevice device=(ICatalogDevice) item;
						Ident l_ident = device.getIdent();
						String l_name=l_ident.getName();
						String l_version=l_ident.getVersion();
						setText(l_name+" - "+l_version);
						// For an ident named Foo with version V2, the text is "Foo - V2" and the
						// id is CheckBoxTreeCell-Foo-V2.
						setId(CheckBoxTreeCell.class.getSimpleName()+"-"+FXUtil.replaceSpecialCSSCharacters(l_name)+"-"+FXUtil.replaceSpecialCSSCharacters(l_version));
					}
				}else{
					// The id is reset on empty rows so that a reused cell drops the id of the item
					// it showed before.
					setId("");
				}
			}


		};

		return cell;

	}

}
