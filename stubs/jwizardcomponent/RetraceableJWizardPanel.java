/*
 * Stand-in for the JWizardComponent library, which no package registry serves: only the members
 * that the import wizard uses, written for it.
 */
package jwizardcomponent;

/**
 * A wizard step whose back() returns to the panel that switched to it.
 */
public abstract class RetraceableJWizardPanel extends JWizardPanel {
	private static final long serialVersionUID = 1L;

	protected RetraceableJWizardPanel(DefaultRetraceableJWizardComponents wizardComponents, String title) {
		super(wizardComponents, title);
	}

	@Override
	public void back() {
		getWizardComponents().back();
	}
}
