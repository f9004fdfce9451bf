/*
 * Runs a sequence of WizardStep panels in one frame, with Back, Next and Cancel buttons below the
 * current step's panel. Every step shares one WizardContext, which setProperty fills and each
 * step's init receives. Next asks the current step for its successor, initialises it, pushes it on
 * the stack and shows its panel; a null successor closes the frame. Back pops the stack and shows
 * the step now on top, so the stack holds the path from the first step to the one on screen.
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

/*------------------------------------------------------------------------------
CLASS:			WizardFrame
				
FORES:			Represents the main wizard frame. Is responsible for managing
				commands for progressing through the wizard.
------------------------------------------------------------------------------*/

public class WizardFrame extends JFrame implements ActionListener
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
	 * Steps in the order they were reached; the top entry is always currentStep.
	 */
	private Stack stack = new Stack();
	private WizardStep currentStep;
	
	
	public WizardFrame()
	{
		super("Wizard");
		
		ctx = new WizardContext();
		
		btnPrev					= new JButton("<< Back");
		btnPrev.setActionCommand(CMD_PREV);
		btnPrev.addActionListener(this);
		// Back starts disabled because there is no earlier step; Next enables it, and Back
		// disables it again once only one step remains.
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
	
	
	public WizardFrame(WizardStep firstStep)
	{
		this();
		
		addWizardStep(firstStep);
	}
	
	
	
	public void setProperty(String key, String value)
	{
		ctx.setDefault(key, value);
	}
	
	
	
	/**
	 * Every step gets init with the shared context; only the first step added is shown and pushed,
	 * and later ones are only initialised.
	 */
	public void addWizardStep(WizardStep step)
	{
		step.init(ctx);
		
		if (currentStep == null)
		{
			stack.push(step);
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
		
		// Weights of 1.0 with fill BOTH give the step panel all spare space on resize, while the
		// button panel, with default zero weights, keeps its preferred size.
		gbc.weightx				= 1.0;
		gbc.weighty				= 1.0;
		
		gbc.gridwidth 			= 1;
		gbc.gridheight 			= 3;
		gbc.fill 				= GridBagConstraints.BOTH;
		
		gbc.insets 				= new Insets(5,5,5,5);
		
		contentPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		
		getContentPane().add(contentPanel, gbc);
		
		// Re-lays out the content pane after the swap so the new panel is sized and shown.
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
				
				// Runs even after dispose; it is skipped when getNextStep or init throws, and then
				// the old step stays shown.
				btnPrev.setEnabled(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (action.equals(CMD_PREV))
		{
			// Back is disabled whenever one entry remains, so this pop leaves a step for peek;
			// popping the last entry would make peek throw EmptyStackException.
			stack.pop();
			
			currentStep = (WizardStep) stack.peek();
			setContent(currentStep.getPanel());
			
			// back at the first step, nothing to go back to
			if (stack.size() == 1)
			{
				btnPrev.setEnabled(false);
			}
		}
		else if (action.equals(CMD_CANCEL))
		{
			dispose();
		}
	}
}
