package ixrevel.ui.importwizard;

import java.util.EventListener;

/**
 * Hears of changes of a field assignment.
 */
public interface FieldAssignmentListener extends EventListener {
	/**
	 * The event's source is the object whose assignment changed.
	 */
	void assignmentChanged(FieldAssignmentEvent event);
}
