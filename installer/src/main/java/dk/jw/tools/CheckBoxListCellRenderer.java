package dk.jw.tools;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * This is the CellRenderer that will be used by the JCheckBoxList component to
 * render the different CheckBoxes on the list.
 * <p>
 * Project: iinstall-reborn
 */
public final class CheckBoxListCellRenderer implements ListCellRenderer {
    
    /** The link to the JCheckBoxList object. */
    private JCheckBoxList _list;

    /**
     * Instantiates a new j check box list cell renderer.
     *
     * @param checkBoxList the swing JCheckBoxList object from which the
     *      component/list will be rendered
     */
    protected CheckBoxListCellRenderer(final JCheckBoxList checkBoxList) {
        _list = checkBoxList;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    @Override
    public final Component getListCellRendererComponent(
            final JList list, 
            final Object value, 
            final int index, 
            final boolean isSelected, 
            final boolean cellHasFocus) {
        // The model element itself is returned as the renderer, so every element must be a
        // JCheckBox. Its colours, font and border are reset on each paint.
        JCheckBox checkbox = (JCheckBox)value;
        boolean selected = isSelected;
        
        // Colours come from _list rather than the list argument, so the renderer follows the
        // JCheckBoxList it was built for.
        checkbox.setBackground(selected 
                ? _list.getSelectionBackground() 
                : _list.getBackground());
        checkbox.setForeground(selected 
                ? _list.getSelectionForeground() 
                : _list.getForeground());
        // Disabling the list greys every checkbox.
        checkbox.setEnabled(_list.isEnabled());
        checkbox.setFont(_list.getFont());
        checkbox.setFocusPainted(false);
        // JCheckBox leaves its border unpainted by default, so without this the border set below
        // would not show.
        checkbox.setBorderPainted(true);
        // cellHasFocus is unused: every selected row gets the focus highlight border, and
        // unselected rows get JCheckBoxList.noFocusBorder.
        checkbox.setBorder(selected 
                ? UIManager.getBorder("List.focusCellHighlightBorder") 
                : JCheckBoxList.noFocusBorder);
        return checkbox;
    }
}
