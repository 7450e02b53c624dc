/*
 * Compares and copies the contents of device node trees built from IDANode objects. Each operation
 * first checks the node kind: boolean, number, string, choice, array or struct. It then recurses
 * into children, looked up by name, or by index paths such as "0" and "1" when copying arrays. The
 * two comparisons log checked device exceptions and rethrow them unchecked, while copyValue passes
 * them on to its caller.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDAEnum;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class with static methods only; the private constructor prevents instances.
 */
public final class NodeHelper
{
	private final static Logger LOG = Logger
	.getLogger(NodeHelper.class.getName());

	private NodeHelper()
	{
	}

	/**
	 * Returns true only when both nodes are of the same kind and hold equal values. Nodes of
	 * different kinds give false. Arrays and structs are compared child by child, looking up each
	 * child of nodeA in nodeB by its name.
	 */
	public static boolean isSameValue(final IDANode nodeA,
			final IDANode nodeB)
	{
		boolean result = false;

		try
		{
			if ((nodeA.isBoolean() && nodeB.isBoolean())
					|| (nodeA.isNumber() && nodeB.isNumber())
					|| (nodeA.isString() && nodeB.isString())
					|| (nodeA.isChoice() && nodeB.isChoice()))
			{
				result = nodeA.getValue().equals(nodeB.getValue());
			}
			else if (nodeA.isArray() && nodeB.isArray())
			{
				// Arrays of different lengths are rejected early, so the child loop only runs on
				// arrays of equal length.
				if (nodeA.getArrayLength() != nodeB.getArrayLength())
					return false;

				for (IDANode l_aChild : nodeA.getChildren())
				{
					IDANode l_bChild = nodeB.getChild(l_aChild.getName());

					if ((l_bChild == null)
							|| (!isSameValue(l_aChild, l_bChild)))
						return false;
				}

				result = true;
			}
			else if (nodeA.isStruct() && nodeB.isStruct())
			{
				// Only nodeA's children are walked, so a child that exists only in nodeB does not
				// change the result.
				for (IDANode l_aChild : nodeA.getChildren())
				{
					IDANode l_bChild = nodeB.getChild(l_aChild.getName());

					if ((l_bChild == null)
							|| (!isSameValue(l_aChild, l_bChild)))
						return false;
				}

				result = true;
			}
		}
		catch (DAInvalidTypeException e)
		{
			LOG.log(Level.SEVERE, "Implementation error.", e);
			// The checked device exception is logged and replaced by an unchecked one, so callers
			// need not declare it.
			throw new RuntimeException();
		}
		catch (DAInvalidPathException e)
		{
			LOG.log(Level.SEVERE, "Implementation error.", e);
			throw new RuntimeException();
		}

		return result;
	}

