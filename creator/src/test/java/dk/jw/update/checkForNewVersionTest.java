/*
 * Tests the update check through checkForNewVersion, built as the creator builds it, with a
 * settings file that names a file: URL for a version file written into a temporary folder. The
 * automatic check runs in a worker; textOnceChecked polls until that worker is null, then reads
 * the button text. Clicking the button opens a dialog, which click finds, information and
 * buttonTexts read, and press closes. Every Swing access goes through onEdt, which runs it on the
 * event thread and rethrows its exception, and each test ends by disposing of all windows.
 */
package dk.jw.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dk.jw.update.checkForNewVersion.InfoType;

/**
 * The version rules of the creator's update check, through checkForNewVersion as
 * iinstcrt creates it: a settings file naming a file: URL, the running version V01.50 and the
 * update button. Dialogs are driven as a user would: found, read, and closed with their buttons.
 */
class checkForNewVersionTest {
	/**
	 * The title that a dialog carries when it says the version is current.
	 */
	static final String TITLE = "iInstall Reborn - Creator";
	static final String DOWNLOAD = "file:/opt/app/iinstcrt.jar";

	@TempDir
	Path dir;
	/**
	 * Starts with no text; the check sets it to "Check for new version" or to the new-version
	 * text.
	 */
	final JButton button = new JButton("");

	/** A test that failed with a dialog open leaves no window to the next. */
	@AfterEach
	void closeWindows() throws Exception {
		// Dialogs are disposed even when an assertion failed before press closed them.
		onEdt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}

	@Nested
	class AutomaticCheck {
		@Test
		void newerVersionMarksTheButtonWhichShowsTheTextInformation() throws Exception {
			// The TEXT format reads the plain [version], [information] and [downloadfile] tags;
			// V01.51 is newer than the running V01.50.
			checkForNewVersion check = start(InfoType.TEXT, true, "[version]V01.51[/version]\n"
					+ "[information]Faster builds[/information]\n[downloadfile]" + DOWNLOAD + "[/downloadfile]\n");
			assertEquals("New version available, click for info", textOnceChecked(check));
			assertEquals(1, check.versionStatus);
			// the information was kept: the button shows it without asking the server again
			Files.delete(dir.resolve("version.txt"));
			JDialog dialog = click();
			assertEquals("New version available", dialog.getTitle());
			assertEquals("Faster builds", information(dialog));
			assertEquals(List.of("Update", "Cancel"), buttonTexts(dialog));
			assertEquals(DOWNLOAD, checkForNewVersion.getDownloadUrl(check));
			press(dialog, "Cancel");
		}

		@Test
		void sameVersionLeavesTheButtonToCheckByHand() throws Exception {
			// The same version as the running one leaves versionStatus at 0 and the button
			// unmarked.
			checkForNewVersion check = start(InfoType.HTML, true, "<html><body><p>[version]V01.50[/version]</p></body></html>");
			assertEquals("Check for new version", textOnceChecked(check));
			assertEquals(0, check.versionStatus);
		}
	}

	@Nested
	class CheckByHand {
		@Test
		void newerVersionShowsTheHtmlInformationWithAnUpdateButton() throws Exception {
			checkForNewVersion check = start(InfoType.HTML, false, "<html><body><p>[version]V01.51[/version]</p>"
					+ "<p>[information]<b>Faster</b> builds[/information]</p><p>[downloadfile]" + DOWNLOAD + "[/downloadfile]</p></body></html>");
			// With the automatic check off, the button shows its text for checking by hand, and
			// the server is read only on the click.
			assertEquals("Check for new version", onEdt(button::getText));
			JDialog dialog = click();
			assertEquals("Faster builds", information(dialog));
			assertEquals(List.of("Update", "Cancel"), buttonTexts(dialog));
			assertEquals(DOWNLOAD, checkForNewVersion.getDownloadUrl(check));
			press(dialog, "Cancel");
		}

