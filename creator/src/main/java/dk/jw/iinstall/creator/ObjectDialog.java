/*
 * Modal Swing dialog for adding or editing one object to distribute, either an IFS folder/library
 * or an IFS file/object. AddEditObj is the entry point: it resets the static confirmed flag,
 * builds a dialog around the given OneObject, shows it modally and returns confirmed once the
 * dialog closes. The constructor lays out one absolutely positioned panel per object type inside a
 * card-layout holder. It wires buttons, check boxes, radio buttons and the folder name field to
 * listeners that get this dialog, then loads the object's values into the panel matching its type.
 * updateCreateLibState enables the create-library option only for a QSYS.LIB path ending in .FILE.
 */
package dk.jw.iinstall.creator;

import com.ibm.as400.access.AS400;

import dk.jw.iinstall.common.OneObject;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class ObjectDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final String DIALOGTITLE = "iInstall Reborn - Creator";

	final JPanel contentPanel = new JPanel();
	JTextField txtIFSFlrName;
	JTextField txtIFSFlrInstName;
	JTextField txtIFSFileName;
	JTextField txtIFSFileInstName;
	JCheckBox chkCreateLib;
	private JLabel lblIfTargetLib;
	/**
	 * Static, so the flag is shared by every dialog instance. Only one is used at a time, because
	 * each dialog is modal.
	 */
	static boolean confirmed;
	static ObjectDialog dialog;

	/**
	 * Returns true only if confirmed holds true when the modal dialog closes. Because confirmed is
	 * reset first, closing the window from the title bar or a failure while building the dialog
	 * yields false. The same OneObject is passed on to the OK listener.
	 */
	public static boolean AddEditObj(AS400 as, OneObject o, Logger logger) {
		logger.info("AddEditObj: Start");
		// The reset is needed because confirmed is static and would otherwise keep the result of
		// the previous dialog.
		confirmed = false;

		try {
			dialog = new ObjectDialog(as, o, logger);
			// Modal, so setVisible below blocks until the dialog is hidden or disposed, and
			// confirmed is read only after the user is done.
			dialog.setModal(true);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			// A failure is only printed. The method carries on and returns confirmed, which is
			// still false when the exception came before the dialog was shown.
			e.printStackTrace();
		}

		logger.info("AddEditObj: End '" + confirmed + "'");
		return confirmed;
	}

	/**
	 * Create the dialog.
	 */
	public ObjectDialog(AS400 as, OneObject o, Logger logger) {
		logger.info("Iinstall2: Start");

		setTitle("iInstall Reborn Creator - Object to distribute");
		setModal(true);
		setBounds(100, 100, 542, 301);
		getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		// With a null layout, every child is placed by its own setBounds call, so moving or
		// resizing a control means editing those numbers.
		this.contentPanel.setLayout(null);

		ButtonGroup buttonGroup = new ButtonGroup();

		JPanel panelObjectType = new JPanel();
		panelObjectType.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panelObjectType.setBounds(10, 40, 506, 178);
		this.contentPanel.add(panelObjectType);
		// The two type panels are switched by setting each panel's visibility, not by showing a
		// card by name.
		panelObjectType.setLayout(new CardLayout(0, 0));

		JPanel panelIFSFolderSpecific = new JPanel();
		panelObjectType.add(panelIFSFolderSpecific, "name_1049898169811149");
		panelIFSFolderSpecific.setLayout(null);

		JLabel lblIfsFolderName = new JLabel("IFS folder name:");
		lblIfsFolderName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblIfsFolderName.setBounds(10, 11, 89, 14);
		panelIFSFolderSpecific.add(lblIfsFolderName);

		this.txtIFSFlrName = new JTextField();
		this.txtIFSFlrName.addKeyListener(new KeyReleaseListener(this, logger));

		this.txtIFSFlrName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		this.txtIFSFlrName.setBounds(162, 8, 304, 20);
		panelIFSFolderSpecific.add(this.txtIFSFlrName);
		this.txtIFSFlrName.setColumns(10);

		JLabel lblIfsFolderInstName = new JLabel("Install with other name:");
		lblIfsFolderInstName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblIfsFolderInstName.setBounds(10, 41, 125, 14);
		panelIFSFolderSpecific.add(lblIfsFolderInstName);

		JCheckBox chkIfsFolderInstName = new JCheckBox("");
		chkIfsFolderInstName.addActionListener(new IfsFolderInstNameCheckListener(this, logger, chkIfsFolderInstName));
		chkIfsFolderInstName.setBounds(162, 35, 21, 23);
		panelIFSFolderSpecific.add(chkIfsFolderInstName);

		this.txtIFSFlrInstName = new JTextField();
		// Starts disabled. At load time it is enabled only when the matching install-name checkbox
		// is selected.
		this.txtIFSFlrInstName.setEnabled(false);
		this.txtIFSFlrInstName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		this.txtIFSFlrInstName.setBounds(189, 38, 307, 20);
		panelIFSFolderSpecific.add(this.txtIFSFlrInstName);
		this.txtIFSFlrInstName.setColumns(10);

		JLabel lblIfsFolderExist = new JLabel("If exist on target host:");
		lblIfsFolderExist.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblIfsFolderExist.setBounds(10, 77, 118, 14);
		panelIFSFolderSpecific.add(lblIfsFolderExist);

		@SuppressWarnings("rawtypes")
		JComboBox cmbIfsFolderExist = new JComboBox();
		cmbIfsFolderExist.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// Item order matters: indexes 0, 1 and 2 line up with OneObject.IFSEXISTSTOP,
		// IFSEXISTCHANGENAME and IFSEXISTOVERWRITE, because the load code selects by
		// getObjExistOpt().
		cmbIfsFolderExist.setModel(new DefaultComboBoxModel<>(new String[] { "Stop installation", "Change install name", "Overwrite existing folder" }));
		cmbIfsFolderExist.setBounds(162, 74, 163, 20);
		panelIFSFolderSpecific.add(cmbIfsFolderExist);

		// Both type radio buttons are created here because the OK listener receives them when it
		// is built. They are grouped and placed on contentPanel further down.
		JRadioButton radioIFSFolder = new JRadioButton("IFS folder/library");
		JRadioButton radioIFSFile = new JRadioButton("IFS file/object");
		JButton buttonIfsFolder = new JButton("...");
		buttonIfsFolder.addActionListener(new FindFolderButtonListener(this, logger, as));
		buttonIfsFolder.setBounds(468, 8, 28, 19);
		panelIFSFolderSpecific.add(buttonIfsFolder);

		this.lblIfTargetLib = new JLabel("If target lib does not exist:");
		this.lblIfTargetLib.setEnabled(false);
		this.lblIfTargetLib.setFont(new Font("Tahoma", Font.PLAIN, 11));
		this.lblIfTargetLib.setBounds(10, 109, 142, 14);
		panelIFSFolderSpecific.add(this.lblIfTargetLib);

		this.chkCreateLib = new JCheckBox("Create it");
		this.chkCreateLib.addActionListener(new CreateLibCheckListener(this, logger));
		// Disabled by default. updateCreateLibState enables it only for a QSYS.LIB path ending in
		// .FILE.
		this.chkCreateLib.setEnabled(false);
		this.chkCreateLib.setFont(new Font("Tahoma", Font.PLAIN, 11));
		this.chkCreateLib.setBounds(162, 105, 77, 23);
		panelIFSFolderSpecific.add(this.chkCreateLib);

		JLabel lblCreateLibNote = new JLabel("(This is only for FILE in QSYS.LIB\\?.LIB)");
		lblCreateLibNote.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblCreateLibNote.setBounds(263, 109, 203, 14);
		panelIFSFolderSpecific.add(lblCreateLibNote);

		panelIFSFolderSpecific.setVisible(false);

		JPanel panelIFSFileSpecific = new JPanel();
		panelObjectType.add(panelIFSFileSpecific, "name_1049898153935992");
		panelIFSFileSpecific.setLayout(null);

		JLabel lblIfsFileName = new JLabel("IFS path/file:");
		lblIfsFileName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblIfsFileName.setBounds(10, 11, 66, 14);
		panelIFSFileSpecific.add(lblIfsFileName);

		this.txtIFSFileName = new JTextField();
		this.txtIFSFileName.setBounds(162, 8, 304, 20);
		panelIFSFileSpecific.add(this.txtIFSFileName);
		this.txtIFSFileName.setColumns(10);

		JButton buttonIfsFile = new JButton("...");
		buttonIfsFile.addActionListener(new FindFileButtonListener(this, logger, as));
		buttonIfsFile.setBounds(468, 8, 28, 19);
		panelIFSFileSpecific.add(buttonIfsFile);

		JLabel lblIfsFileInstName = new JLabel("Install with other name:");
		lblIfsFileInstName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblIfsFileInstName.setBounds(10, 41, 125, 14);
		panelIFSFileSpecific.add(lblIfsFileInstName);

		JCheckBox chkIfsFileInstName = new JCheckBox("");
		chkIfsFileInstName.addActionListener(new IfsFileInstNameCheckListener(this, logger, chkIfsFileInstName));

		chkIfsFileInstName.setBounds(162, 35, 21, 23);
		panelIFSFileSpecific.add(chkIfsFileInstName);

		this.txtIFSFileInstName = new JTextField();
		this.txtIFSFileInstName.setEnabled(false);
		this.txtIFSFileInstName.setFont(new Font("Tahoma", Font.PLAIN, 11));
		this.txtIFSFileInstName.setColumns(10);
		this.txtIFSFileInstName.setBounds(187, 38, 309, 20);
		panelIFSFileSpecific.add(this.txtIFSFileInstName);

		JComboBox<String> cmbIfsFileExist = new JComboBox<>();
		// Uses the same 0 to 2 item order as the folder combo, matched to the IFSEXIST constants.
		cmbIfsFileExist.setModel(new DefaultComboBoxModel<>(new String[] { "Stop installation", "Change install name", "Overwrite existing file/object" }));
		cmbIfsFileExist.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cmbIfsFileExist.setBounds(162, 74, 164, 20);
		panelIFSFileSpecific.add(cmbIfsFileExist);

		JLabel lblIfsFileExist = new JLabel("If file exist on target host:");
		lblIfsFileExist.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblIfsFileExist.setBounds(10, 77, 142, 14);
		panelIFSFileSpecific.add(lblIfsFileExist);

		JLabel lblIfsFileTargetFlr = new JLabel("If target flr does not exist:");
		lblIfsFileTargetFlr.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblIfsFileTargetFlr.setBounds(10, 109, 142, 14);
		panelIFSFileSpecific.add(lblIfsFileTargetFlr);

		// Unlike chkCreateLib, this checkbox is never disabled. For file objects its state is
		// loaded from isObjCreateTargetFlr.
		JCheckBox chkCreateFolder = new JCheckBox("Create it");
		chkCreateFolder.addActionListener(new CreateIfsFileFlrCheckListener(this, logger));
		chkCreateFolder.setFont(new Font("Tahoma", Font.PLAIN, 11));
		chkCreateFolder.setBounds(162, 105, 97, 23);
		panelIFSFileSpecific.add(chkCreateFolder);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		JButton okButton = new JButton("OK");
		// The OK listener receives the OneObject together with controls from both panels, so every
		// combo box, checkbox and radio button it takes must already exist at this point.
		okButton.addActionListener(new OkButtonListener(this, logger, radioIFSFile, chkIfsFileInstName, radioIFSFolder, chkIfsFolderInstName, o, cmbIfsFileExist, chkCreateFolder, cmbIfsFolderExist));
		JButton helpButton = new JButton("Help");
		helpButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		helpButton.addActionListener(new HelpButtonListener(this, logger));
		helpButton.setIcon(new ImageIcon(ObjectDialog.class.getResource("/dk/jw/iinstall/creator/QuestionMark.png")));
		buttonPane.add(helpButton);
		okButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Making OK the default button lets Enter in the dialog trigger it.
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new CancelButtonListener(this, logger));

		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);

		radioIFSFolder.addActionListener(new IfsFolderRadioListener(this, logger, panelIFSFolderSpecific, panelIFSFileSpecific));

		radioIFSFolder.setSelected(true); // Default
		buttonGroup.add(radioIFSFolder);
		radioIFSFolder.setFont(new Font("Tahoma", Font.PLAIN, 11));
		radioIFSFolder.setBounds(6, 10, 115, 23);
		this.contentPanel.add(radioIFSFolder);

		radioIFSFile.addActionListener(new IfsFileRadioListener(this, logger, panelIFSFolderSpecific, panelIFSFileSpecific));
		buttonGroup.add(radioIFSFile);
		radioIFSFile.setFont(new Font("Tahoma", Font.PLAIN, 11));
		radioIFSFile.setBounds(160, 10, 98, 23);
		this.contentPanel.add(radioIFSFile);

		// Loads the object into the panel for its type. For a type other than IFSFOLDER or IFSFILE
		// no case runs, so every field keeps its blank default.
		switch (o.getObjType()) {
		case OneObject.IFSFOLDER:
			radioIFSFolder.setSelected(true);
			panelIFSFolderSpecific.setVisible(true);
			panelIFSFileSpecific.setVisible(false);

			// getObjPath first adds a leading slash if one is missing, then each slash becomes
			// File.separator. For example, "QSYS.LIB/A.LIB" shows as "\QSYS.LIB\A.LIB" on Windows.
			// updateCreateLibState expects this separator form.
			this.txtIFSFlrName.setText(o.getObjPath().replace("/", File.separator));
			// The checkbox follows whether an install name is present, not isObjInstallAltPath, so
			// an empty name leaves it unchecked.
			chkIfsFolderInstName.setSelected(!o.getObjInstallPathName().isEmpty());
			this.txtIFSFlrInstName.setText(o.getObjInstallPathName());
			// An objExistOpt below -1 or above 2 makes setSelectedIndex throw
			// IllegalArgumentException. AddEditObj catches it, so the dialog is never shown and
			// false is returned.
			cmbIfsFolderExist.setSelectedIndex(o.getObjExistOpt());
			this.txtIFSFlrInstName.setEnabled(chkIfsFolderInstName.isSelected());

			// This must run after txtIFSFlrName is filled, because it reads that text to decide
			// whether the create-library controls are enabled.
			updateCreateLibState(logger);
			this.chkCreateLib.setSelected(o.isObjCreateTargetFlr()); // After update call to override selection
			break;

		case OneObject.IFSFILE:
			radioIFSFile.setSelected(true);
			panelIFSFileSpecific.setVisible(true);
			panelIFSFolderSpecific.setVisible(false);

			this.txtIFSFileName.setText(o.getObjPath().replace("/", File.separator));
			chkIfsFileInstName.setSelected(!o.getObjInstallPathName().isEmpty());
			this.txtIFSFileInstName.setText(o.getObjInstallPathName());
			cmbIfsFileExist.setSelectedIndex(o.getObjExistOpt());

			chkCreateFolder.setSelected(o.isObjCreateTargetFlr());
			this.txtIFSFileInstName.setEnabled(chkIfsFileInstName.isSelected());
			break;
		}

		logger.info("Iinstall2: End");
	}

	/**
	 * If the path starts with <code>QSYS.LIB</code> and ends with <code>.FILE</code> then allow creation of library
	 */
	final void updateCreateLibState(Logger logger) {
		logger.info("setEnabledForCreateLib: Start");
		// Both controls are disabled first so a path that no longer qualifies turns the option
		// off. The checkbox keeps its selected state either way.
		this.chkCreateLib.setEnabled(false);
		this.lblIfTargetLib.setEnabled(false);

		// The length check guards substring(0, 9): nine characters are one separator plus
		// "QSYS.LIB". The prefix test ignores case, so "\qsys.lib\..." on Windows matches, but a
		// path written with the other platform's separator does not.
		String folderPath = this.txtIFSFlrName.getText();

		// ... Check for QSYS library and file name

		if (folderPath.length() >= 9 && folderPath.substring(0, 9).toUpperCase().equals(File.separator + "QSYS.LIB")) {

			// ... Get extension

			String extension = folderPath.substring(folderPath.lastIndexOf('.'));
			// The prefix itself holds a dot, so lastIndexOf never returns -1 here. For
			// "/QSYS.LIB/LIB1.LIB/DATA.FILE", extension is ".FILE". For "/QSYS.LIB" alone it is ".LIB".
			if (extension.toUpperCase().equals(".FILE")) {
				logger.info("setEnabledForCreateLib: Is a file");
				this.chkCreateLib.setEnabled(true);
				this.lblIfTargetLib.setEnabled(true);

			} else {
				// Any other last extension, such as .PGM in "/QSYS.LIB/A.LIB/B.PGM", leaves both
				// controls disabled.
				logger.info("setEnabledForCreateLib: Is not a file");
			}
		}
		logger.info("setEnabledForCreateLib: End");
	}
}
