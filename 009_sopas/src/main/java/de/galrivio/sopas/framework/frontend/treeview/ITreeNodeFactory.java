package de.galrivio.sopas.framework.frontend.treeview;

/**
 * Interface for a Factory that creates Tree Nodes for the XMLProjectTree
 */
public interface ITreeNodeFactory {

	/**
	 * Add a DeviceNode to the parent node
	 * 
	 * @param parentNode
	 * @param nodeCaption
	 * @param nodeType
	 * @param tooltip
	 * @param icon
	 */
	Object appendDeviceNode(Object parentNode, String nodeCaption,
			String nodeType, String firmware, String name, String context,
			String icon, String tooltip, String keyValue);

	/**
	 * Add a SimpleNode to the parent node
	 * 
	 * @param parentNode
	 * @param nodeCaption
	 * @param nodeType
	 * @param nodeKey
	 */
	Object appendSimpleNode(Object parentNode, String nodeCaption,
			String nodeType, String nodeKey, String caption, String keyvalue,
			String condition);

	/**
	 * Add a PageNode to the parent node
	 * 
	 * @param parentNode
	 * @param nodeCaption
	 * @param nodeType
	 * @param nodeKey
	 */
	Object appendPageNode(Object parentNode, String nodeCaption,
			String nodeType, String nodeKey, String name, String context,
			String condition, String labelVariable, String keyValue);

	/**
	 * Add an ExtraPageNode to the parent node
	 * 
	 * @param parentNode
	 * @param nodeCaption
	 * @param nodeType
	 * @param nodeKey
	 */
	Object appendExtraPageNode(Object parentNode, String nodeCaption,
			String nodeType, String nodeKey);

	/**
	 * Add ConditionsNode to the parent node
	 * 
	 * @param parentNode
	 * @param nodeCaption
	 * @param nodeType
	 * @param nodeKey
	 */
	Object appendConditionsNode(Object parentNode, String nodeCaption,
			String nodeType, String nodeKey);

	/**
	 * Add ConditionNode to the parent node
	 * 
	 * @param parentNode
	 * @param paramName
	 * @param cName
	 * @param cDescription
	 * @param formula
	 * @param cValue
	 */
	Object appendConditionNode(Object parentNode, String paramName,
			String cName, String cDescription, String formula, String cValue);

	/**
	 * Add ProjectExtraPageNode to the parent node
	 * 
	 * @param parentNode
	 * @param nodeCaption
	 * @param nodeType
	 * @param nodeKey
	 */
	Object appendProjectExtraPageNode(Object parentNode, String nodeCaption,
			String nodeType, String nodeKey);

}
