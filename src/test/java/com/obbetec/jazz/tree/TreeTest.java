/*
 * Shows a Tree over an XmlTreeNode in a real frame and checks that children appear only when a row
 * is expanded and that refreshRoot picks up an element added later. All Swing work runs on the
 * event thread through invokeAndWait, and the test is skipped when no display is available.
 */
package com.obbetec.jazz.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.obbetec.jxl.dom.JXLDocument;
import com.obbetec.jxl.dom.JXLElement;
import com.obbetec.jxl.helper.JXLHelper;
import com.obbetec.jxl.tree.XmlTreeNode;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TreeTest
{
	private JXLElement root;
	private Tree tree;
	private JFrame frame;

	@Test
	public void xmlTreeExpandsOnDemandAndRefreshes() throws Exception
	{
		// Skips the test, rather than failing it, when there is no display.
		assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		// The tree is config > server > port, plus config > client.
		JXLDocument doc = JXLHelper.createDocument("config");
		root = doc.getDocumentElement();
		root.createElement("server").createElement("port", "8080");
		root.createElement("client");
		// The tree and the frame are built on the event dispatch thread, and invokeAndWait waits
		// until they are visible.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				tree = new Tree(new XmlTreeNode(root));
				frame = new JFrame("Tree");
				frame.getContentPane().add(new JScrollPane(tree));
				frame.setSize(300, 200);
				frame.setVisible(true);
			}
		});
		try
		{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run()
				{
					// Row 0 is the root, and a node's label is its element name.
					assertEquals("config", tree.getPathForRow(0).getLastPathComponent().toString());
					// the root comes up expanded, its children collapsed
					assertEquals(3, tree.getRowCount());
					assertEquals("server", tree.getPathForRow(1).getLastPathComponent().toString());
					// server has a child, so it is not a leaf; client has none, so it is a leaf.
					assertEquals(false, tree.getModel().isLeaf(tree.getPathForRow(1).getLastPathComponent()));
					assertEquals(true, tree.getModel().isLeaf(tree.getPathForRow(2).getLastPathComponent()));
					// Expanding server inserts port at row 2, so the rows become config, server,
					// port, client.
					tree.expandRow(1);
					assertEquals(4, tree.getRowCount());
					assertEquals("port", tree.getPathForRow(2).getLastPathComponent().toString());

					// The new element is not shown until refreshRoot reloads the root's children.
					root.createElement("logging");
					((DefaultTreeModel) tree.getModel()).refreshRoot();
					// refreshRoot collapses server again, so the 4 rows are config, server,
					// client, logging, with logging at row 3.
					assertEquals(4, tree.getRowCount());
					assertEquals("logging", tree.getPathForRow(3).getLastPathComponent().toString());
				}
			});
		}
		finally
		{
			// The frame is disposed on the event thread even when an assertion failed.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run()
				{
					frame.dispose();
				}
			});
		}
	}
}
