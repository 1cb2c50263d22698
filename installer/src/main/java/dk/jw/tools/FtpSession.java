/*
 * Wraps one Apache Commons Net FTP connection, either a plain FTPClient or an explicit-TLS
 * FTPSClient chosen when connect is called, and routes every later call to the client that choice
 * selected. connect logs in, applies protection and passive settings and switches to binary
 * transfers. It keeps the session only if the server's system type contains "OS/400", and reports
 * each failure in the log and in a dialog carrying the given title. executeCommand sends remote
 * commands and keeps the reply text of a failed one for getLastResultString. The useTls flag and
 * both client fields are shared state, so connect must return true before the other calls are
 * used.
 */
package dk.jw.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.swing.JOptionPane;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * The Class FtpSession.
 * <p>
 * Project: iinstall-reborn
 */
public class FtpSession {
    
    /** The last reply. */
    private String lastReply = "";
    
    /** The standard client. */
    private FTPClient standardClient = null;
    
    /** The tls client. */
    private FTPSClient tlsClient = null;
    
    /** The use tls. */
    private boolean useTls = false;
    
    /** The passive mode. */
    private boolean passiveMode = false;
    
    /** The server system. */
    private String serverSystem = "";
    
    /** The logger. */
    private Logger logger;
    
    /** The dialog title. */
    private String dialogTitle;
    
    /**
     * Instantiates a new ftp session.
     *
     * @param logger the logger assigned to the FtpSession object
     * @param dialogTitle the dialog title
     */
    public FtpSession(final Logger logger, final String dialogTitle) {
        // Every method logs through this logger, so it must not be null.
        this.logger = logger;
        this.dialogTitle = dialogTitle;
    }
    
    /**
     * Disconnect.
     */
    public final void disconnect() {
        // The client is picked by the useTls flag from the latest connect, and the other client is
        // left alone. After a failed connect that client is null, so nothing happens; an
        // IOException while disconnecting is only logged.
        try {
            if (useTls) {
                if (tlsClient != null) {
                    if (tlsClient.isConnected()) {
                        logger.info("Disconnecting from FTP server.");
                        tlsClient.disconnect();
                    }
                }
            } else {
                if (standardClient != null) {
                    if (standardClient.isConnected()) {
                        logger.info("Disconnecting from FTP server.");
                        standardClient.disconnect();
                    }
                }
            }
        } catch (IOException ioex) {
            logger.severe("Exception: " + ioex.toString());
        }
    }
    