	/**
	 * Checks whether two nodes share a type description rather than a value. They must be of the
	 * same kind with matching attributes, and arrays and structs are checked recursively.
	 */
	public static boolean isSameType(final IDANode nodeA,
			final IDANode nodeB)
	{
		boolean result = false;

		try
		{
			if ((nodeA.isBoolean()) && (nodeB.isBoolean()))
			{
				result = true;
			}

			else if ((nodeA.isNumber()) && (nodeB.isNumber()))
			{
				// Both numbers must use the same Java number class before range and unit are
				// checked; for example, an Integer node never matches a Long node.
				if (!nodeA.getNumber().getClass().equals(
						nodeB.getNumber().getClass()))
					return false;

				IDANumberAttributes l_aAttr = nodeA.getNumberAttributes();
				IDANumberAttributes l_bAttr = nodeB.getNumberAttributes();

				// Minimum, maximum and physical unit must all match; for example, 0..100 against
				// 0..100 in the same unit gives true, while 0..100 against 0..255 gives false.
				if (l_aAttr.getMinValue().equals(l_bAttr.getMinValue())
						&& l_aAttr.getMaxValue().equals(
								l_bAttr.getMaxValue())
						&& EqualsUtil.isEqual(l_aAttr.getPhysicalUnit(),
								l_bAttr.getPhysicalUnit()))
				{
					result = true;
				}
			}
			else if ((nodeA.isString()) && (nodeB.isString()))
			{
				IDAStringAttributes l_aAttr = nodeA.getStringAttributes();
				IDAStringAttributes l_bAttr = nodeB.getStringAttributes();

				// For strings, only the maximum length is compared.
				if (l_aAttr.getMaxLength() == l_bAttr.getMaxLength())
				{
					result = true;
				}
			}
			else if ((nodeA.isChoice()) && (nodeB.isChoice()))
			{
				IDAChoiceAttributes l_aAttr = nodeA.getChoiceAttributes();
				IDAChoiceAttributes l_bAttr = nodeB.getChoiceAttributes();
				IDAEnum l_aEnum = l_aAttr.getEnum();
				IDAEnum l_bEnum = l_bAttr.getEnum();
				IDAChoice[] l_aChoices = l_aEnum.getChoices();
				IDAChoice[] l_bChoices = l_bEnum.getChoices();

				// The enums must have the same number of entries, and each label in nodeA's enum
				// must exist in nodeB's enum with the same value; the order of entries is not
				// compared.
				if (l_aChoices.length != l_bChoices.length)
				{
					return false;
				}

				for (IDAChoice l_aChoice : l_aChoices)
				{
					IDAChoice l_bChoice = l_bEnum.getChoice(l_aChoice
							.getLabel());

					if ((l_bChoice == null)
							|| (l_aChoice.getValue() != l_bChoice
									.getValue()))
						return false;
				}

				result = true;
			}
			else if ((nodeA.isArray()) && (nodeB.isArray()))
			{
				IDAArrayAttributes l_aAttr = nodeA.getArrayAttributes();
				IDAArrayAttributes l_bAttr = nodeB.getArrayAttributes();

				// Arrays must agree on the fixed-length flag and the maximum length; the element
				// type is then compared through element "0" alone.
				if (l_aAttr.isFixedLength() != l_bAttr.isFixedLength())
					return false;

				if (l_aAttr.getMaxLength() != l_bAttr.getMaxLength())
					return false;

				// make sure both arrays have an element "0" to compare
				if (l_aAttr.isFixedLength())
				{
					// This resize changes the nodes passed in by the caller, not a copy of them.
					if (nodeA.getArrayLength() == 0)
						nodeA.setArrayLength(1);

					if (nodeB.getArrayLength() == 0)
						nodeB.setArrayLength(1);
				}

				// For variable-length arrays no resize is done, so element "0" is whatever the
				// arrays currently hold.
				result = isSameType(nodeA.getChild("0"), nodeB
						.getChild("0"));
			}
			else if ((nodeA.isStruct()) && (nodeB.isStruct()))
			{
				// Structs need the same number of children, and each child of nodeA must have a
				// child of the same name and type in nodeB.
				if (nodeA.getChildren().size() != nodeB.getChildren()
						.size())
					return false;

				for (IDANode l_aChild : nodeA.getChildren())
				{
					IDANode l_bChild = nodeB.getChild(l_aChild.getName());

					if ((l_bChild == null)
							|| (!isSameType(l_aChild, l_bChild)))
						return false;
				}

				result = true;
			}
		}
		catch (DAInvalidTypeException e)
		{
			LOG.log(Level.SEVERE, "Implementation error.", e);
			throw new RuntimeException();
		}
		catch (DAInvalidPathException e)
		{
			LOG.log(Level.SEVERE, "Implementation error.", e);
			throw new RuntimeException();
		}
		catch (DAInvalidValueException e)
		{
			LOG.log(Level.SEVERE, "Implementation error.", e);
			throw new RuntimeException();
		}

		return result;
	}

	/**
	 * Copies source's value into destination, recursing through arrays and structs. A mismatch of
	 * kinds is logged and thrown as DAInvalidTypeException; device exceptions from the nodes
	 * propagate to the caller.
	 */
	public static void copyValue(IDANode source, IDANode destination)
			throws
			   DAInvalidTypeException,
			   DAInvalidValueException,
			   DAInvalidPathException
	{
		if (source.isBoolean() && destination.isBoolean() ||
				source.isNumber() && destination.isNumber() ||
				source.isString() && destination.isString())
		{
			destination.setValue(source.getValue());
		}
		else if (source.isChoice() && destination.isChoice())
		{
			IDAChoice l_srcValue = source.getChoice();
			IDAEnum l_destEnum = destination.getChoiceAttributes()
			.getEnum();
			// The destination choice is found by the source choice's value, not its label, so
			// enums whose labels differ but whose values are equal still map onto each other.
			IDAChoice l_destChoice = l_destEnum.getChoice(l_srcValue
					.getValue());

			destination.setChoice(l_destChoice);
		}
		else if (source.isArray() && destination.isArray())
		{
			// Only a variable-length destination is resized to the source length; a fixed-length
			// destination keeps its length, while the loop still runs over the source's length.
			if (!destination.getArrayAttributes().isFixedLength())
			{
				destination.setArrayLength(source.getArrayLength());
			}
			for (int i = 0 ; i < source.getArrayLength() ; i++)
			{
				// Array elements are addressed by their index as a path string, for example "0",
				// "1", "2".
				String l_path = String.valueOf(i);

				copyValue(source.getChild(l_path), destination
						.getChild(l_path));
			}
		}
		else if (source.isStruct() && destination.isStruct())
		{
			for (IDANode l_srcNode : source.getChildren())
			{
				// Struct children are paired by name; each source child is copied into the
				// destination child with the same name.
				IDANode l_dstNode = destination.getChild(l_srcNode
						.getName());

				copyValue(l_srcNode, l_dstNode);
			}
		}
		else
		{
			LOG.log(Level.SEVERE,
			"Cannot copy value: The nodes have a different type.");
			throw new DAInvalidTypeException();
		}
	}
}
