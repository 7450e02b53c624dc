package de.galrivio.sopas.etlogic.tasks.common;

import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Map keys are the device UID as a decimal string for a plain device (UID 42 gives "42"), or the
 * slot ID for each assigned slot of a system.
 */
public class TaskUtils {
  /**
   * Returns a map where key = deviceuid and value=list of variables at the given device, in case
   * of an slot container it returns each map for each assigned device.
   * 
   * @param device which shall be used
   * @return map of list of variables
   */
  public static Map<String, List<ICoreVariable>> createVariables(IETDevice device) {
    if (device.isSystem()) {
      // A null name list means every variable of each assigned slot is taken.
      return createSystemVariables(device.toSystem(), null);
    } else {
      return createVariables(device, device.getCoreDevice().getVariables());
    }
  }
  
  /**
   * If the device is available, returns a map where key = deviceuid and value=list of writable
   * variables at the given device, in case of an slot container it returns each map for each
   * assigned device an empty map otherwise.
   * 
   * @param device which shall be used
   * @return map of list of writable variables
   */
  public static Map<String, List<ICoreVariable>> createWritableVariablesMap(IETDevice device) {
    // An unavailable device yields the immutable empty map, so callers must not add to the result.
    if (device.isAvailable()) {
      if (device.isSystem()) {
        return createWritableSystemVariablesMap(device.toSystem());
      } else {
        return createVariables(device, getWritableVariables(device.getCoreDevice()));
      }
    }
    return Collections.emptyMap();
  }
  
  /**
   * returns a map where key = deviceuid and value=list of writable variables at the given device,
   * in case of an slot container it returns each map for each assigned device.
   * 
   * @param system which shall be used
   * @return map of list of writable variables
   */
  public static Map<String, List<ICoreVariable>> createWritableSystemVariablesMap(IETSystem system) {
    if (system.isAvailable()) {
      Map<String, List<ICoreVariable>> l_variables = new HashMap<>();
      // Unassigned slots get no entry. Each slot is cast to ETSlotModelContext, so any other
      // IETSystemSlot implementation throws ClassCastException.
      for (IETSystemSlot l_slot : system.getSystemSlots(l_sltoi -> l_sltoi.isAssigned())) {
        l_variables.put(l_slot.getId(), getWritableVariables(((ETSlotModelContext) l_slot).getCoreDevice()));
      }
      return l_variables;
    }
    return Collections.emptyMap();
  }

  /**
   * Returns a map wher key = deviceuid and value=list of variables!.
   * 
   * @param device which shall be used
   * @param coreVariables which shall be used
   * @return map of list of variables, non null
   */
  public static Map<String, List<ICoreVariable>> createVariables(IETDevice device, Collection<ICoreVariable> coreVariables) {
    Map<String, List<ICoreVariable>> l_variables = new HashMap<>();
    // Copied into a new list, so later changes to the result do not touch coreVariables.
    l_variables.put(Long.toString(device.getUID()), new ArrayList<>(coreVariables));
    return l_variables;
  }

  /**
   * Returns a map which contains the variables with the given names at the given device.
   * 
   * @param device which shall be used
   * @param itemNames which shall be read
   * @return map of list of variables
   */
  public static Map<String, List<ICoreVariable>> createVariables(IETDevice device, List<String> itemNames) {
    if (device.isSystem()) {
      return createSystemVariables(device.toSystem(), itemNames);
    } else {
      List<ICoreVariable> l_variablesToRead = new ArrayList<>(itemNames.size());
      for (String l_varName : itemNames) {
        ICoreVariable l_variable = device.getCoreDevice().getCoreVariable(l_varName);
        // Names that do not resolve, and variables flagged as files, are skipped silently.
        // Duplicate names give duplicate entries in list order.
        if ((l_variable != null) && !l_variable.isFile()) {
          l_variablesToRead.add(l_variable);
        }
      }
      return createVariables(device, l_variablesToRead);
    }
  }

  /**
   * Creates all variables for the given device which are given in the itemNames list.
   * 
   * @param coreDevice which shall be used
   * @param itemNames which shall be read
   * @return List of variables
   */
  private static List<ICoreVariable> createVariables(ICoreDevice coreDevice, List<String> itemNames) {
    List<ICoreVariable> l_variablesToRead = new ArrayList<>(itemNames.size());
    for (String l_varName : itemNames) {
      ICoreVariable l_variable = coreDevice.getCoreVariable(l_varName);
      if ((l_variable != null) && !l_variable.isFile()) {
        l_variablesToRead.add(l_variable);
      }
    }
    return l_variablesToRead;
  }