    /**
     * Connect.
     * 
     * <p>This method connects the FTP client to the host. It supports both
     * FTP over TLS, and the standard FTP protocol.</p>
     * 
     * <p>The method returns true if the connection is made, and the host
     * is an IBM i.</p>
     * 
     * @param useTls
     *            the use tls
     * @param passiveMode
     *            the passive mode
     * @param host
     *            the host
     * @param user
     *            the user
     * @param password
     *            the password
     * @return true, if successful
     */
    public final boolean connect(final boolean useTls, final boolean passiveMode,
            final String host, final String user, final String password) {
        // Stays false unless the final system-type check passes; the finally block relies on it to
        // decide whether to tear the connection down.
        boolean sessionOpen = false;
        // A system string from an earlier connect must not open this one.
        serverSystem = "";
        // Kept on the instance because doCommand, storeFile and the reply getters pick their
        // client from this flag.
        this.useTls = useTls;
        this.passiveMode = passiveMode;
        if (this.useTls) { // Set up FTP over TLS
            logger.info("Using TLS/SSL FTP client.");
            try {
                // The false argument selects explicit mode: the control connection starts as plain
                // FTP and is upgraded to TLS, instead of using TLS from the first byte.
                tlsClient = new FTPSClient(false);
                tlsClient.connect(host);
                int reply = tlsClient.getReplyCode();
                // A greeting that is not a positive completion skips all setup, leaving
                // serverSystem empty so the OS/400 check below rejects the host.
                if (FTPReply.isPositiveCompletion(reply)) {
                    if (tlsClient.login(user, password)) {
                        logger.info("Setting PBSZ mode.");
                        // PBSZ 0 sets the protection buffer size that must come before PROT. Any
                        // reply other than 200 is thrown as an SSLException carrying the server's
                        // reply text, and the IOException handler below reports it.
                        if (FTPReply.COMMAND_OK != tlsClient.sendCommand("PBSZ", "0")) {
                            throw new SSLException(tlsClient.getReplyString());
                        }
                        reply = tlsClient.getReplyCode();
                        if (FTPReply.isPositiveCompletion(reply)) {
                            logger.info("Setting PROT mode.");
                            // PROT P asks for the data connections to be encrypted as well, not
                            // only the control connection.
                            tlsClient.execPROT("P");
                            reply = tlsClient.getReplyCode();
                            if (FTPReply.isPositiveCompletion(reply)) {
                                if (this.passiveMode) {
                                    logger.info("Setting PASV mode.");
                                    // enterLocalPassiveMode only changes client-side state and
                                    // sends nothing to the server, so the reply code read next
                                    // still belongs to the PROT command.
                                    tlsClient.enterLocalPassiveMode();
                                    reply = tlsClient.getReplyCode();
                                    if (FTPReply.isPositiveCompletion(reply)) {
                                        // getSystemType sends SYST, and its reply text decides
                                        // below whether the host is accepted.
                                        serverSystem = tlsClient.getSystemType();
                                        logger.info("FTP Server System reply: " + serverSystem);
                                        // Binary type keeps uploaded bytes unchanged instead of
                                        // converting line endings.
                                        tlsClient.setFileType(FTP.BINARY_FILE_TYPE);
                                    } else { // Could not set Passive mode
                                        logger.severe("Could not set PASV mode: " + tlsClient.getReplyString());
                                        JOptionPane.showMessageDialog(null, 
                                                "Could not set Passive mode on FTP connection:\n\n" + tlsClient.getReplyString(), 
                                                dialogTitle, JOptionPane.ERROR_MESSAGE);
                                    }
                                } else { // Find Server System Type string
                                    serverSystem = tlsClient.getSystemType();
                                    tlsClient.setFileType(FTP.BINARY_FILE_TYPE);
                                }
                            } else { // Could not set Protect mode
                                logger.severe("Could not set PROT mode: " + tlsClient.getReplyString());
                                JOptionPane.showMessageDialog(null, 
                                        "Could not set Channel Protection to Private on FTP connection:\n\n" + tlsClient.getReplyString(), 
                                        dialogTitle, JOptionPane.ERROR_MESSAGE);
                            }
                        } else { // Could not set PBSZ mode
                            logger.severe("Could not set PBSZ mode:" + tlsClient.getReplyString());
                            JOptionPane.showMessageDialog(null, 
                                    "Could not set Protection Buffer Size on FTP connection:\n\n" + tlsClient.getReplyString(), 
                                    dialogTitle, JOptionPane.ERROR_MESSAGE);
                        }
                    } else { // Could not logon FTP session
                        logger.severe("Could not log in to FTP server: " + tlsClient.getReplyString());
                        JOptionPane.showMessageDialog(null, 
                                "Could not logon FTP server: " + tlsClient.getReplyString(), dialogTitle, 
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                // Decides the result for every path that did not throw. Only a system string
                // containing "OS/400" opens the session; a reply such as "UNIX Type: L8" is
                // rejected.
                if (serverSystem.contains("OS/400")) { // IBM i FTP Server
                    sessionOpen = true;
                } else { // Not an IBM i host.
                    logger.severe("Host is not an IBM i: " + serverSystem);
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "The host is not an iSeries. Please enter the name or IP of an IBM i host.",
                                    dialogTitle, JOptionPane.ERROR_MESSAGE);
                }
            } catch (IOException ioex) {
                logger.severe("An error occurred when opening session to FTP server: "
                                + ioex.getMessage());
                JOptionPane.showMessageDialog(null, 
                        "An error occurred when opening session to FTP server:\n\n" + ioex.getMessage(), 
                        dialogTitle, JOptionPane.ERROR_MESSAGE);
            } catch (Exception ioex) {
                logger.severe("An error occurred when opening session to FTP server: "
                        + ioex.toString());
                JOptionPane.showMessageDialog(
                        null, 
                        "An error occurred when opening session to FTP server:\n\n" + ioex.toString(), 
                        dialogTitle, JOptionPane.ERROR_MESSAGE);
            } finally { 
                // On any outcome other than an accepted host, the connection is closed and the
                // client is set to null, leaving later calls no client to use. Errors while
                // closing are swallowed, so cleanup never throws out of connect.
                try {
                    if (!sessionOpen) {
                        if (tlsClient != null) {
                            if (tlsClient.isConnected()) {
                                logger.info("Disconnecting from FTP server.");
                                tlsClient.disconnect();
                            }
                            tlsClient = null;
                        }
                    }
                } catch (Exception ioex) {
                    // Noop.
                }
            }
        } else { // Set up standard FTP protocol
            try {
                // Follows the same steps as the TLS branch, but without the PBSZ and PROT
                // negotiation.
                standardClient = new FTPClient();
                logger.info("Using standard FTP client.");
                
                standardClient.connect(host);
                int reply = standardClient.getReplyCode();
                // As in the TLS branch, a refused greeting leaves serverSystem empty and the host
                // is rejected below.
                if (FTPReply.isPositiveCompletion(reply)) { // FTP is ready for user
                                                   // commands
                    if (standardClient.login(user, password)) {
                        if (this.passiveMode) {
                            logger.info("Setting PASV mode.");
                            standardClient.enterLocalPassiveMode();
                            reply = standardClient.getReplyCode();
                            if (FTPReply.isPositiveCompletion(reply)) {
                                serverSystem = standardClient.getSystemType();
                                logger.info("FTP Server System reply: "
                                        + serverSystem);
                                standardClient.setFileType(FTP.BINARY_FILE_TYPE);
                            } else { // Could not set Passive mode
                                logger.severe("Could not set PASV mode: "
                                        + standardClient.getReplyString());
                                JOptionPane
                                        .showMessageDialog(
                                                null,
                                                "Could not set Passive mode on FTP connection:\n\n"
                                                        + standardClient.getReplyString(),
                                                dialogTitle,
                                                JOptionPane.ERROR_MESSAGE);
                            }
                        } else { 
                            // Find Server System Type string
                            serverSystem = standardClient.getSystemType();
                            logger.info("FTP Server System reply: "
                                    + serverSystem);
                            standardClient.setFileType(FTP.BINARY_FILE_TYPE);
                        }
                    } else { // Could not logon FTP session
                        logger.severe("Could not log in to FTP server: "
                                + standardClient.getReplyString());
                        JOptionPane.showMessageDialog(null, 
                                "Could not logon FTP server:\n\n"
                                    + standardClient.getReplyString(), 
                                dialogTitle, JOptionPane.ERROR_MESSAGE);
                    }
                }
                // Same acceptance rule as the TLS branch: only a system string containing "OS/400"
                // keeps the session.
                if (serverSystem.contains("OS/400")) { 
                    // IBM i FTP Server
                    sessionOpen = true;
                } else { 
                    // Not an IBM i host.
                    logger.severe("Host is not an IBM i: " + serverSystem);
                    JOptionPane
                            .showMessageDialog(
                                    null,
                                    "The host is not an iSeries. Please enter the name or IP of an IBM i host.",
                                    dialogTitle, JOptionPane.ERROR_MESSAGE);
                }
            } catch (IOException ioex) {
                logger.severe("An error occurred when opening session to FTP server: "
                                + ioex.getMessage());
                JOptionPane.showMessageDialog(null, 
                        "An error occurred when opening session to FTP server:\n\n" 
                                + ioex, dialogTitle, JOptionPane.ERROR_MESSAGE);
            } catch (Exception ioex) {
                logger.severe("An error occurred when opening session to FTP server: "
                        + ioex.toString());
                JOptionPane.showMessageDialog(null, 
                        "An error occurred when opening session to FTP server:\n\n"
                                + ioex.toString(), dialogTitle, JOptionPane.ERROR_MESSAGE);
            } finally {
                try {
                    // Same cleanup as the TLS branch: close the connection and drop the client
                    // unless the host was accepted.
                    if (!sessionOpen) {
                        if (standardClient != null) {
                            if (standardClient.isConnected()) {
                                logger.info("Disconnecting from FTP server.");
                                standardClient.disconnect();
                            }
                            standardClient = null;
                        }
                    }
                } catch (Exception ioex) {
                    // Noop
                }
            }
        }
        // True only when the host connected, the login succeeded, setup completed and the system
        // type named OS/400.
        return sessionOpen;
    }

    /**
     * Do command.
     *
     * @param command the command
     * @param argument the argument
     * @return true, if successful
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final boolean doCommand(final String command,
            final String argument) throws IOException {
        // Sends one raw command with its argument on the active client and returns whether the
        // reply was a positive completion. The client is null when connect failed or was never
        // called.
        logger.info("Start Docommand: " + command + ", " + argument);
        boolean commandOk;
        if (useTls) {
            commandOk = tlsClient.doCommand(command, argument);
        } else {
            commandOk = standardClient.doCommand(command, argument);
        }
        
        logger.info("End Docommand: " + commandOk);
        return commandOk;
    }

    /**
     * Execute command.
     *
     * @param command the command
     * @return true, if successful
     */
    public final boolean executeCommand(final String command) {
        logger.info("Start Executecmd: " + command);
        
        // Cleared first, so getLastResultString reflects only this call: empty after success or
        // after an exception.
        lastReply = "";
        boolean cmdOk = false;

        try {
            // The command text travels as the argument of the server's RCMD command, which runs it
            // on the host; a negative reply means it failed.
            if (!doCommand("RCMD", command)) {
                logger.info("Start Getreplystrings.");

                String[] replyStrings;
                if (useTls) {
                    replyStrings = tlsClient.getReplyStrings();
                } else {
                    replyStrings = standardClient.getReplyStrings();
                }

                logger.info("End Getreplystrings: " + replyStrings);
                
                // Each reply line is joined with a trailing newline; for example, lines "550-A"
                // and "550 B" become "550-A\n550 B\n".
                for (String reply: replyStrings) {
                    lastReply += reply + "\n";
                }
            } else {
                cmdOk = true;
            }
        } catch (Exception ioex) {
            logger.severe("An error occurred while executing a command on the FTP server: "
                            + ioex.toString());
            JOptionPane.showMessageDialog(null, 
                    "An error occurred while executing a command on the FTP server:\n\n" 
                            + ioex.toString(), dialogTitle, 
                    JOptionPane.ERROR_MESSAGE);
        }
        logger.info("Reply from FTP server: " + lastReply);
        logger.info("End Executecmd: " + cmdOk);
        
        return cmdOk;
    }
    
    /**
     * Gets the last cmd result string.
     *
     * @return the last cmd result string
     */
    public final String getLastResultString() {
        // Only executeCommand writes this text, so it always describes the most recent
        // executeCommand call.
        logger.info("Start Getlastcmdresultstring.");
        logger.info("End Getlastcmdresultstring: " + lastReply);
        
        return lastReply;
    }
    
    /**
     * Gets the reply code.
     *
     * @return the reply code
     */
    public final int getReplyCode() {
        logger.info("Start Getreplycode.");
        int replyCode;
        // Reads the code of the last reply held by the active client without sending anything, so
        // it reflects whichever command ran last.
        if (useTls) {
            replyCode = tlsClient.getReplyCode();
        } else {
            replyCode = standardClient.getReplyCode();
        }
        
        logger.info("End Getreplycode: " + replyCode);
        return replyCode;
    }

    /**
     * Gets the reply string.
     *
     * @return the reply string
     */
    public final String getReplyString() {
        logger.info("Start Getreplystring.");

        String replyString;
        // Like getReplyCode, this returns the full text of the last reply on the active client,
        // with all of its lines.
        if (useTls) {
            replyString = tlsClient.getReplyString();
        } else {
            replyString = standardClient.getReplyString();
        }

        logger.info("End Getreplystring: " + replyString);
        return replyString;
    }

    /**
     * Store.
     *
     * @param remote the remote
     * @param local the local
     * @return true, if successful
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final boolean storeFile(final String remote, 
            final InputStream local) throws IOException {
        // Uploads the stream's remaining bytes to the remote path in the binary mode set by
        // connect, and leaves the stream open for the caller to close. A transfer the server
        // rejects returns false, while I/O failures are thrown to the caller.
        logger.info("Start StoreFile('" + remote + "', '" + local + "')");
        boolean fileStored;
        if (useTls) {
            fileStored = tlsClient.storeFile(remote, local);
        } else {
            fileStored = standardClient.storeFile(remote, local);
        }
        logger.info("End StoreFile('" + remote + "', '" + local + "'): " + fileStored);
        return fileStored;
    }
}
