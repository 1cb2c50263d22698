package dk.jw.tools;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A list of JCheckBox elements, each toggled by a mouse press and painted by
 * CheckBoxListCellRenderer.
 * <p>
 * Project: iinstall-reborn
 */
public class JCheckBoxList extends JList {

    /** The border of the rows that are not selected. */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * Instantiates a new check box list.
     *
     * @param model the list model, holding JCheckBox elements only
     */
    public JCheckBoxList(final ListModel model) {
        super(model);
        setCellRenderer(new CheckBoxListCellRenderer(this));
        addMouseListener(new CheckBoxToggleListener(this));
    }
}
