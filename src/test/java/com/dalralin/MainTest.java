/*
 * Runs the server end to end as a child JVM inside a temporary root. Before each test, a copy of
 * the working directory's conf tree and an empty log directory are placed there, and the server is
 * started from that root. Tests then poll log/server.log for expected lines, and after the process
 * exits they reopen its Derby data directly to check what it stored. The server field holds the
 * running process so that the After method can kill one a test left behind.
 */
package com.dalralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalralin.backup.server.facade.UserFacade;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.entity.Authority;
import com.dalralin.backup.server.om.entity.User;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryParameter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the server as its users do (java com.dalralin.Main in a root holding conf/ and log/) and stops it with SIGTERM.
 */
public class MainTest {
    /**
     * Each wait has to find exactly this text in the log, so it changes whenever the server's
     * version text does.
     */
    private static final String STARTED = "CDP Server 3.8.4 Started";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The TemporaryFolder's root, used as the child's working directory, so the server's relative
     * paths conf/, log/ and data/ all resolve inside it.
     */
    private File root;
    private Process server;

    @Before
    public void makeRoot() throws IOException {
        root = tmp.getRoot();
        Path conf = new File("conf").toPath();
        // Files.walk lists the conf directory before its contents. Resolving each relative path
        // against root therefore creates root/conf and each subdirectory before any file is copied
        // into it.
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, root.toPath().resolve(p.toString()));
            }
        }
        // Replaces the copied web.properties with a port of 0; the startup test overwrites it
        // again with a real port.
        write("conf/web.properties", "http.port=0\n");
        // The log directory must exist, since log() looks for log/server.log inside it.
        new File(root, "log").mkdir();
    }

    @After
    public void stopServer() throws Exception {
        // destroyForcibly plus waitFor makes sure no server outlives its test, for example one
        // left running when a wait failed.
        if (server != null) {
            server.destroyForcibly().waitFor();
        }
    }

    /**
     * Overwrites the file under root with the platform default charset; the parent directory must
     * already exist.
     */
    private void write(String path, String text) throws IOException {
        FileWriter w = new FileWriter(new File(root, path));
        w.write(text);
        w.close();
    }

    private String log() throws IOException {
        File log = new File(root, "log/server.log");
        // Returns an empty string while the server has not yet created its log, so polling can
        // begin at once.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Starts Main with the test's own java binary and classpath, in root, with stderr merged into
     * stdout so a single stream carries all output.
     */
    private ProcessBuilder main(String... args) {
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).directory(root).redirectErrorStream(true);
    }

    private String startAndWaitFor(String... texts) throws Exception {
        // Output goes to out.txt rather than a pipe nobody reads, which could fill and stall the
        // server.
        server = main().redirectOutput(new File(root, "out.txt")).start();
        // Polls every 250 ms for up to 120 s. If several texts are already logged, the one listed
        // first is returned; for example, (STARTED, noUsers) returns STARTED when both appear.
        long end = System.currentTimeMillis() + 120000L;
        while (System.currentTimeMillis() < end) {
            for (String text : texts) {
                if (log().contains(text)) {
                    return text;
                }
            }
            Thread.sleep(250L);
        }
        throw new AssertionError("server did not log any of the expected lines:\n" + log());
    }

    private List<String> names(String suffix) throws IOException {
        List<String> names = new ArrayList<String>();
        // MULTILINE makes $ match at each line end, so this collects X from every line ending in
        // "Main - X started" or "Main - X shut down", in log order.
        Matcher m = Pattern.compile("Main - (.+) " + suffix + "$", Pattern.MULTILINE).matcher(log());
        while (m.find()) {
            names.add(m.group(1));
        }
        return names;
    }

    @Test
    public void startsWithTheAdminUserAndStopsInReverseOrder() throws Exception {
        // Gives the server a user to create at startup; without it, startup stops as in
        // refusesToStartWithoutUsers.
        write("conf/adminreset.properties", "username=admin\npassword=secret\n");
        int port;
        // Binding port 0 returns a free port. The socket is closed before the server is told to
        // use that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        write("conf/web.properties", "http.port=" + port + "\n");
        assertEquals(STARTED, startAndWaitFor(STARTED));
        // The server deletes the reset file once it has applied it.
        assertFalse(new File(root, "conf/adminreset.properties").exists());
        // the web server answers, with no web application
        assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/none").openConnection()).getResponseCode());

        // destroy sends SIGTERM, so the server's own shutdown path runs and logs its components.
        server.destroy();
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        List<String> started = names("started");
        // Nine components log "started". After reversing, their shut-down lines must come in
        // exactly the opposite order.
        assertEquals(9, started.size());
        Collections.reverse(started);
        assertEquals(started, names("shut down"));
        assertTrue(log().contains("Shutting down server"));

        // The child has exited by now, so the test can open the same data directory in its own
        // JVM.
        DerbyWrapper.getInstance().setDataPath(new File(root, "data").getPath());
        DerbyWrapper.getInstance().start();
        HibernateWrapper.getInstance().start();
        try {
            User admin = EntityManagerFacade.getSingleResultForQueryParameter(User.class,
                    new QueryParameter<String>("username", "username", "admin", QueryComparisonOperator.EQUAL));
            // stored salted: the hash of the password with the stored salt
            String stored = admin.getPassword();
            // The stored form begins with the hex salt before ':'. Hashing "secret" again with
            // that salt must rebuild the whole stored string.
            assertEquals(UserFacade.hashPassword("secret", HexFormat.of().parseHex(stored.substring(0, stored.indexOf(':')))), stored);
            assertEquals(Authority.AllowedAuthority.ADMIN.getRoleName(), admin.getGrantedAuthorities().get(0).getAuthority());
            assertNotNull(EntityManagerFacade.getDefaultAgent());
        } finally {
            // Shuts down in reverse order of start, Hibernate before the Derby database it sits
            // on.
            HibernateWrapper.getInstance().shutdown();
            DerbyWrapper.getInstance().shutdown();
        }
    }

    @Test
    public void helpPrintsTheUsage() throws Exception {
        Process help = main("-h").start();
        // Reads all output before waitFor, so a full pipe cannot block the child; the usage must
        // list -h,--help and exit with 0.
        String out = new String(help.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, help.waitFor());
        assertTrue(out, out.contains("-h,--help"));
    }

    @Test
    public void refusesToStartWithoutUsers() throws Exception {
        String noUsers = "Could not find any users.  Please set a username and password.";
        // With no adminreset file there are no users. The wait accepts either line, but only the
        // refusal may show up.
        assertEquals(noUsers, startAndWaitFor(STARTED, noUsers));
        assertFalse(log().contains(STARTED));
    }
}
