package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

//
// Class for adding groups in struttree
//
final class AddGroupListener implements ActionListener {

	// Members
	private iinstcrt creator;
	private final JButton addObjectButton;
	private final JButton editGroupButton;
	private final JButton removeButton;
	private final JButton addGroupButton;

	//
	// Constructor
	//
	AddGroupListener (final iinstcrt creator, final JButton addObjectButton, final JButton editGroupButton, final JButton removeButton, final JButton addGroupButton) {
		this.creator = creator;
		this.addObjectButton = addObjectButton;
		this.editGroupButton = editGroupButton;
		this.removeButton = removeButton;
		this.addGroupButton = addGroupButton;
	}

	//
	// ActionListener for adding groups to tree
	//
	public final void actionPerformed(ActionEvent e) {

		creator.logger.info("BtnAdNewGroup-Clicked: Start");

		// Show input dialog box
		String newNodeString = JOptionPane.showInputDialog(creator.frame, "Enter name for new group");

		// Only Cancel, which returns null, stops the add. Any entered text, even blank, becomes a
		// new group.
		if (newNodeString != null) {
			creator.logger.info("BtnAdNewGroup-Clicked: Entered new group name: " + newNodeString);
			// Get tree model
			DefaultTreeModel treeModel = (DefaultTreeModel) creator.groupTree.getModel();
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
			// Create new node
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newNodeString);
			// Is there a selected node?
			if (rootNode.getChildCount() != 0 && creator.selectedGroup != null) {
				// We have a selected group and a list of existing groups
				DefaultMutableTreeNode node;
				// The new group goes directly after the remembered group. For example, with groups
				// A, B, C and B remembered at index 1, it is inserted at index 2, before C.
				for (int i = 0; i < rootNode.getChildCount(); i++) {
					node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
					if (node == creator.selectedGroup) {
						// Insert as sibling to selected node
						rootNode.insert(newNode, i + 1);
						break;
					}
				}
			} else {
				// With no groups yet or no remembered group, the new group is appended as the last
				// child of the root.
				rootNode.add(newNode);
			}
			// Reload our tree
			treeModel.reload();
			// Disable buttons
			addObjectButton.setEnabled(false);
			editGroupButton.setEnabled(false);
			removeButton.setEnabled(false);
			addGroupButton.setEnabled(true);

			// Clearing the remembered group means the next add appends at the end until a group is
			// selected again.
			creator.selectedGroup = null;
			iinstcrt.setChangeMark(creator, true);
		} else {
			creator.logger.info("BtnAdNewGroup-Clicked: Canceled add of new group");
		}
		creator.logger.info("BtnAdNewGroup-Clicked: End");
	}
}
