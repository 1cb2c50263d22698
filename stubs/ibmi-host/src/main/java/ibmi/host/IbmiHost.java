/*
 * Stand-in for an IBM i host (not project code). No IBM i is at hand in development and test, so
 * this program plays one: an FTP server (Apache FtpServer) on 127.0.0.1 whose file system is ROOT,
 * answering the IBM i FTP server's extra commands SYST, TIME, SITE NAMEFMT and RCMD, the last one
 * running CL commands through Job. See the README, "The stand-ins".
 *
 * java -jar ibmi-host.jar ROOT USER PASSWORD [KEYSTORE STOREPASS]
 */
package ibmi.host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.Command;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.RETR;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpRequest;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** The host: an FTP server with the IBM i extras. */
public final class IbmiHost {

    private static final String JOB = "ibmi.host.job";

    private final Path root;
    private final FtpServer server;
    private final Listener listener;
    private final Set<Job> jobs = ConcurrentHashMap.newKeySet();

    private IbmiHost(Path root, String user, String password, Path keystore, String storePass, int port) throws IOException, FtpException {
        this.root = root.toAbsolutePath().normalize();
        Files.createDirectories(this.root.resolve("QSYS.LIB").resolve("QGPL.LIB"));

        FtpServerFactory factory = new FtpServerFactory();

        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(port);
        DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
        dc.setPassiveAddress("127.0.0.1");
        dc.setPassiveExternalAddress("127.0.0.1");
        if (keystore != null) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore.toFile());
            ssl.setKeystorePassword(storePass);
            ssl.setKeyPassword(storePass);
            SslConfiguration sc = ssl.createSslConfiguration();
            lf.setSslConfiguration(sc);
            lf.setImplicitSsl(false);
            dc.setSslConfiguration(sc);
        }
        lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
        listener = lf.createListener();
        factory.addListener("default", listener);

        ConnectionConfigFactory cc = new ConnectionConfigFactory();
        cc.setAnonymousLoginEnabled(false);
        cc.setMaxLogins(1000);
        cc.setLoginFailureDelay(0);
        factory.setConnectionConfig(cc.createConnectionConfig());
        factory.setUserManager(new OneUser(user, password, this.root));

        NativeFileSystemFactory fs = new NativeFileSystemFactory();
        fs.setCaseInsensitive(true);
        fs.setCreateHome(true);
        factory.setFileSystem(fs);

        CommandFactoryFactory cf = new CommandFactoryFactory();
        cf.addCommand("SYST", this::syst);
        cf.addCommand("TIME", this::time);
        cf.addCommand("SITE_NAMEFMT", this::namefmt);
        cf.addCommand("RCMD", this::rcmd);
        cf.addCommand("RETR", this::retr);
        factory.setCommandFactory(cf.createCommandFactory());

        factory.setFtplets(new HashMap<>(Map.of("ibmi", new DefaultFtplet() {
            @Override
            public FtpletResult onDisconnect(FtpSession session) {
                Object job = session.getAttribute(JOB);
                if (job instanceof Job) {
                    ((Job) job).close();
                    jobs.remove(job);
                }
                return FtpletResult.DEFAULT;
            }
        })));

        server = factory.createServer();
        server.start();
    }

    /** Starts the host on 127.0.0.1:port serving ROOT; keystore and storePass may be null (no TLS). */
    public static IbmiHost start(Path root, String user, String password, Path keystoreOrNull, String storePassOrNull, int port) {
        try {
            return new IbmiHost(root, user, password, keystoreOrNull, storePassOrNull, port);
        } catch (IOException | FtpException e) {
            throw new IllegalStateException("IBM i host stand-in could not start: " + e.getMessage(), e);
        }
    }

    /** Stops the server and drops every job's QTEMP. */
    public void stop() {
        server.stop();
        for (Job job : jobs) {
            job.close();
        }
        jobs.clear();
    }

    /** The port the server listens on. */
    public int getPort() {
        return listener.getPort();
    }

    /** The host's integrated file system. */
    public Path getRoot() {
        return root;
    }

    public static void main(String[] args) {
        if (args.length != 3 && args.length != 5) {
            System.err.println("usage: java -jar ibmi-host.jar ROOT USER PASSWORD [KEYSTORE STOREPASS]");
            System.exit(2);
        }
        Path keystore = args.length == 5 ? Path.of(args[3]) : null;
        String storePass = args.length == 5 ? args[4] : null;
        IbmiHost host = start(Path.of(args[0]), args[1], args[2], keystore, storePass, 21);
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        System.out.println("IBM i host stand-in serving " + host.root + " on 127.0.0.1:" + host.getPort()
                + (keystore != null ? " (explicit TLS available)" : ""));
    }

    // ------------------------------------------------------------------ FTP commands

    private void syst(FtpIoSession session, FtpServerContext context, FtpRequest request) {
        session.resetState();
        // The version text is fixed here, whereas the IBM i FTP server reports the release the
        // system actually runs.
        session.write(new Reply(FtpReply.REPLY_215_NAME_SYSTEM_TYPE, "OS/400 is the remote operating system. The TCP/IP version is \"V7R5M0\"."));
    }

    /** TIME n [m]: sets the session's inactivity timer to n seconds. */
    private void time(FtpIoSession session, FtpServerContext context, FtpRequest request) {
        session.resetState();
        String[] a = request.hasArgument() ? request.getArgument().trim().split("\\s+") : new String[0];
        try {
            // Only the first value is read; a second value, which the IBM i TIME subcommand takes
            // as the data connection time-out, is ignored here.
            int seconds = Integer.parseInt(a[0]);
            if (seconds < 0) {
                throw new NumberFormatException();
            }
            session.setMaxIdleTime(seconds);
            session.write(new Reply(FtpReply.REPLY_250_REQUESTED_FILE_ACTION_OKAY, "Inactivity timer set to " + seconds + " seconds."));
        } catch (RuntimeException e) {
            session.write(new Reply(FtpReply.REPLY_501_SYNTAX_ERROR_IN_PARAMETERS_OR_ARGUMENTS, "TIME needs the inactivity time in seconds."));
        }
    }

    /** SITE NAMEFMT n: paths here are always name format 1. */
    private void namefmt(FtpIoSession session, FtpServerContext context, FtpRequest request) {
        session.resetState();
        String arg = request.hasArgument() ? request.getArgument().trim() : "";
        String fmt = arg.contains(" ") ? arg.substring(arg.indexOf(' ') + 1).trim() : "";
        // Only format 1 is accepted here, and 0 gets a 501 reply, whereas the IBM i FTP server
        // also accepts SITE NAMEFMT 0 and then uses LIBRARY/FILE.MEMBER names.
        if (fmt.equals("1")) {
            session.write(new Reply(FtpReply.REPLY_250_REQUESTED_FILE_ACTION_OKAY, "Now using naming format \"1\"."));
        } else {
            session.write(new Reply(FtpReply.REPLY_501_SYNTAX_ERROR_IN_PARAMETERS_OR_ARGUMENTS, "Naming format \"" + fmt + "\" is not supported; paths are name format 1."));
        }
    }

    /** RCMD command: runs a CL command in the session's job. */
    private void rcmd(FtpIoSession session, FtpServerContext context, FtpRequest request) {
        session.resetState();
        if (!request.hasArgument() || request.getArgument().isBlank()) {
            session.write(new Reply(FtpReply.REPLY_501_SYNTAX_ERROR_IN_PARAMETERS_OR_ARGUMENTS, "RCMD needs a CL command."));
            return;
        }
        Job job = (Job) session.getAttribute(JOB);
        if (job == null) {
            job = new Job(root);
            session.setAttribute(JOB, job);
            jobs.add(job);
        }
        Job.Result r = job.run(request.getArgument());
        if (r.ok) {
            session.write(new Reply(FtpReply.REPLY_250_REQUESTED_FILE_ACTION_OKAY, "Command " + r.command + " ended normally."));
            return;
        }
        List<String> lines = new ArrayList<>();
        for (Job.Msg m : r.msgs) {
            lines.add(m.toString());
        }
        if (r.helperList != null) {
            StringBuilder sb = new StringBuilder("**").append(String.format("%03d", Math.min(999, r.helperList.size())));
            for (String s : r.helperList.subList(0, Math.min(999, r.helperList.size()))) {
                String t = s.length() > 999 ? s.substring(0, 999) : s;
                sb.append(String.format("%03d", t.length())).append(t);
            }
            lines.add(sb.toString());
        }
        if (lines.isEmpty()) {
            lines.add("Command " + r.command + " did not end normally.");
        }
        session.write(new Reply(FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, lines));
    }

    /** RETR: a database-file folder F.FILE sends its first member. */
    private void retr(FtpIoSession session, FtpServerContext context, FtpRequest request) throws IOException, FtpException {
        if (request.hasArgument()) {
            FtpFile f = session.getFileSystemView().getFile(request.getArgument());
            if (f != null && f.isDirectory() && f.getName().toUpperCase().endsWith(".FILE")) {
                FtpFile first = null;
                for (FtpFile m : f.listFiles()) {
                    if (m.isFile() && m.getName().toUpperCase().endsWith(".MBR")
                            && (first == null || m.getName().compareToIgnoreCase(first.getName()) < 0)) {
                        first = m;
                    }
                }
                if (first == null) {
                    session.resetState();
                    session.write(new Reply(FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "File " + f.getName() + " has no members."));
                    return;
                }
                request = new DefaultFtpRequest("RETR " + first.getAbsolutePath());
            }
        }
        new RETR().execute(session, context, request);
    }

    // ------------------------------------------------------------------ helpers

    /** A reply; several lines go out as "550-line" ... "550 last line". */
    private static final class Reply implements FtpReply {
        private final int code;
        private final List<String> lines;
        private final long sent = System.currentTimeMillis();

        Reply(int code, String line) {
            this(code, List.of(line));
        }

        Reply(int code, List<String> lines) {
            this.code = code;
            this.lines = lines;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return String.join("\n", lines);
        }

        @Override
        public long getSentTime() {
            return sent;
        }

        @Override
        public boolean isPositive() {
            return code < 400;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                sb.append(code).append(i == lines.size() - 1 ? ' ' : '-').append(lines.get(i)).append("\r\n");
            }
            return sb.toString();
        }
    }

    /** The one user profile; any other name or password is refused. */
    private static final class OneUser implements UserManager {
        private final BaseUser user = new BaseUser();

        OneUser(String name, String password, Path home) {
            user.setName(name);
            user.setPassword(password);
            user.setHomeDirectory(home.toString());
            user.setEnabled(true);
            user.setMaxIdleTime(0);
            user.setAuthorities(List.of(new WritePermission(), new ConcurrentLoginPermission(0, 0),
                    new TransferRatePermission(0, 0)));
        }

        @Override
        public User getUserByName(String name) {
            return user.getName().equalsIgnoreCase(name) ? user : null;
        }

        @Override
        public String[] getAllUserNames() {
            return new String[] {user.getName()};
        }

        @Override
        public void delete(String name) throws FtpException {
            throw new FtpException("user profiles cannot be deleted here");
        }

        @Override
        public void save(User u) throws FtpException {
            throw new FtpException("user profiles cannot be changed here");
        }

        @Override
        public boolean doesExist(String name) {
            return user.getName().equalsIgnoreCase(name);
        }

        @Override
        public User authenticate(Authentication auth) throws AuthenticationFailedException {
            if (auth instanceof UsernamePasswordAuthentication) {
                UsernamePasswordAuthentication a = (UsernamePasswordAuthentication) auth;
                if (user.getName().equalsIgnoreCase(a.getUsername()) && user.getPassword().equals(a.getPassword())) {
                    return user;
                }
            }
            throw new AuthenticationFailedException("Authentication failed");
        }

        @Override
        public String getAdminName() {
            return user.getName();
        }

        @Override
        public boolean isAdmin(String name) {
            return false;
        }
    }
}
