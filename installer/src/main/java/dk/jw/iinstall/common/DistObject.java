package dk.jw.iinstall.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable settings for one distribution: wizard page texts, flags choosing which pages
 * appear, license code rules and the package group list. Stored objects are read back only while
 * their fields match what serialVersionUID 1L stands for, so changing fields affects reading them.
 */
public class DistObject  implements Serializable {
	/**
	 * Values for licenseCodeType, which select the key filter for the license field. HEX allows
	 * 0-9 and A-F, DEC allows digits only, and CHAR gets no per-character check, only the length
	 * limit.
	 */
	public static final int LICTYPEHEX = 0;
	public static final int LICTYPEDEC = 1;
	public static final int LICTYPECHAR = 2;

	private static final long serialVersionUID = 1L;
	private String distTitle;
	private String welcomeText;
	private String licenseAgreementText;
	private String finishText;
	private boolean includeWelcomeText;
	private boolean includeLicenseAgreementText;
	private boolean includeFinishText;
	private boolean askForLicenseCode;
	private boolean installUsingSpecificUserProfile;
	private boolean mustHaveSpecificAuth;
	/**
	 * Maximum license code length in characters. At 0, as after clear(), the key filter rejects
	 * every typed key.
	 */
	private int licenseCodeLen;
	/**
	 * Command template. %liclib%, %instlib% and %liccode% are replaced, ignoring case, before it
	 * is run on the host.
	 */
	private String licenseCodeProgram;
	private int licenseCodeType;
	private boolean askForEndCmdToRun;
	private String endCmdToRun;
	/**
	 * Public and raw-typed. clear() empties this same list rather than replacing it, so references
	 * held elsewhere see the change.
	 */
	public ArrayList groupList = new ArrayList();	

	/**
	 * Strings become "" rather than null, so isEmpty() on them after a reset cannot throw. Every
	 * optional page and prompt is turned off, and the type goes back to hexadecimal.
	 */
	public void clear() {
		this.distTitle = "";
		this.welcomeText = "";
		this.licenseAgreementText = "";
		this.finishText = "";
		this.includeWelcomeText = false;
		this.includeLicenseAgreementText = false;
		this.includeFinishText = false;
		this.askForLicenseCode = false;
		this.installUsingSpecificUserProfile = false;
		this.mustHaveSpecificAuth = false;
		this.licenseCodeLen = 0;
		this.licenseCodeProgram = "";
		this.licenseCodeType = LICTYPEHEX;
		this.askForEndCmdToRun = false;
		this.endCmdToRun = "";
		this.groupList.clear();
	}

