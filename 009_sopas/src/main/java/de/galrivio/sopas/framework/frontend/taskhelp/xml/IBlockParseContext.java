package de.galrivio.sopas.framework.frontend.taskhelp.xml;

import de.galrivio.sopas.framework.frontend.taskhelp.BlockInfo;

/**
 * The context for parsing Blocks. Note that blocks may be children of another block (block context)
 * or children of a TaskHelp (TaskHelp context). Therefore this interface only defines the methods
 * common to both types of contexts.
 */
public interface IBlockParseContext {

  /**
   * Called with each child block once that block has been fully parsed.
   */
  void addBlockInfo(BlockInfo info);
}
