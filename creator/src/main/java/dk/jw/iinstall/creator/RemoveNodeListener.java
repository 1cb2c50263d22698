package dk.jw.iinstall.creator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

//
// Class for Remove-button on panes
//
final class RemoveNodeListener implements ActionListener {

	// Members
	private iinstcrt creator;

	//
	// Constructor
	//
	RemoveNodeListener (iinstcrt creator) {
		this.creator = creator;
	}

	//
	// Actionlistener for Nodes remove button
	//
	public final void actionPerformed(ActionEvent e) {
		// Path count gives the tree level: 2 is a group directly under the root, 3 is an object
		// inside a group. Any other depth, such as the root at 1, shows no dialog and changes
		// nothing.
		creator.logger.info("BtnRemove-Clicked: Start");
		// After a removal the tree has no selection, though the buttons may still be enabled
		if (creator.groupTree.getSelectionPath() == null) {
			return;
		}

		// Which level are we at? 2 = Group, 3 = Object
		if (creator.groupTree.getSelectionPath().getPathCount() == 2) {
			// Group - Are you sure?
			creator.logger.info("BtnRemove-Clicked: Do you want to remove the selected group and all it's objects?");
			int dialogResult = JOptionPane.showConfirmDialog(creator.frame, "Do you want to remove the selected group and all it's objects?", "iInstall Reborn - Creator", JOptionPane.YES_NO_OPTION);
			if (dialogResult == JOptionPane.YES_OPTION) {
				creator.logger.info("BtnRemove-Clicked: User replied YES");
				// Yes - Remove Node and reload tree
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) creator.groupTree.getSelectionPath().getLastPathComponent();
				// removeFromParent detaches the node together with all its children, so removing a
				// group also drops every object in it.
				selectedNode.removeFromParent();
				// Editing the nodes directly does not notify the model, so reload is what makes
				// the tree view show the removal.
				DefaultTreeModel treeModel = (DefaultTreeModel) creator.groupTree.getModel();
				treeModel.reload();
				// Marking the script changed makes Next on the opening pane ask whether to save
				// first.
				iinstcrt.setChangeMark(creator, true);
			} else {
				creator.logger.info("BtnRemove-Clicked: User replied NO");
			}
		}

		// Which level are we at? 2 = Group, 3 = Object
		else if (creator.groupTree.getSelectionPath().getPathCount() == 3) {
			// Object - Are you sure?
			creator.logger.info("BtnRemove-Clicked: Do you want to remove the selected object?");
			int dialogResult = JOptionPane.showConfirmDialog(creator.frame, "Do you want to remove the selected object?", "iInstall Reborn - Creator", JOptionPane.YES_NO_OPTION);
			if (dialogResult == JOptionPane.YES_OPTION) {
				creator.logger.info("BtnRemove-Clicked: User replied YES");
				// Yes - Remove Node and reload tree
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) creator.groupTree.getSelectionPath().getLastPathComponent();
				selectedNode.removeFromParent();
				DefaultTreeModel treeModel = (DefaultTreeModel) creator.groupTree.getModel();
				treeModel.reload();
				iinstcrt.setChangeMark(creator, true);
			} else {
				creator.logger.info("BtnRemove-Clicked: User replied NO");
			}
			creator.logger.info("BtnRemove-Clicked: End");
		}

	}
}
