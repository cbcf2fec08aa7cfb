/*
 * Keeps tree model listeners in a Swing EventListenerList and notifies them, while subclasses
 * supply the tree itself and call the fire methods after changing it. Each fire method builds one
 * TreeModelEvent from its arguments and hands that same event to every listener registered when it
 * is called.
 */
package ixrevel.ui.swing.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * Keeps the listeners of a tree model and tells them of changes; subclasses give the tree.
 */
public abstract class AbstractTreeModel implements TreeModel {
	protected final EventListenerList listenerList = new EventListenerList();

	@Override
	public void addTreeModelListener(TreeModelListener listener) {
		listenerList.add(TreeModelListener.class, listener);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener) {
		listenerList.remove(TreeModelListener.class, listener);
	}

	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
		for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class))
			listener.treeStructureChanged(event);
	}

	/**
	 * Unlike the structure notice above, this tells listeners that the given nodes kept their
	 * place but changed in content.
	 */
	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
		for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class))
			listener.treeNodesChanged(event);
	}
}
