/*
 * Converts between device variable nodes and org.json values. toJson walks a node tree and wraps
 * its value in a one-key JSONObject. fromJSON walks a JSON value alongside a template node tree
 * and writes each leaf into the matching node, first resizing flexible arrays to the JSON length.
 * Struct members are matched by name and array entries by their index used as a child name. The
 * template is changed in place and returned.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.FlexArrayHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONSerializer
{

  private JSONSerializer(){}

  /**
   * Returns {name: value}; with a null name the node's own name is the key. For example, a number
   * node "speed" holding 5 gives {"speed":5}.
   */
  public static JSONObject toJson(IDANode variable, String name) throws DAException
  {
    return varReader(variable, name);
  }

  /**
   * Writes into template itself, so the caller gets back the same object it passed in, now holding
   * the JSON values.
   */
  public static IDANode fromJSON(Object object, IDANode template) throws DAException
  {
    varWriter(object, template);
    return template;
  }

  /**
   *
   * @param object - Our JSON value
   * @param currentNode - OUT parameter - new value is set to this node
   * @throws DAException
   */
  private static void varWriter(Object object, IDANode currentNode) throws DAException
  {
    // Each key is looked up as a child of currentNode. Arrays and nested objects recurse into that
    // child, while scalars go to the child only when currentNode is a struct.
    if (object instanceof JSONObject)
    {
      for (Object key : ((JSONObject) object).keySet())
      {
        Object obj = ((JSONObject) object).get(key.toString());
        if (obj instanceof JSONArray)
        {
          JSONArray arr = (JSONArray) obj;
          IDANode arrayNode = currentNode.getChild(key.toString());
          // A flexible array is emptied and regrown to the JSON length; for example, 3 JSON
          // entries give children "0", "1" and "2". Fixed-length arrays keep their size and are
          // overwritten from index 0 up.
          if (!arrayNode.getArrayAttributes().isFixedLength())
          {
            FlexArrayHelper helper = new FlexArrayHelper(arrayNode);
            helper.removeAll();
            for (int i = 0; i < arr.length(); ++i)
            {
              helper.createFirst(true);
            }
          }

          for (int i = 0; i < arr.length(); ++i)
          {
            // An array entry is addressed by its decimal index as the child name.
            IDANode arrEntry = arrayNode.getChild(Integer.valueOf(i).toString());
            varWriter(((JSONArray) obj).get(i), arrEntry);
          }
        }
        else if (obj instanceof JSONObject)
        {
          varWriter((JSONObject) obj, currentNode.getChild(key.toString()));
        }
        else
        {
          // A scalar under a non-struct node is written to that node itself, so a one-key object
          // can set a plain variable.
          IDANode childNode = currentNode;
          if (currentNode.isStruct())
          {
            childNode=currentNode.getChild(key.toString());
          }
          varWriter(obj, childNode);
        }
      }

    }
    else if (object instanceof JSONArray)
    {
      // Same resizing as the keyed array case, applied when the JSON value itself is an array.
      JSONArray l_arr = (JSONArray) object;
      if (!currentNode.getArrayAttributes().isFixedLength())
      {
        FlexArrayHelper helper = new FlexArrayHelper(currentNode);
        helper.removeAll();
        for (int i = 0; i < l_arr.length(); ++i)
        {
          helper.createFirst(true);
        }
      }

      for (int i = 0; i < l_arr.length(); ++i)
      {
        IDANode arrEntry = currentNode.getChild(Integer.valueOf(i).toString());
        varWriter(((JSONArray) object).get(i), arrEntry);
      }
    }
    else
    {
      if (object instanceof Number)
      {
        if (currentNode.isChoice())
        {
          // The number is passed as an int to the enum's getChoice; a fractional value is
          // truncated by intValue, so 2.9 becomes 2.
          currentNode.setChoice(currentNode.getChoiceAttributes().getEnum().getChoice(((Number) object).intValue()));
        }
        else
        {
          // The value is converted to the class of the node's current number before being stored,
          // so a JSON double is not written as is into an integer node.
          currentNode.setNumber(DAUtils.convertNumber((Number) object, currentNode.getNumber().getClass()));
        }
      }
      else if (object instanceof Boolean)
      {
        currentNode.setBoolean((Boolean) object);
      }
      else
      {
        // Any other value is written as its string form.
        currentNode.setString(object.toString());
      }
    }
  }

  /**
   * Read data from a list of nodes and output a JSONObject
   * @param nodes - List of nodes
   * @return JSONObject with data
   * @throws DAInvalidTypeException
   */
  private static JSONObject varReader(List<IDANode> nodes) throws DAInvalidTypeException
  {
    // Builds one object keyed by each node's name. Arrays and structs nested inside arrays recurse
    // through this method, so their elements become objects keyed by child name.
    JSONObject l_obj = new JSONObject();

    for (IDANode l_node : nodes)
    {
      if (l_node.isBoolean())
      {
        l_obj.put(l_node.getName(), l_node.getBoolean());
      }
      else if (l_node.isArray())
      {
        JSONArray l_array = new JSONArray();
        for (IDANode l_subNode : l_node.getChildren())
        {
          if (l_subNode.isArray() || l_subNode.isStruct())
          {
            l_array.put(varReader(l_subNode.getChildren()));
          }
          else
          {
            // Leaf elements here use getValue, whereas the single-node reader picks a typed getter
            // per kind.
            l_array.put(l_subNode.getValue());
          }
        }

        l_obj.put(l_node.getName(), l_array);
      }
      else if (l_node.isStruct())
      {
        JSONObject l_struct = new JSONObject();
        for (IDANode l_subNode : l_node.getChildren())
        {
          JSONObject l_child = varReader(l_subNode, null);
          // The member is read into its own one-key object, and its value is pulled back out by
          // name.
          l_struct.put(l_subNode.getName(), l_child.get(l_subNode.getName()));
        }

        l_obj.put(l_node.getName(), l_struct);
      }
      else if (l_node.isNumber())
      {
        l_obj.put(l_node.getName(), l_node.getNumber());
      }
      else if (l_node.isString())
      {
        l_obj.put(l_node.getName(), l_node.getString());
      }
      else if (l_node.isChoice())
      {
        l_obj.put(l_node.getName(), l_node.getChoice().getValue());
      }
      else if (l_node.isBasicType())
      {
        // A basic type matching none of the kinds above is written as a string. A node matching
        // nothing adds no key at all.
        l_obj.put(l_node.getName(), l_node.getString());
      }

    }

    return l_obj;
  }

  /***
   * Read data from a node into a JSONObject
   * @param node - Our node
   * @param name - when not null, this name overwrites the name from the node
   * @return JSONObject with data in it
   * @throws DAInvalidTypeException
   */
  private static JSONObject varReader(IDANode node, String name) throws DAInvalidTypeException
  {
    // Same kinds as the list reader, but the key can be overridden by name. Leaf array elements
    // are written only if they are boolean, choice, string or number, so the JSON array can be
    // shorter than the node's child count.
    JSONObject l_obj = new JSONObject();

    if (node.isBoolean())
    {
      l_obj.put(name != null ? name : node.getName(), node.getBoolean());
    }
    else if (node.isArray())
    {
      JSONArray l_array = new JSONArray();
      for (IDANode l_subNode : node.getChildren())
      {
        if (l_subNode.isArray() || l_subNode.isStruct())
        {
          // An array of structs is therefore written as an array of JSON objects, each keyed by
          // member name.
          l_array.put(varReader(l_subNode.getChildren()));
        }
        else
        {
          if (l_subNode.isBoolean())
          {
            l_array.put(l_subNode.getBoolean());
          }
          else if (l_subNode.isChoice())
          {
            l_array.put(l_subNode.getChoice().getValue());
          }
          else if (l_subNode.isString())
          {
            l_array.put(l_subNode.getString());
          }
          else if (l_subNode.isNumber())
          {
            l_array.put(l_subNode.getNumber());
          }
        }
      }

      l_obj.put(name != null ? name : node.getName(), l_array);
    }
    else if (node.isStruct())
    {
      JSONObject l_struct = new JSONObject();
      for (IDANode l_subNode : node.getChildren())
      {
        // Passing null keeps each member's own name as its key.
        JSONObject l_child = varReader(l_subNode, null);
        l_struct.put(l_subNode.getName(), l_child.get(l_subNode.getName()));
      }

      l_obj.put(name != null ? name : node.getName(), l_struct);
    }
    else if (node.isNumber())
    {
      l_obj.put(name != null ? name : node.getName(), node.getNumber());
    }
    else if (node.isString())
    {
      l_obj.put(name != null ? name : node.getName(), node.getString());
    }
    else if (node.isChoice())
    {
      l_obj.put(name != null ? name : node.getName(), node.getChoice().getValue());
    }
    else if (node.isBasicType())
    {
      l_obj.put(name != null ? name : node.getName(), node.getString());
    }

    return l_obj;
  }
}
