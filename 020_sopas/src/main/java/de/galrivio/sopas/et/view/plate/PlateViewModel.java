/*
 * Holds the observable list of plates shared by the plate view's collaborators.
 */
package de.galrivio.sopas.et.view.plate;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class PlateViewModel
{
    ObservableList<BasePlate> m_plates;

    public PlateViewModel()
    {
        m_plates = FXCollections.observableArrayList();
    }
}