  /**
   * If the device is container, it returns each map for each assigned device.
   * 
   * @param system which shall be used
   * @param itemNames which shall be read
   * @return map of list of variables.
   */
  private static Map<String, List<ICoreVariable>> createSystemVariables(IETSystem system, List<String> itemNames) {
    Map<String, List<ICoreVariable>> l_variables = new HashMap<>();
    for (IETSystemSlot l_slot : system.getSystemSlots(l_sltoi -> l_sltoi.isAssigned())) {
      List<ICoreVariable> l_variableItems = null;
      // Unlike the named path, this takes all variables, including those flagged as files.
      if (itemNames == null) {
        l_variableItems = new ArrayList<>(((ETSlotModelContext) l_slot).getCoreDevice().getVariables());
      } else {
        l_variableItems = createVariables(((ETSlotModelContext) l_slot).getCoreDevice(), itemNames);
      }
      l_variables.put(l_slot.getId(), l_variableItems);
    }
    return l_variables;
  }
  
  /**
   * Returns a list of writable variables
   * 
   * @param coreDevice which shall be used
   * @return list of variables writable
   */
  private static List<ICoreVariable> getWritableVariables(ICoreDevice coreDevice) {
    return getVariables(coreDevice, var -> var.isWritable());
  }

  private static List<ICoreVariable> getVariables(ICoreDevice coreDevice, Predicate<ICoreVariable> filter) {
    // Returns a new list on each call; the device's own collection is not changed.
    return coreDevice.getVariables().stream().filter(filter).collect(Collectors.toList());
  }

  /**
   * Returns a map which contains all files at the given device, in case of an slot container it
   * returns each for each assigned device.
   * 
   * @param device which shall be used
   * @return map of list of files
   */
  public static Map<String, List<ICoreFile>> createFiles(IETDevice device) {
    if (device.isSystem()) {
      return createSystemFiles(device.toSystem(), null);
    } else {
      return createFiles(device, device.getCoreDevice().getFiles());
    }
  }

  /**
   * Returns a map wher key = deviceuid and value=list of files!.
   * 
   * @param device which shall be used
   * @param coreFiles which shall be used
   * @return map of list of files, non null
   */
  public static Map<String, List<ICoreFile>> createFiles(IETDevice device, Collection<ICoreFile> coreFiles) {
    Map<String, List<ICoreFile>> l_files = new HashMap<>();
    // Copied into a new list, so later changes to the result do not touch coreFiles.
    l_files.put(Long.toString(device.getUID()), new ArrayList<>(coreFiles));
    return l_files;
  }
  
  /**
   * Returns a map which contains the files with the given names at the given device.
   * 
   * @param device which shall be used
   * @param itemNames which shall be read
   * @return map of list of files
   */
  public static Map<String, List<ICoreFile>> createFiles(IETDevice device, List<String> itemNames) {
    if (device.isSystem()) {
      return createSystemFiles(device.toSystem(), itemNames);
    } else {
      List<ICoreFile> l_fileToRead = new ArrayList<>(itemNames.size());
      for (String l_fileName : itemNames) {
        ICoreFile l_file = (ICoreFile) device.getCoreDevice().getFile(l_fileName);
        // Unknown file names are skipped silently, so the list may be shorter than itemNames.
        if (l_file != null) {
          l_fileToRead.add(l_file);
        }
      }
      return createFiles(device, l_fileToRead);
    }
  }
  
  /**
   * If the device is a system, it returns each for each assigned device.
   * 
   * @param system which shall be used
   * @param itemNames which shall be read
   * @return Map of list of files.
   */
  private static Map<String, List<ICoreFile>> createSystemFiles(IETSystem system, List<String> itemNames) {
    Map<String, List<ICoreFile>> l_files = new HashMap<>();
    for (IETSystemSlot l_slot : system.getSystemSlots(l_sltoi -> l_sltoi.isAssigned())) {
      List<ICoreFile> l_fileItems = null;
      // A null name list means every file of each assigned slot is taken.
      if (itemNames == null) {
        l_fileItems = new ArrayList<>(((ETSlotModelContext) l_slot).getCoreDevice().getFiles());
      } else {
        l_fileItems = createFiles(((ETSlotModelContext) l_slot).getCoreDevice(), itemNames);
      }
      l_files.put(l_slot.getId(), l_fileItems);
    }
    return l_files;
  }
  
