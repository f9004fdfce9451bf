package com.obbetec.jazz.tree;

import javax.swing.JTree;

/*------------------------------------------------------------------------------------------
 * CLASS:		Tree
				
FORES:			Provides the concept of a tree and associated data 
				organization functions. Used by tree control elements.
------------------------------------------------------------------------------------------*/

public class Tree extends JTree
{
	public Tree()
	{
		super();
		
		// The root node is shown as a row of its own.
		setRootVisible(true);
		
		// add the mouse listener that selects the node under the mouse
		addMouseListener(new DefaultTreeMouseListener(this));
	}
	
	
	/** Constructs a tree with the specified root node **/
	public Tree(TreeNode rootNode)
	{
		this();
		// this() runs first, so the mouse listener is in place before this model replaces JTree's
		// default one.
		setModel(new DefaultTreeModel(rootNode));
	}
}
