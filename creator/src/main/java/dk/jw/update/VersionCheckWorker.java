package dk.jw.update;

import javax.swing.SwingWorker;

import dk.jw.update.checkForNewVersion.InfoType;

final class VersionCheckWorker extends SwingWorker<Integer,Integer> {
	private String url;
	private checkForNewVersion owner;
	private String currentVersion;
	private InfoType infoType;
	VersionCheckWorker(checkForNewVersion owner, String url, String currentVersion, InfoType infoType) {
		this.owner = owner;
		this.url = url;
		this.currentVersion = currentVersion;
		this.infoType = infoType;
	}
	private Integer checkVersion() {
		int versionStatus = 0; // 0: no new version or error, 1: new available
		try {
			// Try to get url
			checkForNewVersion.loadInfo(owner, url, infoType);
			int x = checkForNewVersion.getVersion(owner).compareToIgnoreCase(currentVersion);
			// Check what version is the biggest
			if (x > 0) {
				// New version available
				versionStatus = 1;
			} else {
				// The running version is the newest
				versionStatus = 0;
			}
		} catch (Exception ex) {
			// Could not get the version info
			versionStatus = 0;
		}		
		return versionStatus;
	}
	protected final Integer doInBackground() {
		return checkVersion();
	}
}