		@Test
		void withoutADownloadFileTheDialogOffersNoUpdate() throws Exception {
			// With no downloadfile tag, the dialog offers Cancel alone.
			start(InfoType.HTML, false, "<html><body><p>[version]V01.51[/version]</p><p>[information]Faster builds[/information]</p></body></html>");
			JDialog dialog = click();
			assertEquals(List.of("Cancel"), buttonTexts(dialog));
			press(dialog, "Cancel");
		}

		@Test
		void missingVersionTellsTheUserHeHasTheCurrentOne() throws Exception {
			// With no version tag, the check answers as if the version were current.
			start(InfoType.TEXT, false, "[information]Faster builds[/information]\n");
			JDialog dialog = click();
			assertEquals(TITLE, dialog.getTitle());
			assertEquals("You are using the current version of the software.",
					onEdt(() -> find(dialog, JOptionPane.class).get(0).getMessage()));
			press(dialog, "OK");
		}
	}

	/** Writes the version file and iinstcrt.prop pointing at it, and creates the check as iinstcrt does. */
	checkForNewVersion start(InfoType infoType, boolean autoCheck, String versionFile) throws Exception {
		Path version = Files.writeString(dir.resolve("version.txt"), versionFile);
		Properties prop = new Properties();
		prop.setProperty("NewVersionURL", version.toUri().toString());
		prop.setProperty("NewVersionAutoCheck", String.valueOf(autoCheck));
		Path propFile = dir.resolve("iinstcrt.prop");
		try (OutputStream os = Files.newOutputStream(propFile)) {
			prop.store(os, null);
		}
		// V01.50 is the running version that the file's version is compared against.
		return onEdt(() -> new checkForNewVersion(propFile.toString(), "V01.50", infoType, button, TITLE, null, "/dk/jw/iinstall/creator/iseries.png"));
	}

	/** The button's text once the automatic check has ended. */
	String textOnceChecked(checkForNewVersion check) throws Exception {
		// Polls 200 times at 50 ms, up to 10 seconds.
		for (int i = 0; i < 200; i++) {
			if (onEdt(() -> check.worker == null)) return onEdt(button::getText);
			Thread.sleep(50);
		}
		// fail throws; its generic return type lets it stand as the return value.
		return fail("the automatic check did not end");
	}

	/** Clicks the update button and returns the dialog it opens. */
	JDialog click() throws Exception {
		// invokeLater, because a modal dialog would block the event thread until it closed.
		SwingUtilities.invokeLater(button::doClick);
		for (int i = 0; i < 200; i++) {
			JDialog dialog = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
				}
				return null;
			});
			if (dialog != null) return dialog;
			Thread.sleep(50);
		}
		return fail("no dialog opened");
	}

	void press(JDialog dialog, String text) throws Exception {
		onEdt(() -> {
			for (JButton b : find(dialog, JButton.class)) {
				if (b.getText().equals(text)) b.doClick();
			}
			return null;
		});
		// The dialog must have closed when the named button was pressed.
		assertFalse(onEdt(dialog::isShowing));
	}

	String information(JDialog dialog) throws Exception {
		return onEdt(() -> {
			// getText returns the document's text without HTML tags, so "<b>Faster</b> builds"
			// reads "Faster builds".
			Document doc = find(dialog, JEditorPane.class).get(0).getDocument();
			return doc.getText(0, doc.getLength()).trim();
		});
	}

	List<String> buttonTexts(JDialog dialog) throws Exception {
		return onEdt(() -> {
			List<String> texts = new ArrayList<>();
			// the scroll bars' arrow buttons have no text
			for (JButton b : find(dialog, JButton.class)) if (!b.getText().isEmpty()) texts.add(b.getText());
			return texts;
		});
	}

	/**
	 * Searches depth first through nested containers and returns every match in component order.
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		// An exception from the task is rethrown on the test thread, so the test fails with it.
		if (failure.get() != null) throw failure.get();
		return result.get();
	}
}
