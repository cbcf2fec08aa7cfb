/*
 * An event that carries only its source, which EventObject refuses if null.
 */
package ixrevel.ui.importwizard;

import java.util.EventObject;

/**
 * A field assignment has changed.
 */
public class FieldAssignmentEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public FieldAssignmentEvent(Object source) {
		super(source);
	}
}
