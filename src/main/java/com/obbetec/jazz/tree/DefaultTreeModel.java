package com.obbetec.jazz.tree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model over TreeNode objects. Each node's children array is fetched once and reused while
 * useCache is true; refreshRoot drops the cached arrays.
 */
public class DefaultTreeModel implements TreeModel
{
	private TreeNode rootNode;
	private Vector listenerList;
	private Hashtable nodeCache;
	
	/** set this variable to false in order to bypass all caching functionality **/
	private boolean useCache = true;
	
	public DefaultTreeModel(TreeNode rootNode)
	{
		super();
		
		listenerList = new Vector();
		this.rootNode = rootNode;
		nodeCache = new Hashtable();
	}
	
	
	/** 
	 * Returns the node's children. Puts the resulting array in the node
	 * cache hashtable, to retreive the values from later.
	**/
	private TreeNode[] getChildrenCached(Object node)
	{
		TreeNode parent = (TreeNode) node;
		
		TreeNode[] children;
		// Cache lookup uses the node's equals and hashCode. getChildren must not return null:
		// Hashtable rejects null values, and callers read the array length.
		if (useCache)
		{
			// try the cache
			children = (TreeNode[]) nodeCache.get(parent);
			
			if (children == null)
			{
				children = parent.getChildren();
				nodeCache.put(parent, children);
			}
		}
		else
		{
			// cache disabled
			children = parent.getChildren();
		}
		
		return children;
	}
	
	
	public Object getChild(Object parent, int index)
	{
		return getChildrenCached(parent)[index];
	}
	
	
	public int getChildCount(Object parent)
	{
		return getChildrenCached(parent).length;
	}
	
	
	public int getIndexOfChild(Object parent, Object compare)
	{
		for (int i=0; i < getChildCount(parent); i++)
		{
			// Identity comparison; -1 means compare is not a child of parent.
			if (getChild(parent, i) == compare)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	
	public Object getRoot()
	{
		return rootNode;
	}
	
	
	public boolean isLeaf(Object node)
	{
		return ((TreeNode) node).isLeaf();
	}
	
	
	public void addTreeModelListener(TreeModelListener l)
	{
		listenerList.addElement(l);
	}
	
	
	public void removeTreeModelListener(TreeModelListener l)
	{
		listenerList.removeElement(l);
	}
	
	
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// the changed node is looked up but not otherwise used
		path.getLastPathComponent();
	}
	
	
	public void refreshRoot()
	{
		// Reports the whole tree under the root as changed; the children are fetched anew.
		nodeCache.clear();
		TreeModelEvent event = new TreeModelEvent(this, new TreePath(rootNode));
	
		fireEvent(event);
	}
	
	
	
	public void fireEvent(TreeModelEvent event)
	{
		// Every event is delivered as treeStructureChanged, in listener registration order.
		Enumeration e = listenerList.elements();
		while (e.hasMoreElements())
		{
			TreeModelListener l = (TreeModelListener) e.nextElement();
			l.treeStructureChanged(event);
		}
	}
}
