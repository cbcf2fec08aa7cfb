/*
 * Stand-in for the JWizardComponent library, which no package registry serves: only the members
 * that the import wizard uses, written for it.
 */
package jwizardcomponent;

import javax.swing.JPanel;

/**
 * One step of a wizard.
 */
public abstract class JWizardPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final transient DefaultRetraceableJWizardComponents wizardComponents;

	protected JWizardPanel(DefaultRetraceableJWizardComponents wizardComponents, String title) {
		this.wizardComponents = wizardComponents;
		setName(title);
	}

	public DefaultRetraceableJWizardComponents getWizardComponents() {
		return wizardComponents;
	}

	/** Called each time the panel is shown. */
	public void update() {
	}

	/** Called by the next button. */
	public void next() {
	}

	/** Called by the back button. */
	public void back() {
	}

	/**
	 * Shows the given panel instead of this one.
	 */
	protected void switchPanel(JWizardPanel panel) {
		wizardComponents.switchPanel(this, panel);
	}

	protected void setNextButtonEnabled(boolean enabled) {
		wizardComponents.getNextButton().setEnabled(enabled);
	}

	protected void setFinishButtonEnabled(boolean enabled) {
		wizardComponents.getFinishButton().setEnabled(enabled);
	}
}
