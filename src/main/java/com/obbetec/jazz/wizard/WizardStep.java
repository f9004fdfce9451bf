package com.obbetec.jazz.wizard;

import javax.swing.JPanel;

/**
 * A getNextStep result of null ends the wizard and closes the frame; an exception keeps the
 * current step.
 */
public interface WizardStep
{
	/** allow the wizard step to initialize itself **/
	public void init(WizardContext ctx);
	
	/** return the JPanel for this step to be displayed within **/
	public JPanel getPanel();

	/** trigger the action (called when the "next" button is pressed) **/
	public WizardStep getNextStep();
}
