package com.obbetec.jazz.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Tracks the TreeNode last pressed or popup-clicked in the given Tree.
 */
public class DefaultTreeMouseListener extends MouseAdapter
{
	private Tree tree;
	private TreeNode selectedNode;
	
	/** Creates new DefaultTreeMouseListener */
	public DefaultTreeMouseListener(Tree tree)
	{
		super();
		this.tree = tree;
	}
	
	
	public void mousePressed(MouseEvent e)
	{
		super.mousePressed(e);
		
		if (selectedNode != null)
		{
			
		}
		
		// get the treenode which is under the mouse.
		selectedNode = getNode(tree, e);

		if (selectedNode != null)
		{
			
		}
	}
	
	
	public void mouseReleased(MouseEvent e)
	{
		super.mouseReleased(e);
		
		// Checked on release; on platforms that flag the popup trigger on press, this branch is
		// skipped and only mousePressed has updated selectedNode.
		if (e.isPopupTrigger())
		{
			// get the treenode which is under the right mouse button.
			selectedNode = getNode(tree, e);
			
			if (selectedNode != null)
			{
				
			}
		}
	}
	
	
	
	/**
	 * Returns the TreeNode which located at the position of the mouse
	 * Returns null if mouse coordinates were not over a TreeNode.
	 */
	protected TreeNode getNode(JTree tree, MouseEvent mouseEvent)
	{
		// get the row where the mouse clicked.
		int selRow = tree.getRowForLocation(mouseEvent.getX(), mouseEvent.getY());

		// check if row was valid . i.e the mouse was over one of the rows of the tree..
		if (selRow != -1)
		{
			// get the actual path from where the mouse clicked.
			TreePath selPath = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());

			// select the row in the tree.
			tree.setSelectionPath(selPath);

			// get the last component which is the node clicked.
			Object node = selPath.getLastPathComponent();

			// By now the row under the mouse has been selected, even if its node turns out not to
			// be a TreeNode.
			if (node != null && node instanceof TreeNode)
			{
				return (TreeNode) node;
			}
		}

		return null;
	}	
}
