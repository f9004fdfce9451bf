package com.obbetec.jazz.tree;

/*------------------------------------------------------------------------------------------
 * INTERFACE:	TreeNode
			
USE:			Declares basic structure required for a tree within the jazz 
				package framework.

Note:			Nodes are asked to generate a sub-tree in the form of an array of 
				objects. Thus the implementor is free to use whatever means deemed
				appropriate for structuring the data.
------------------------------------------------------------------------------------------*/


public interface TreeNode
{
	// return children for the node
	public TreeNode[] getChildren();
	
	/**
	 * DefaultTreeModel answers isLeaf from here rather than from the child count, and keeps the
	 * first getChildren array per node.
	 */
	public boolean isLeaf(); 
}
