/*
 * Handles the add-object button. It builds a blank folder-type OneObject with an empty path,
 * stop-if-exists, no alternate name and no target creation, then lets ObjectDialog edit it
 * modally. If the dialog is confirmed, the object becomes a new child node of the owner's selected
 * group, the tree model is reloaded and the owner's change mark is set. A cancel is only logged.
 */
package dk.jw.iinstall.creator;

import dk.jw.iinstall.common.OneObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

final class AddObjectActionListener implements ActionListener {

	private iinstcrt owner;

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.logger.info("BtnAddObj-Clicked: Start");

		// Open dialog for new object
		OneObject OneObj = new OneObject(OneObject.IFSFOLDER, "",

				false, "", OneObject.IFSEXISTSTOP, false);

		// The same OneObj instance is handed to the dialog and then stored in the tree node, so
		// the tree holds whatever state the dialog leaves in it.
		if (ObjectDialog.AddEditObj(this.owner.as400, OneObj, this.owner.logger)) {
			// Add object
			this.owner.logger.info("BtnAddObj-Clicked: Object added: " + OneObj.toString());

			// The node is added under selectedGroup with a cast to DefaultMutableTreeNode, so the
			// currently selected group must be such a node.
			DefaultMutableTreeNode mutableTreeNode = new DefaultMutableTreeNode(OneObj);
			((DefaultMutableTreeNode) this.owner.selectedGroup).add(mutableTreeNode);

			// reload() rebuilds the view from the root so the new child under selectedGroup appears.
			DefaultTreeModel treeModel = (DefaultTreeModel) this.owner.groupTree.getModel();
			treeModel.reload();

			// Trigger change mark
			iinstcrt.setChangeMark(this.owner, true);
		} else {
			this.owner.logger.info("BtnAddObj-Clicked: Add dialog canceled");
		}

		this.owner.logger.info("BtnAddObj-Clicked: End");
	}

	AddObjectActionListener(iinstcrt o) {
		this.owner = o;
	}

}
