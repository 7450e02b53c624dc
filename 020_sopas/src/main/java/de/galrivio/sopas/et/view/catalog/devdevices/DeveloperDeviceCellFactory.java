/*
 * Creates cells for the developer device ListView. Each call returns a new DeveloperDeviceCell
 * sharing the image service and task provider given here. The ListView argument is ignored.
 */
package de.galrivio.sopas.et.view.catalog.devdevices;

import de.galrivio.sopas.et.view.catalog.IDeviceTaskProvider;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.sdd.database.Ident;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class DeveloperDeviceCellFactory implements Callback<ListView<Ident>, ListCell<Ident>>{
    private final IDeviceImageService m_imageService;
    private final IDeviceTaskProvider m_taskProvider;

    public DeveloperDeviceCellFactory(IDeviceImageService imageService, IDeviceTaskProvider taskProvider) {
        m_imageService = imageService;
        m_taskProvider = taskProvider;
    }

    @Override
    public ListCell<Ident> call(ListView<Ident> param) {
        return new DeveloperDeviceCell(m_imageService,m_taskProvider);
    }
}
