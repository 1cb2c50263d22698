/*
 * Stand-in for the update program; not part of the project. The creator's update dialog runs
 * java -jar updater/update.jar "<url>" "<jar>" and exits. This strips the quotes, waits until
 * the calling program has ended (at most 10 seconds), downloads the url (any java.net.URL,
 * file: included) and writes it over the named jar in the working folder.
 */
package updater;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class Update {
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java -jar update.jar \"<url>\" \"<jar>\"");
			System.exit(2);
		}
		String url = unquote(args[0]);
		Path jar = Paths.get(unquote(args[1]));
		// the caller is the program whose jar is replaced: wait until it has ended
		ProcessHandle caller = ProcessHandle.current().parent().orElse(null);
		for (int i = 0; i < 20 && caller != null && caller.isAlive(); i++) {
			Thread.sleep(500);
		}
		// download beside the jar first, so a failed download leaves the jar as it was
		Path part = Paths.get(jar + ".part");
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
		}
		Files.move(part, jar, StandardCopyOption.REPLACE_EXISTING);
	}

	private static String unquote(String s) {
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
}
