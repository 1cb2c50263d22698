/*
 * Handles the edit button for the group tree, choosing the action from the depth of the selected
 * node. A path count of 2 (root plus group) renames the group through an input dialog. A path
 * count of 3 (root, group, object) edits that node's OneObject through ObjectDialog. Either
 * success reloads the tree model and sets the owner's change mark. Any other depth, such as the
 * root alone, only logs.
 */
package dk.jw.iinstall.creator;

import dk.jw.iinstall.common.OneObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

final class EditTreeActionListener implements ActionListener {

	private iinstcrt owner;

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.logger.info("BtnEdit-Clicked: Start");
		// After a removal the tree has no selection, though the buttons may still be enabled
		if (this.owner.groupTree.getSelectionPath() == null) {
			return;
		}

		// 2 = Groups level - Rename group in tree
		if (this.owner.groupTree.getSelectionPath().getPathCount() == 2) {
			// Rename clicked group
			DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) this.owner.groupTree.getSelectionPath().getLastPathComponent();
			// Group nodes carry a plain String as user object, so renaming means replacing that
			// String.
			String OldGroup = (String) groupNode.getUserObject();

			this.owner.logger.info("BtnEdit-Clicked: Group clicked: " + OldGroup);

			// Enter new group name
			String NewGroup = JOptionPane.showInputDialog(this.owner.frame, "Enter name for new group", OldGroup);
			// showInputDialog returns null only on cancel. An empty or unchanged name is still
			// stored and still sets the change mark.
			if (NewGroup != null) {
				this.owner.logger.info("BtnEdit-Clicked: Group name updated to: " + NewGroup);

				// This fetches the same node as groupNode from the selection path again.
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) this.owner.groupTree.getSelectionPath().getLastPathComponent();

				selectedNode.setUserObject(NewGroup);

				DefaultTreeModel treeModel = (DefaultTreeModel) this.owner.groupTree.getModel();
				treeModel.reload();
				iinstcrt.setChangeMark(this.owner, true);
			} else {
				this.owner.logger.info("BtnEdit-Clicked: Group name edit canceled");
			}

			// 3 = Object level - Edit object in tree
		} else if (this.owner.groupTree.getSelectionPath().getPathCount() == 3) {
			// Get clicked object
			DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode) this.owner.groupTree.getSelectionPath().getLastPathComponent();
			// Object nodes carry a OneObject as user object, unlike the String of group nodes.
			OneObject OldObj = (OneObject) objectNode.getUserObject();

			this.owner.logger.info("BtnEdit-Clicked: Object clicked: " + OldObj.toString());

			// Edit object settings
			if (ObjectDialog.AddEditObj(this.owner.as400, OldObj, this.owner.logger)) {
				this.owner.logger.info("BtnEdit-Clicked: Object updated");

				DefaultTreeModel treeModel = (DefaultTreeModel) this.owner.groupTree.getModel();
				treeModel.reload();
				iinstcrt.setChangeMark(this.owner, true);
			} else {
				this.owner.logger.info("BtnEdit-Clicked: Object edit canceled");
			}
		}

		this.owner.logger.info("BtnEdit-Clicked: Clicked End");
	}

	EditTreeActionListener(iinstcrt o) {
		this.owner = o;
	}

}