	/**
	 * @return Returns the distTitle.
	 */
	public String getDistTitle() {
		return this.distTitle;
	}
	/**
	 * @param distTitle The distTitle to set.
	 */
	public void setDistTitle(String distTitle) {
		this.distTitle = distTitle;
	}
	/**
	 * @return Returns the welcomeText.
	 */
	public String getWelcomeText() {
		return this.welcomeText;
	}
	/**
	 * @param welcomeText The welcomeText to set.
	 */
	public void setWelcomeText(String welcomeText) {
		this.welcomeText = welcomeText;
	}
	/**
	 * @return Returns the licenseAgreementText.
	 */
	public String getLicenseAgreementText() {
		return this.licenseAgreementText;
	}
	/**
	 * @param licenseAgreementText The licenseAgreementText to set.
	 */
	public void setLicenseAgreementText(String licenseAgreementText) {
		this.licenseAgreementText = licenseAgreementText;
	}
	/**
	 * @return Returns the finishText.
	 */
	public String getFinishText() {
		return this.finishText;
	}
	/**
	 * @param finishText The finishText to set.
	 */
	public void setFinishText(String finishText) {
		this.finishText = finishText;
	}
	/**
	 * @return Returns the includeWelcomeText.
	 */
	public boolean isIncludeWelcomeText() {
		return this.includeWelcomeText;
	}
	/**
	 * @param includeWelcomeText The includeWelcomeText to set.
	 */
	public void setIncludeWelcomeText(boolean includeWelcomeText) {
		this.includeWelcomeText = includeWelcomeText;
	}
	/**
	 * @return Returns the includeLicenseAgreementText.
	 */
	public boolean isIncludeLicenseAgreementText() {
		return this.includeLicenseAgreementText;
	}
	/**
	 * @param includeLicenseAgreementText The includeLicenseAgreementText to set.
	 */
	public void setIncludeLicenseAgreementText(
			boolean includeLicenseAgreementText) {
		this.includeLicenseAgreementText = includeLicenseAgreementText;
	}
	/**
	 * @return Returns the includeFinishText.
	 */
	public boolean isIncludeFinishText() {
		return this.includeFinishText;
	}
	/**
	 * @param includeFinishText The includeFinishText to set.
	 */
	public void setIncludeFinishText(boolean includeFinishText) {
		this.includeFinishText = includeFinishText;
	}
	/**
	 * @return Returns the askForLicenseCode.
	 */
	public boolean isAskForLicenseCode() {
		return this.askForLicenseCode;
	}
	/**
	 * @param askForLicenseCode The askForLicenseCode to set.
	 */
	public void setAskForLicenseCode(boolean askForLicenseCode) {
		this.askForLicenseCode = askForLicenseCode;
	}
	/**
	 * @return Returns the installUsingSpecificUserProfile.
	 */
	public boolean isInstallUsingSpecificUserProfile() {
		return this.installUsingSpecificUserProfile;
	}
	/**
	 * @param installUsingSpecificUserProfile The installUsingSpecificUserProfile to set.
	 */
	public void setInstallUsingSpecificUserProfile(
			boolean installUsingSpecificUserProfile) {
		this.installUsingSpecificUserProfile = installUsingSpecificUserProfile;
	}
	/**
	 * @return Returns the mustHaveSpecificAuth.
	 */
	public boolean isMustHaveSpecificAuth() {
		return this.mustHaveSpecificAuth;
	}
	/**
	 * @param mustHaveSpecificAuth The mustHaveSpecificAuth to set.
	 */
	public void setMustHaveSpecificAuth(boolean mustHaveSpecificAuth) {
		this.mustHaveSpecificAuth = mustHaveSpecificAuth;
	}
	/**
	 * @return Returns the licenseCodeLen.
	 */
	public int getLicenseCodeLen() {
		return this.licenseCodeLen;
	}
	/**
	 * @param licenseCodeLen The licenseCodeLen to set.
	 */
	public void setLicenseCodeLen(int licenseCodeLen) {
		this.licenseCodeLen = licenseCodeLen;
	}
	/**
	 * @return Returns the licenseCodeProgram.
	 */
	public String getLicenseCodeProgram() {
		return this.licenseCodeProgram;
	}
	/**
	 * @param licenseCodeProgram The licenseCodeProgram to set.
	 */
	public void setLicenseCodeProgram(String licenseCodeProgram) {
		this.licenseCodeProgram = licenseCodeProgram;
	}
	/**
	 * @return Returns the licenseCodeType.
	 */
	public int getLicenseCodeType() {
		return this.licenseCodeType;
	}
	/**
	 * @param licenseCodeType The licenseCodeType to set.
	 */
	public void setLicenseCodeType(int licenseCodeType) {
		this.licenseCodeType = licenseCodeType;
	}
	/**
	 * @return Returns the askForEndCmdToRun.
	 */
	public boolean isAskForEndCmdToRun() {
		return this.askForEndCmdToRun;
	}
	/**
	 * @param askForEndCmdToRun The askForEndCmdToRun to set.
	 */
	public void setAskForEndCmdToRun(boolean askForEndCmdToRun) {
		this.askForEndCmdToRun = askForEndCmdToRun;
	}
	/**
	 * @return Returns the endCmdToRun.
	 */
	public String getEndCmdToRun() {
		return this.endCmdToRun;
	}
	/**
	 * @param endCmdToRun The endCmdToRun to set.
	 */
	public void setEndCmdToRun(String endCmdToRun) {
		this.endCmdToRun = endCmdToRun;
	}	
	
}
