package dk.jw.iinstall.common;

import java.io.File;
import java.io.Serializable;

/**
 * Object type accepted by the application
 */
public class OneObject implements Serializable {
	/**
	 * Instances are serialized, so changing this value makes previously written objects
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	// Constants - set type
	public static final int IFSFOLDER = 0; // IFS folder
	/**
	 * Scripts store these types as numbers, so the values must stay as they are.
	 */
	public static final int IFSFILE = 1; // IFS file

	// Constants - set option for folder
	public static final int IFSFOLDERRECUR = 0;
	public static final int IFSFOLDERNORECUR = 1;

	// Constants - set option for file if exist
	public static final int IFSEXISTSTOP = 0; // Stop if file exist
	public static final int IFSEXISTCHANGENAME = 1; // Change name of file
	public static final int IFSEXISTOVERWRITE = 2; // Overwrite existing file

	// Fields
	/** Type of object: IFSFOLDER, IFSFILE */
	private int objType;
	/** Path and name under the IFS */
	private String objPath;
	/** Use different name for the installation on host */
	private boolean objInstallAltPath;
	/** Name for the installed object on the host */
	private String objInstallPathName;
	/** What to do if same object exist on host */
	private int objExistOpt;
	/** Place to option to allow creation of the folder if it does not exist. */
	private boolean objCreateTargetFlr;

	// Getter and setter
	public boolean isObjCreateTargetFlr() {
		return objCreateTargetFlr;
	}

	public void setObjCreateTargetFlr(boolean objCreateTargetFlr) {
		this.objCreateTargetFlr = objCreateTargetFlr;
	}

	// Constructors
	/**
	 * Create object with all data
	 * 
	 * @param objType
	 *            Type of object: IFSFOLDER, IFSFILE
	 * @param objPath
	 *            Path and name under the IFS
	 * @param objInstallAltPath
	 *            Use different name for the installation on host
	 * @param objInstallPathName
	 *            Name for the installed object on the host
	 * @param objExistOpt
	 *            What to do if same object exist on host
	 * @param objCreateTargetFlr
	 *            Create target folder/lib if not exist
	 */
	public OneObject(int objType, String objPath, boolean objInstallAltPath, String objInstallPathName, int objExistOpt, boolean objCreateTargetFlr) {
		this.objType = objType;
		this.objPath = objPath;
		this.objInstallAltPath = objInstallAltPath;
		this.objInstallPathName = objInstallPathName;
		this.objExistOpt = objExistOpt;
		this.objCreateTargetFlr = objCreateTargetFlr;
	}

	// Getter and setter
	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	/**
	 * Normalizes the stored field in place: "QSYS.LIB/A.FILE" becomes "/QSYS.LIB/A.FILE". An empty
	 * path stays empty, and a null path throws.
	 */
	public String getObjPath() {
		// Make sure a non-empty path starts with a slash
		if (!objPath.isEmpty() && !objPath.startsWith("/")) {
			objPath = "/" + objPath;
		}

		return objPath;
	}

	public void setObjPath(String objPath) {
		this.objPath = objPath;
	}

	public boolean isObjInstallAltPath() {
		return objInstallAltPath;
	}

	public void setObjInstallAltPath(boolean objInstallAltPath) {
		this.objInstallAltPath = objInstallAltPath;
	}

	public String getObjInstallPathName() {
		return objInstallPathName;
	}

	public void setObjInstallPathName(String objInstallPathName) {
		this.objInstallPathName = objInstallPathName;
	}

	public int getObjExistOpt() {
		return objExistOpt;
	}

	public void setObjExistOpt(int objExistOpt) {
		this.objExistOpt = objExistOpt;
	}

	/**
	 * Convert object to printable form
	 */
	@Override
	public String toString() {
		String RetVal = "";

		if (objType == IFSFOLDER) {
			RetVal = "[=]";
		} else if (objType == IFSFILE) {
			RetVal = "[-]";
		} else {
			RetVal = "[?]";
		}

		// Reads the field, not getObjPath(), so a path not yet normalized prints without its
		// leading slash.
		RetVal += " " + objPath.replace("/", File.separator);

		// An unknown option adds no text.
		switch (objExistOpt) {
		case IFSEXISTSTOP:
			RetVal += ", Exists: Stop";
			break;
		case IFSEXISTCHANGENAME:
			RetVal += ", Exists: Rename";
			break;
		case IFSEXISTOVERWRITE:
			RetVal += ", Exists: Overwrite";
			break;
		}

		// The install name is shown only when the flag is set. It must then be non-null.
		if (objInstallAltPath) {
			RetVal += ", Inst.name: " + objInstallPathName.replace("/", File.separator);
		}

		return RetVal;
	}
}
