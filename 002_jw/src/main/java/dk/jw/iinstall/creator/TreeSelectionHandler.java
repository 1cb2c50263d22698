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
	private final JButton firstButton;
	private final JButton secondButton;
	private final JButton thirdButton;
	private final JButton fourthButton;

	//
	// Constructor
	//
	TreeSelectionHandler (final iinstcrt creator, final JButton firstButton, final JButton secondButton, final JButton thirdButton, final JButton fourthButton) {
		this.creator = creator;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
		this.thirdButton = thirdButton;
		this.fourthButton = fourthButton;
	}

	//
	// ValueChanged for Trees Nodes
	//
	public final void valueChanged(TreeSelectionEvent e) {
		creator.logger.info("GroupObj-Changed: Start");

		// Disable buttons
		firstButton.setEnabled(false);
		secondButton.setEnabled(false);
		thirdButton.setEnabled(false);
		fourthButton.setEnabled(false);

		// Which node have we selected?
		if (e.getPath().getPathCount() == 2) {
			creator.logger.info("GroupObj-Changed: Clicked on a group");
			// A group
			// Enable buttons
			fourthButton.setEnabled(true);
			secondButton.setEnabled(true);
			firstButton.setEnabled(true);
			thirdButton.setEnabled(true);
			// Save selected group
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) creator.groupTree.getLastSelectedPathComponent();
			if (node == null) {
				return;
			}
			// The remembered group is where AddGroupListener inserts the next new group and
			// AddObjectActionListener adds the next object.
			creator.selectedObject = node;
		} else if (e.getPath().getPathCount() == 3) {
			creator.logger.info("GroupObj-Changed: Clicked on an object");
			// An object
			// Enable buttons
			firstButton.setEnabled(true);
			secondButton.setEnabled(true);
			thirdButton.setEnabled(true);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) creator.groupTree.getLastSelectedPathComponent();
			if (node == null) {
				return;
			}
			// Remember the object's group
			creator.selectedObject = node.getParent();
		}
		creator.logger.info("GroupObj-Changed: End");
	}
}
