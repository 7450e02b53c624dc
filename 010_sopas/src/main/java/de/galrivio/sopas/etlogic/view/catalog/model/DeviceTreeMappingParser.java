/*
 * Builds the catalog's device tree model from an XML device tree mapping file read with JAXB.
 * createDeviceTreeModel first makes sure the file exists and is not older than the bundled default
 * mapping, and rewrites it from that default when needed. It then unmarshals the file and turns
 * its hidden-device list and nested categories into a DeviceTreeModel. The model being built is
 * held in a field that the private parse helpers fill in. A static flag limits the build-time
 * comparison to the first check made while the class is loaded, and a static JAXB context is
 * cached for that check.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.update.repository.jaxb.Category;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.Device;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.DeviceTreeMapping;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.HiddenDevices;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

public class DeviceTreeMappingParser {
	private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DeviceTreeMappingParser.class);
	private static JAXBContext ms_deviceTreeMappingContext;
	/**
	 * Cleared by the first build-time comparison; after that, an existing mapping file is always
	 * kept as it is.
	 */
	private static boolean ms_firstStart = true;

	private DeviceTreeModel m_deviceTreeModel;
	private final File m_deviceTreeMappingFile;
	private final IFilter<ICatalogDevice> m_filter;
	private final IDeviceFamilyFactory m_familyFactory;
	private final boolean m_showHidden;

	public DeviceTreeMappingParser(File deviceTreeMappingFile, IFilter<ICatalogDevice> filter, IDeviceFamilyFactory familyFactory, boolean showHidden) {
		m_deviceTreeMappingFile = deviceTreeMappingFile;
		m_filter = filter;
		m_familyFactory = familyFactory;
		m_showHidden = showHidden;
	}

	public IDeviceTreeModel createDeviceTreeModel() {
		try {
			// A fresh model is assigned before anything can fail, so the parse helpers always add
			// to a model that holds only the default category.
			m_deviceTreeModel = newDefaultMapping();
			createDefaultMappingIfNeeded(m_deviceTreeMappingFile);
			DeviceTreeMapping l_fromDeviceTreeMapping = parse(m_deviceTreeMappingFile);
			return parse(l_fromDeviceTreeMapping);
		} catch (JAXBException l_andException) {
			String l_message = "Cannot parse device tree mapping.";
			log(l_message, l_andException);

		} catch (IOException l_andException) {
			String l_message = "Cannot create default device tree mapping.";
			log(l_message, l_andException);

		} catch (TransformerException l_andException) {
			String l_message = "Cannot create default device tree mapping.";
			log(l_message, l_andException);
		}
		// Reached only after a checked exception was logged; any categories already added are
		// dropped, and a model with just the default category is returned.
		return newDefaultMapping();
	}

	private void createDefaultMappingIfNeeded(File deviceTreeMapping) throws IOException, TransformerException, JAXBException {
		// The && short-circuits for a missing file, so the first-start comparison is not used up
		// and the default is written. Otherwise the file is rewritten when the comparison says the
		// installed one is not newer.
		if (deviceTreeMapping.exists() && newerDeviceTreeMappingIsInstalled(deviceTreeMapping)) {
			return;
		}
		// Does nothing when the file already exists; the FileOutputStream below truncates it
		// before the default document is written.
		deviceTreeMapping.createNewFile();
		Document l_defaultDocument = RESOURCES.getDocument("devicetree.mapping.default");
		try (OutputStream l_deviceTreeMappingStream = new FileOutputStream(deviceTreeMapping)) {
			XmlUtil.writeDocument(l_defaultDocument, l_deviceTreeMappingStream, true);
		}
	}

	private boolean newerDeviceTreeMappingIsInstalled(File deviceTreeMappingFile) throws JAXBException, IOException {
		if (ms_firstStart == false) {
			return true;
		}
		ms_firstStart = false;
		Unmarshaller l_unmarshaller = deviceTreeMappingContext().createUnmarshaller();
		DeviceTreeMapping l_localDeviceTreeMapping = (DeviceTreeMapping) l_unmarshaller.unmarshal(deviceTreeMappingFile);
		// A mapping without a build time counts as not newer and is replaced by the default.
		if (l_localDeviceTreeMapping.getBuildtime() == null) {
			return false;
		}
		URL l_defaultDeviceTreeMappingUrl = RESOURCES.getURL("devicetree.mapping.default");
		try (InputStream l_defaultInputStream = l_defaultDeviceTreeMappingUrl.openStream()) {
			DeviceTreeMapping l_defaultDeviceTreeMapping = (DeviceTreeMapping) l_unmarshaller.unmarshal(l_defaultInputStream);
			// Only a strictly greater local build time keeps the file: a local 7 against a default
			// 7 returns false, and the default overwrites it.
			return l_localDeviceTreeMapping.getBuildtime() > l_defaultDeviceTreeMapping.getBuildtime();
		}
	}

	private static JAXBContext deviceTreeMappingContext() throws JAXBException {
		// Created lazily on first use and shared by all instances.
		if (ms_deviceTreeMappingContext == null) {
			ms_deviceTreeMappingContext = JAXBContext.newInstance(DeviceTreeMapping.class);
		}
		return ms_deviceTreeMappingContext;
	}

	private DeviceTreeMapping parse(File deviceTreeMapping) throws JAXBException {
		JAXBContext l_context = JAXBContext.newInstance(DeviceTreeMapping.class);
		Unmarshaller l_unmarshaller = l_context.createUnmarshaller();
		return (DeviceTreeMapping) l_unmarshaller.unmarshal(deviceTreeMapping);
	}

	private DeviceTreeModel parse(DeviceTreeMapping deviceTreeMapping) {
		List<Category> l_categoryList = deviceTreeMapping.getCategory();
		// Hidden devices are read before the category check, so a mapping without categories still
		// applies its hidden list.
		addHiddenDevicesFrom(deviceTreeMapping);
		if (l_categoryList == null) {
			return m_deviceTreeModel;
		}
		for (Category l_category : l_categoryList) {
			addTopLevelCategory(l_category);
		}
		return m_deviceTreeModel;
	}

	private void addTopLevelCategory(Category category) {
		ICategoryMatcher l_matcher = createMatcher(category.getDevice());
		String l_categoryName = category.getName();
		// Unlike nested categories, it is built with the extra true argument and with null in
		// place of a parent category.
		CatalogCategory l_catalogCategory = new CatalogCategory(l_categoryName, l_matcher, m_familyFactory, m_filter, true, null);
		// Child categories are attached before the category goes into the model's sorted set.
		parse(category, l_catalogCategory);
		m_deviceTreeModel.addCategory(l_catalogCategory);
	}

	private void addHiddenDevicesFrom(DeviceTreeMapping deviceTreeMapping) {
		HiddenDevices l_hiddenDevices = deviceTreeMapping.getHiddenDevices();
		if (l_hiddenDevices == null) {
			return;
		}
		// With showHidden set, the list is ignored and the model hides nothing.
		if (m_showHidden == false) {
			m_deviceTreeModel.setHiddenDevices(createHiddenDeviceListFrom(l_hiddenDevices));
		}
	}

	private List<String> createHiddenDeviceListFrom(HiddenDevices hiddenDevices) {
		ArrayList<String> l_hiddenDevices = new ArrayList<>();
		for (Device l_hiddenDevice : hiddenDevices.getDevice()) {
			// These names are later matched exactly against each device ident's trimmed name.
			l_hiddenDevices.add(l_hiddenDevice.getIdentname());
		}
		return l_hiddenDevices;
	}

	/**
	 * Walks the category's children depth first, giving each nested CatalogCategory its parent and
	 * attaching it to that parent only after its own children are parsed.
	 */
	private void parse(Category category, CatalogCategory parent) {
		List<Category> l_categories = category.getCategory();
		if (l_categories == null) {
			return;
		}
		for (Category l_category : l_categories) {
			ICategoryMatcher l_matcher = createMatcher(l_category.getDevice());
			String l_categoryName = l_category.getName();
			CatalogCategory l_catalogCategory = new CatalogCategory(l_categoryName, l_matcher, m_familyFactory, m_filter, parent);
			parse(l_category, l_catalogCategory);
			parent.addCategory(l_catalogCategory);
		}
	}

	private ICategoryMatcher createMatcher(List<Device> devices) {
		// A category without a device list matches no devices; a present but empty list still
		// yields a CatalogDeviceMatcher with no patterns.
		if (devices == null) {
			return new ICategoryMatcher.AcceptNothingMatcher();
		} else {
			ArrayList<String> l_patterns = new ArrayList<>(devices.size());
			for (Device l_device : devices) {
				l_patterns.add(l_device.getIdentname());
			}
			return new CatalogDeviceMatcher(l_patterns);
		}
	}

	private static void log(String message, Exception e) {
		Logger l_logger = Logger.getLogger(DeviceTreeMappingParser.class.getName());
		l_logger.log(Level.WARNING, message, e);
	}

	/**
	 * Returns a model whose only category is the fallback DefaultCategory, which receives the
	 * devices that no mapped category accepts.
	 */
	private DeviceTreeModel newDefaultMapping() {
		return new DeviceTreeModel(new DefaultCategory(m_filter, m_familyFactory));
	}

	public File getDeviceTreeMappingFile() {
		return m_deviceTreeMappingFile;
	}
}
