/*
 * Drives a WizardFrame on the event thread by clicking its Back, Next and Cancel buttons, which
 * are found by their text. Each Step logs its init calls, writes the "user" property into its
 * label when its panel is fetched, and records itself as "last" in the shared context when asked
 * for the next step. A step whose next is null ends the wizard, and the tests check which panel is
 * in the content pane after each click.
 */
package com.obbetec.jazz.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WizardFrameTest
{
	/** A step showing one label, which reads the "user" property when the step is shown. */
	static class Step implements WizardStep
	{
		String title;
		WizardStep next;
		WizardContext ctx;
		/**
		 * The panel is what the frame shows; showing() checks its parent.
		 */
		JPanel panel = new JPanel();
		JLabel label = new JLabel();
		/**
		 * The log list is shared by all steps, so the order of init calls across steps can be
		 * checked.
		 */
		List log;

		Step(String title, List log)
		{
			this.title = title;
			this.log = log;
			panel.add(label);
		}

		public void init(WizardContext ctx)
		{
			this.ctx = ctx;
			log.add("init " + title);
		}

		public JPanel getPanel()
		{
			// The "user" property is read each time the panel is fetched, not when the step is
			// created.
			label.setText(title + " for " + ctx.getProperty("user"));
			return panel;
		}

		public WizardStep getNextStep()
		{
			// "last" is set before next is returned, so after the final Next it names the step
			// that was showing at the end.
			ctx.setProperty("last", title);
			return next;
		}
	}

	private WizardFrame frame;
	private Step one, two;
	private List log = new ArrayList();

	/**
	 * Searches the container tree depth first for a button with exactly this text and returns null
	 * when there is none; a matching subtree is searched twice, once to test and once to return.
	 */
	static JButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				return (JButton) child;
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}

	/**
	 * Clicks on the event thread and waits, so the frame has finished the step change before the
	 * caller checks anything.
	 */
	private void click(final String text) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				button(frame, text).doClick();
			}
		});
	}

	/**
	 * A step is showing only while its panel is the direct child of the content pane.
	 */
	private boolean showing(Step s)
	{
		return s.panel.getParent() == frame.getContentPane();
	}

	/**
	 * Builds the chain one -> two -> null and opens the frame on the first step, with user set to
	 * ann.
	 */
	private void open() throws Exception
	{
		one = new Step("one", log);
		two = new Step("two", log);
		one.next = two;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				frame = new WizardFrame();
				frame.setProperty("user", "ann");
				frame.addWizardStep(one);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	@Test
	public void stepsWithBackNextAndNullClosing() throws Exception
	{
		assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		open();
		try
		{
			assertTrue(showing(one));
			assertEquals("one for ann", one.label.getText());
			// Back is disabled on the first step.
			assertFalse(button(frame, "<< Back").isEnabled());

			click("Next >>");
			assertTrue(showing(two) && !showing(one));
			assertEquals("two for ann", two.label.getText());
			// Both steps share one context, so "last", set by one during Next, is visible to two.
			assertSame(one.ctx, two.ctx);
			assertEquals("one", two.ctx.getProperty("last"));
			assertTrue(button(frame, "<< Back").isEnabled());

			click("<< Back");
			assertTrue(showing(one) && !showing(two));
			assertFalse(button(frame, "<< Back").isEnabled());

			click("Next >>");
			assertTrue(showing(two));
			// init runs for two on each forward move, twice here, but only once for one.
			assertEquals("[init one, init two, init two]", log.toString());

			// Next on the last step gets null, which closes the frame, so it is no longer
			// displayable.
			click("Next >>");
			assertFalse(frame.isDisplayable());
			assertEquals("two", one.ctx.getProperty("last"));
		}
		finally
		{
			frame.dispose();
		}
	}

	@Test
	public void cancelCloses() throws Exception
	{
		assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		open();
		try
		{
			// Cancel alone is enough to close the frame.
			click("Cancel");
			assertFalse(frame.isDisplayable());
		}
		finally
		{
			frame.dispose();
		}
	}

	@Test
	public void backReturnsToTheFirstOfSeveralAddedSteps() throws Exception
	{
		assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
		open();
		try
		{
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run()
				{
					// Adds two by hand as well; the Back check below then expects Next and Back to
					// lead back to one.
					frame.addWizardStep(two);
				}
			});
			click("Next >>");
			click("<< Back");
			assertTrue(showing(one) && !showing(two));
		}
		finally
		{
			frame.dispose();
		}
	}
}