  /**
   * If the device is available and not a slot container, returns a map where key = deviceuid and
   * value=list of writable files at the given device, in case of an slot container it returns each
   * map for each assigned device an empty map otherwise.
   * 
   * @param device which shall be used
   * @return map of list of writable files
   */
  public static Map<String, List<ICoreFile>> createWritableFilesMap(IETDevice device) {
    if (device.isAvailable()) {
      if (device.isSystem()) {
        return createWritableSystemFilesMap(device.toSystem());
      } else {
        return createFiles(device, getWritableFiles(device.getCoreDevice()));
      }
    }
    return Collections.emptyMap();
  }

  /**
   * returns a map where key = deviceuid and value=list of writable files at the given device, in
   * case of an slot container it returns each map for each assigned device.
   * 
   * @param system which shall be used
   * @return map of list of writable files
   */
  public static Map<String, List<ICoreFile>> createWritableSystemFilesMap(IETSystem system) {
    if (system.isAvailable()) {
      Map<String, List<ICoreFile>> l_files = new HashMap<>();
      // Unassigned slots get no entry; the same ETSlotModelContext cast applies as for variables.
      for (IETSystemSlot l_slot : system.getSystemSlots(l_sltoi -> l_sltoi.isAssigned())) {
        l_files.put(l_slot.getId(), getWritableFiles(((ETSlotModelContext) l_slot).getCoreDevice()));
      }
      return l_files;
    }
    return Collections.emptyMap();
  }

  /**
   * Returns a list of files which are given in the itemNames list.
   * 
   * @param coreDevice which shall be used
   * @param itemNames which shall be read
   * @return List of files
   */
  private static List<ICoreFile> createFiles(ICoreDevice coreDevice, List<String> itemNames) {
    List<ICoreFile> l_filesToRead = new ArrayList<>(itemNames.size());
    for (String l_fileName : itemNames) {
      ICoreFile l_file = (ICoreFile) coreDevice.getFile(l_fileName);
      if (l_file != null) {
        l_filesToRead.add(l_file);
      }
    }
    return l_filesToRead;
  }

  /**
   * Returns a list of writable files at the given device.
   * 
   * @param coreDevice which shall be used
   * @return List of files
   */
  private static List<ICoreFile> getWritableFiles(ICoreDevice coreDevice) {
    return getFiles(coreDevice, file -> file.isWritable());
  }

  private static List<ICoreFile> getFiles(ICoreDevice coreDevice, Predicate<ICoreFile> filter) {
    return coreDevice.getFiles().stream().filter(filter).collect(Collectors.toList());
  }

  /**
   * Iterates over all itemNames and sort them to variables and files.
   * 
   * @param coreDevice
   * @param itemNames
   * @param variables ; to return
   * @param files ; to return
   */
  public static void setAllItems(ICoreDevice coreDevice, List<String> itemNames, List<ICoreVariable> variables, List<ICoreFile> files) {
    // Both output lists are emptied first, so they must be mutable and any earlier contents are
    // lost.
    variables.clear();
    files.clear();
    for (String l_varName : itemNames) {
      ICoreVariable l_variable = coreDevice.getCoreVariable(l_varName);
      // A name is looked up as a file only when no non-file variable matches it. Names matching
      // neither are dropped.
      if ((l_variable != null) && !l_variable.isFile()) {
        variables.add(l_variable);
      } else {
        ICoreFile l_file = (ICoreFile) coreDevice.getFile(l_varName);
        if (l_file != null) {
          files.add(l_file);
        }
      }
    }
  }

  /**
   * Returns the names of the items of all given lists.
   * 
   * @param cidItems lists of variables and files
   * @return list of String
   */
  @SafeVarargs
  public static List<String> getItemNames(List<? extends IDACidItem>... cidItems) {
    // Names are returned in argument and list order, with duplicates kept. A null list among
    // cidItems throws NullPointerException.
    List<String> l_strings = new ArrayList<>();
    for (List<? extends IDACidItem> l_items : cidItems) {
      l_items.forEach(l_item -> {
        l_strings.add(l_item.getName());
      });
    }
    return l_strings;
  }
}
