package ixrevel.ui.importwizard;

/**
 * Thrown by a wizard panel that has changed the wizard's state itself, so the wizard stays open.
 */
public class ImportWizardStateChangeExcpetion extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message or cause; the exception itself is the signal that the panel changed the
	 * state.
	 */
	public ImportWizardStateChangeExcpetion() {
		super();
	}
}
