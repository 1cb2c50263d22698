package dk.jw.iinstall.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One named group of objects in a distribution, installed or skipped as a whole
 */
public class OneGroup implements Serializable {
	/**
	 * Instances are serialized, so changing this value makes previously written objects
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** Name of the group */
	private String groupName;
	/** Objects of the group, in installation order */
	public ArrayList<OneObject> objlist = new ArrayList<>();

	// Getter and setter
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Append a new object with all data to the group
	 */
	public void addOneObject(int type, String path, boolean altPath, String altName, int existOption, boolean createTarget) {
		objlist.add(new OneObject(type, path, altPath, altName, existOption, createTarget));
	}
}
