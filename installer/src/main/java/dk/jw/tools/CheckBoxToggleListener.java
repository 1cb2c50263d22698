/*
 * Toggles the check box under the mouse on each press in the list. It flips the JCheckBox held in
 * the list model directly and repaints, so the renderer draws the new state.
 */
package dk.jw.tools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

final class CheckBoxToggleListener extends MouseAdapter {
    private JCheckBoxList _list;

    CheckBoxToggleListener(final JCheckBoxList checkBoxList) {
        _list = checkBoxList;
    }

    /**
     * Toggle selected checkbox list item.
     *
     * @param event the mouse event
     */
    @Override
    public final void mousePressed(final MouseEvent event) {
        int index = _list.locationToIndex(event.getPoint());
        // locationToIndex returns -1 only for an empty list; a press below the last row maps to
        // the nearest row and toggles it.
        if (index != -1) {
            JCheckBox checkbox = (JCheckBox)_list.getModel().getElementAt(index);
            checkbox.setSelected(!checkbox.isSelected());
            _list.repaint();
        }
    }
}
