/*
 * Device model with empty lifecycle hooks that offers one web UI feature backed by FXWebUi. It
 * accepts a file import when the import's driver is compatible with its own.
 */
package de.galrivio.sopas.devices.device;

import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.IDFXDriverIdent;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureFactory;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

import java.util.Arrays;
import java.util.List;

public class FXTemplateModel extends DFXModel
{

	@Override
	public void initialize()
	{
	}

	@Override
	public void terminate()
	{
	}

	@Override
	public List<IDFXFeature<? extends IDFXFeatureParameter, ?>> initFeatures(IDFXFeatureFactory factory)
	{
		// The feature's creator ignores its parameter and makes a new FXWebUi each time.
		return Arrays.asList(factory.createWebUiFeature(parameter -> new FXWebUi()));
	}

	@Override
	public boolean acceptImportFromFile(IDFXDriverIdent ident)
	{
		return isDeviceDriverCompatible(getDriverIdent(), ident);
	}

	public static boolean isDeviceDriverCompatible(IDFXDriverIdent main, IDFXDriverIdent other)
	{
		boolean isCompatible = false;
		// Both idents must be present; their names then match ignoring case, so "Abc" and "ABC"
		// are compatible.
		if (main != null && other != null)
		{
			isCompatible = main.getName().equalsIgnoreCase(other.getName());
		}
		return isCompatible;
	}
}
