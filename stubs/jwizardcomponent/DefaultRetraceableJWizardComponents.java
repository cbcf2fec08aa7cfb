/*
 * Stand-in for the JWizardComponent library, which no package registry serves: only the members
 * that the import wizard uses, written for it.
 */
package jwizardcomponent;

import java.awt.CardLayout;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The state of a wizard: its panels in a container that shows the current one, the back, next,
 * finish and cancel buttons, and the way back through the panels that were switched from.
 */
public class DefaultRetraceableJWizardComponents {
	private final CardLayout cards = new CardLayout();
	private final JPanel wizardPanelsContainer = new JPanel(cards);
	private final JButton backButton = new JButton("< Zurück");
	private final JButton nextButton = new JButton("Weiter >");
	private final JButton finishButton = new JButton("Fertig");
	private final JButton cancelButton = new JButton("Abbrechen");
	private final Deque<JWizardPanel> previousPanels = new ArrayDeque<>();
	private JWizardPanel currentPanel;

	public DefaultRetraceableJWizardComponents() {
		backButton.addActionListener(event -> currentPanel.back());
		nextButton.addActionListener(event -> currentPanel.next());
	}

	public void addWizardPanel(JWizardPanel panel) {
		wizardPanelsContainer.add(panel, Integer.toHexString(System.identityHashCode(panel)));
	}

	public JPanel getWizardPanelsContainer() {
		return wizardPanelsContainer;
	}

	public JWizardPanel getCurrentPanel() {
		return currentPanel;
	}

	/**
	 * Shows the panel without a way back, as the first one of the wizard.
	 */
	public void setCurrentPanel(JWizardPanel panel) {
		previousPanels.clear();
		show(panel);
	}

	void switchPanel(JWizardPanel from, JWizardPanel to) {
		previousPanels.push(from);
		show(to);
	}

	void back() {
		if (!previousPanels.isEmpty())
			show(previousPanels.pop());
	}

	/**
	 * Each panel starts with next enabled and finish disabled; its update() changes that.
	 */
	private void show(JWizardPanel panel) {
		currentPanel = panel;
		cards.show(wizardPanelsContainer, Integer.toHexString(System.identityHashCode(panel)));
		nextButton.setEnabled(true);
		finishButton.setEnabled(false);
		panel.update();
		updateComponents();
	}

	public void updateComponents() {
		backButton.setEnabled(!previousPanels.isEmpty());
	}

	public JButton getBackButton() {
		return backButton;
	}

	public JButton getNextButton() {
		return nextButton;
	}

	public JButton getFinishButton() {
		return finishButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}
}
