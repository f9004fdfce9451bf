/*
 * Adapts a JXL DOM element to the TreeNode interface so a document can be walked as a tree. Each
 * node wraps one element and caches its name when built. Children are wrapped afresh on every
 * getChildren call, so nothing below this node is cached. A JXLException from the element is
 * printed to standard output and replaced with a fallback value rather than thrown.
 */
package com.obbetec.jxl.tree;

import com.obbetec.jazz.tree.TreeNode;
import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.dom.JXLException;

import java.util.ArrayList;

public class XmlTreeNode implements TreeNode
{
    private JXLElement jxlElement;
    private String name;

    public XmlTreeNode(JXLElement jxlElement)
    {
        this.jxlElement = jxlElement;
        try {
            // The name is cached so toString has a fallback; "UNKNOWN" is used when it cannot be
            // read.
            this.name = jxlElement.getName();
        } catch(JXLException jxle) {
            System.out.println("Error retrieving name from " + jxlElement + " - " + jxle.getMessage());
            this.name = "UNKNOWN";
        }
    }

    public TreeNode[] getChildren()
    {
        ArrayList coll = new ArrayList();

        try {
            JXLElement[] child = jxlElement.getElementList();
            for(int i=0;i<child.length;i++) {
                coll.add(new XmlTreeNode(child[i]));
            }

        } catch(JXLException jxle) {
            // If getElementList fails, nothing has been added yet, so an empty array is returned.
            System.out.println("Error retrieving child nodes from " + name + " - " + jxle.getMessage());
        }

        TreeNode [] nodeList = new TreeNode[coll.size()];
        coll.toArray(nodeList);

        return nodeList;
    }

    public boolean isLeaf()
    {
        try {
            int len = jxlElement.getElementList().length;
            return (len == 0) ? true : false;

        } catch(JXLException jxle) {
            System.out.println("Error retrieving child nodes from " + name + " - " + jxle.getMessage());
            // A child list that cannot be read is treated as having no children.
            return true;
        }
    }

    public String toString()
    {
        try {
            return jxlElement.getName();
        } catch(JXLException jxle) {
            System.out.println("Error retrieving child nodes from " + name + " - " + jxle.getMessage());
            return name;
        }
    }
}
