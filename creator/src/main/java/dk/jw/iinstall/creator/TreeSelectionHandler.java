package dk.jw.iinstall.creator;

import javax.swing.JButton;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

//
// Class for handling selection of Nodes on Tree
//
final class TreeSelectionHandler implements TreeSelectionListener {

	// Members
	private iinstcrt creator;
	private final JButton addObjectButton;
	private final JButton editGroupButton;
	private final JButton removeButton;
	private final JButton addGroupButton;

	//
	// Constructor
	//
	TreeSelectionHandler (final iinstcrt creator, final JButton addObjectButton, final JButton editGroupButton, final JButton removeButton, final JButton addGroupButton) {
		this.creator = creator;
		this.addObjectButton = addObjectButton;
		this.editGroupButton = editGroupButton;
		this.removeButton = removeButton;
		this.addGroupButton = addGroupButton;
	}

	//
	// ValueChanged for Trees Nodes
	//
	public final void valueChanged(TreeSelectionEvent e) {
		creator.logger.info("GroupObj-Changed: Start");

		// Disable buttons
		addObjectButton.setEnabled(false);
		editGroupButton.setEnabled(false);
		removeButton.setEnabled(false);
		addGroupButton.setEnabled(false);

		// Which node have we selected?
		if (e.getPath().getPathCount() == 2) {
			creator.logger.info("GroupObj-Changed: Clicked on a group");
			// A group
			// Enable buttons
			addGroupButton.setEnabled(true);
			editGroupButton.setEnabled(true);
			addObjectButton.setEnabled(true);
			removeButton.setEnabled(true);
			// Save selected group
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) creator.groupTree.getLastSelectedPathComponent();
			if (node == null) {
				return;
			}
			// The remembered group is where AddGroupListener inserts the next new group and
			// AddObjectActionListener adds the next object.
			creator.selectedGroup = node;
		} else if (e.getPath().getPathCount() == 3) {
			creator.logger.info("GroupObj-Changed: Clicked on an object");
			// An object
			// Enable buttons
			addObjectButton.setEnabled(true);
			editGroupButton.setEnabled(true);
			removeButton.setEnabled(true);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) creator.groupTree.getLastSelectedPathComponent();
			if (node == null) {
				return;
			}
			// Remember the object's group
			creator.selectedGroup = node.getParent();
		}
		creator.logger.info("GroupObj-Changed: End");
	}
}
