/*
 * Runs WizardStep panels in one frame over a shared WizardContext, with Back, Next and Cancel
 * buttons below the shown panel. addWizardStep initialises and pushes every step it is given, but
 * only the first becomes current and is shown. Next asks the current step for its successor,
 * initialises it, pushes it and shows its panel, or disposes the frame when there is none. Back is
 * disabled at construction, nothing here enables it, and its command is ignored, so the stack only
 * grows.
 */
package com.obbetec.jazz.wizard;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class WizardInternalFrame extends JFrame implements ActionListener
{
	private static final String CMD_PREV		= "prev";
	private static final String CMD_NEXT		= "next";
	private static final String CMD_CANCEL		= "cancel";
	
	private JPanel buttonPanel;
	
	private JPanel contentPanel;
	
	private JButton btnPrev;
	private JButton btnNext;
	private JButton btnCancel;
	
	private WizardContext ctx;
	/**
	 * Receives every added step and every step reached by Next; it is never popped or read, so
	 * currentStep alone decides what is shown.
	 */
	private Stack stack = new Stack();
	private WizardStep currentStep;
	
	public WizardInternalFrame()
	{
		super("Wizard");
		
		ctx = new WizardContext();
		
		btnPrev					= new JButton("<< Back");
		btnPrev.setActionCommand(CMD_PREV);
		btnPrev.addActionListener(this);
		// Stays disabled: no code in this class enables Back again.
		btnPrev.setEnabled(false);
		
		btnNext					= new JButton("Next >>");
		btnNext.setActionCommand(CMD_NEXT);
		btnNext.addActionListener(this);
		
		btnCancel = new JButton("Cancel");
		btnCancel.setActionCommand(CMD_CANCEL);
		btnCancel.addActionListener(this);
		
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		buttonPanel.add(btnPrev);
		buttonPanel.add(btnNext);
		buttonPanel.add(btnCancel);
		
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		// set the constaints
		gbc.gridx				= 0;
		// Row 4 puts the buttons below the content panel, which setContent places in rows 0 to 2.
		gbc.gridy				= 4;
		gbc.gridheight			= 1;
		gbc.insets				= new Insets(5,5,5,5);
		
		// add the button panel
		getContentPane().add(buttonPanel, gbc);
	}
	
	
	public WizardInternalFrame(WizardStep firstStep)
	{
		this();
		
		addWizardStep(firstStep);
	}
	
	
	
	public void setProperty(String key, String value)
	{
		ctx.setDefault(key, value);
	}
	
	
	
	public void addWizardStep(WizardStep step)
	{
		step.init(ctx);
		// Every added step is pushed, yet Next follows getNextStep rather than this stack, so
		// steps added after the first are initialised but not shown by Next.
		stack.push(step);
		
		if (currentStep == null)
		{
			currentStep = step;
			
			setContent(currentStep.getPanel());
		}
	}
	
	
	
	public void setContent(JPanel panel)
	{
		// remove any former panel
		if (contentPanel != null)
		{
			getContentPane().remove(contentPanel);
		}
		contentPanel = panel;
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		// set the constraints
		gbc.gridx				= 0;			
		gbc.gridy				= 0;		
		
		gbc.weightx				= 1.0;
		gbc.weighty				= 1.0;
		
		gbc.gridwidth 			= 1;
		gbc.gridheight 			= 3;
		gbc.fill 				= GridBagConstraints.BOTH;
		
		gbc.insets 				= new Insets(5,5,5,5);
		
		contentPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		
		getContentPane().add(contentPanel, gbc);
		
		getContentPane().invalidate();
		getContentPane().validate();
		
		repaint();
	}
	
	
	public void actionPerformed(ActionEvent ae)
	{
		String action = ae.getActionCommand();
		if (action.equals(CMD_NEXT))
		{
			try
			{
				// If getNextStep or init throws, the exception is printed and the current step
				// stays on screen.
				WizardStep newStep = currentStep.getNextStep();
				
				// If there's no new step to go to, then 
				// we're done!
				if (newStep == null)
				{
					dispose();
				}
				else
				{
					newStep.init(ctx);
					currentStep = newStep;
					
					stack.push(currentStep);
						
					setContent(currentStep.getPanel());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (action.equals(CMD_PREV))
		{
			// stepping back does nothing in this frame
		}
		else if (action.equals(CMD_CANCEL))
		{
			dispose();
		}
	}
}
