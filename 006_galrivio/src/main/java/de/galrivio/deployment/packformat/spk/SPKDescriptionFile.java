/*
 * Builds and reads an XML package description: a description root with one general element and one
 * unit element per unit. Each unit element holds config name/value elements, a package element
 * naming the stored file, and an optional CDATA constraint. create starts an empty document for
 * writing, while open parses a document and repairs unit ordinals before any lookup. Units are
 * found by ordinal or by name, and the general setting and the latest ordinal lookup are cached.
 */
package de.galrivio.deployment.packformat.spk;

import de.galrivio.deployment.packformat.tools.XMLFile;

import java.io.InputStream;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SPKDescriptionFile extends XMLFile
{
	private static final String VALUEATTR = "value";
	private static final String NAMEATTR = "name";
	private static final String ROOTTAG = "description";
	private static final String GENERALTAG = "general";
	private static final String CONSTRAINTTAG = "constraint";
	private static final String CONFIGTAG = "config";
	private static final String PROCESSINGTAG = "processing";
	private static final String UNITTAG = "unit";
	private static final String CONTENTTAG = "package";
	private static final String ORDINALATTR="ordinal";

	public static SPKDescriptionFile create()
	{
		SPKDescriptionFile res = new SPKDescriptionFile();
		res.init();
		return res;
	}

	public static SPKDescriptionFile open(InputStream instream)
	{
		SPKDescriptionFile res = new SPKDescriptionFile();
		res.loadDocumentFromStream(instream);
		res.validateOrdinals();
		return res;
	}
	
	/**
	 * Ordinals are kept only when every unit has one and each value from 1 to the unit count finds
	 * a unit; for example, units numbered 1, 2, 5 fail at 3. Otherwise every unit is renumbered by
	 * document position, starting at 1.
	 */
	private void validateOrdinals(){
		int size = getUnitCount();
		int ordSize = getOrdinalsCount();
		boolean ordIsOK = size==ordSize;
		if(ordIsOK){
			for (int i = 1; i <= size; i++) {
				SPKUnit unit=getUnit(i);
				ordIsOK=ordIsOK && unit!=null;
			}
		}else if(ordSize>0){
			System.err.println("#ordinals!="+"#units");
		}
		
		if(!ordIsOK){
			for (int i = 1; i <= size; i++) {
				Element unitTag = getElement("//"+ROOTTAG+"/"+UNITTAG+"["+i+"]");
				unitTag.setAttribute(ORDINALATTR,""+i);
			}
			System.err.println("ordinals are corrupt > auto fixing done");
		}
	}

	public void setGeneral(Setting general)
	{
		// Clearing the cache makes the next getGeneral read the changed element.
		_generalSettings=null;
		Element system = getElement("//" +GENERALTAG);
		system.setAttribute(NAMEATTR, general.getName());
		insertConfig(system, general.getConfigs());
	}

	public void addUnit(SPKUnit unit)
	{
		Document document = getDocument();

		Element root = getElement("//"+ROOTTAG);
		Element unitTag = document.createElement(UNITTAG);
		unitTag.setAttribute(NAMEATTR, unit.getName());
		// The ordinal written here is the unit's ID, which the ordinal lookups later match.
		unitTag.setAttribute(ORDINALATTR, ""+unit.getID());

		root.appendChild(unitTag);

		insertConfig(unitTag, unit.getConfigs());

		Element content = document.createElement(CONTENTTAG);
		content.setTextContent(unit.getPackage());
		unitTag.appendChild(content);

		// An empty constraint writes no constraint element, and SPKUnit returns an empty string
		// when none was set.
		setConstraint(unitTag, unit.getConstraint());
	}

	public Setting getGeneral()
	{
		if(_generalSettings==null){
			Element generalTag = getElement("//" + ROOTTAG + "/" +GENERALTAG);
			Entries gen = new Entries();
			readConfigs(generalTag, gen);
			Entries genPro = new Entries();
			readProcessings(generalTag, genPro);
			_generalSettings = new Setting(generalTag.getAttribute(NAMEATTR), gen, genPro);
		}
		return _generalSettings;
	}
	

	public Entries getProcessingsForUnit(int id){
		Entries entries = new Entries();
		// The XPath predicate is built from the number, for example id 2 gives unit[@ordinal=2];
		// when getElement finds nothing, the entries stay empty.
		Element unitTag = getElement("//" +ROOTTAG + "/" +UNITTAG+"[@ordinal="+id+"]");
		if(unitTag!=null){
			readProcessings(unitTag, entries);
		}
		return entries;
		
	}
	public SPKUnit getUnit(int id)
	{
		SPKUnit unit = null;
		// The unit last read by ordinal is returned without rereading the XML, so callers share
		// that object. The initial placeholder has ID -1, so a first lookup with any other ID
		// reads the document.
		if(id==_lastunit.getID()){
			unit = _lastunit;
		}else{
			Element unitTag = getElement("//" +ROOTTAG + "/" +UNITTAG+"[@ordinal="+id+"]");
			if(unitTag!=null){
				NodeList list = unitTag.getElementsByTagName(CONTENTTAG);
				String filename="";
				// The package name is taken only when exactly one package element exists;
				// otherwise it stays empty.
				if(list.getLength()==1){
					filename=list.item(0).getTextContent();
				}
				String name = unitTag.getAttribute(NAMEATTR);
				unit = new SPKUnit(name);
				unit.setID(id);
				unit.setPackage(filename);
				Entries entries = unit.getConfigs();
				readConfigs(unitTag, entries);
				Entries entriesPro = unit.getProcessings();
				readProcessings(unitTag, entriesPro);
				NodeList constraintList = unitTag.getElementsByTagName(CONSTRAINTTAG);
				if(constraintList.getLength()>0){
					String constraint = constraintList.item(0).getTextContent();
					unit.setConstraint(constraint);
				}
				_lastunit=unit;
			}
		}
		return unit;
	}
	
	public SPKUnit getUnitByName(String name)
	{
		SPKUnit unit = null;
		// the name has to be an XPath string literal, not a path
		String quote = (name!=null && name.contains("'")) ? "\"" : "'";
		Element unitTag = getElement("//" +ROOTTAG + "/" +UNITTAG+"[@name="+quote+name+quote+"]");
		if(unitTag!=null){
			NodeList list = unitTag.getElementsByTagName(CONTENTTAG);
			// Unlike getUnit, this returns no unit when the package element is absent, and it
			// neither reads nor updates the cache.
			if(list.getLength()>0){
				String number = unitTag.getAttribute(ORDINALATTR);
				String filename=list.item(0).getTextContent();
				unit = new SPKUnit(name);
				unit.setID(Integer.parseInt(number));
				unit.setPackage(filename);
				Entries entries = unit.getConfigs();
				readConfigs(unitTag, entries);
				Entries entriesPro = unit.getProcessings();
				readProcessings(unitTag, entriesPro);
				NodeList constraintList = unitTag.getElementsByTagName(CONSTRAINTTAG);
				if(constraintList.getLength()>0){
					String constraint = constraintList.item(0).getTextContent();
					unit.setConstraint(constraint);
				}
			}
		}
		return unit;
	}

	public int getUnitCount()
	{
		Element rootTag = getElement("//" +ROOTTAG);
		// Counts every unit element below the root, with or without an ordinal; getOrdinalsCount
		// counts only direct children that carry one.
		NodeList list = rootTag.getElementsByTagName(UNITTAG);
		return list.getLength();
	}
	
	public int getOrdinalsCount()
	{
		NodeList list = getNodeList("//" +ROOTTAG + "/" +UNITTAG+"[@"+ORDINALATTR+"]");
		return list.getLength();
	}

	// *******************************************************************
	// INTERNAL
	// *******************************************************************

	private SPKDescriptionFile() {

	}

	/**
	 * Collects config elements anywhere below the element, and a later duplicate name replaces an
	 * earlier one; readProcessings does the same for processing elements.
	 */
	private void readConfigs(Element element, Entries conf)
	{
		NodeList list = element.getElementsByTagName(CONFIGTAG);
		for (int i = 0; i < list.getLength(); i++)
		{
			Node node = list.item(i);
			if (node instanceof Element)
			{
				Element elem = (Element) node;
				conf.put(elem.getAttribute(NAMEATTR), elem.getAttribute(VALUEATTR));
			}
		}
	}
	private void readProcessings(Element element, Entries conf)
	{
		NodeList list = element.getElementsByTagName(PROCESSINGTAG);
		for (int i = 0; i < list.getLength(); i++)
		{
			Node node = list.item(i);
			if (node instanceof Element)
			{
				Element elem = (Element) node;
				conf.put(elem.getAttribute(NAMEATTR), elem.getAttribute(VALUEATTR));
			}
		}
	}

	/**
	 * The document starts with a root and an empty general element, which setGeneral later fills.
	 */
	private void init()
	{
		Document document = getDocument();

		Element root = document.createElement(ROOTTAG);
		root.removeAttribute("xmlns"); // XXX why is this needed?
		document.appendChild(root);

		Element header = document.createElement(GENERALTAG);
		root.appendChild(header);

	}

	private void insertConfig(Element unitTag, Entries config)
	{
		Document document = getDocument();
		// Each key becomes one appended config element, in the order the key set iterates.
		for (String key : config.getKeys())
		{
			Element configElem = document.createElement(CONFIGTAG);
			configElem.setAttribute(NAMEATTR, key);
			configElem.setAttribute(VALUEATTR, config.get(key));
			unitTag.appendChild(configElem);
		}
	}
	private void setConstraint(Element unit, String constraintDSL)
	{
		if (!constraintDSL.isEmpty())
		{
			Document document = getDocument();
			Element constraint = document.createElement(CONSTRAINTTAG);

			CDATASection elem = document.createCDATASection(constraintDSL);
			constraint.appendChild(elem);

			unit.appendChild(constraint);
		}
	}

	private Setting _generalSettings=null;
	private SPKUnit _lastunit=new SPKUnit();
	


}
