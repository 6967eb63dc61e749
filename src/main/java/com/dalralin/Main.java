package com.dalralin;

import com.dalralin.backup.server.ServerControl;
import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;
import com.dalralin.backup.server.facade.DatabaseFacade;
import com.dalralin.backup.server.facade.ServerFacade;
import com.dalralin.backup.server.facade.UserFacade;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.PersistenceException;
import com.dalralin.backup.server.om.entity.Agent;
import com.dalralin.backup.server.om.entity.Authority;
import com.dalralin.backup.server.om.entity.User;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.task.DataProtectionPolicyTask;
import com.dalralin.backup.server.task.FileRestoreTask;
import com.dalralin.backup.server.task.MergeRecoveryPointsTask;
import com.dalralin.nat.NativeLibManager;
import com.dalralin.util.ClassPathUtil;
import com.dalralin.util.LocalizedException;
import com.dalralin.util.NonLocalizedByteSizeFormatter;
import com.dalralin.util.safe.ServiceLocator;
import com.dalralin.util.safe.ConfigFileLock;
import com.dalralin.util.safe.ActivationException;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.Msg;
import mazz.i18n.annotation.I18NMessage;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Main extends Thread {
    private static final String dataDirKey;
    private static final DerbyWrapper derbyWrapper;
    private static final HibernateWrapper hibernateWrapper;
    private static final TomcatWrapper tomcatWrapper;
    private static final TaskSchedulerWrapper taskSchedulerWrapper;
    private static final DiskSafeWrapper diskSafeWrapper;
    private static final ServiceWrapper serviceWrapper;
    private static final StorageCacheWrapper storageCacheWrapper;
    private static final VelocityWrapper velocityWrapper;
    private static final EventServiceWrapper eventServiceWrapper;
    private Options cliOptions;
    private String[] optionNames;
    private String[] positionalArgNames;
    private static final List<Wrapper> wrappers;
    private static final Logger log;
    @I18NMessage("Creating default agent")
    public static final String msgCreatingDefaultAgent;
    @I18NMessage("{0} started")
    public static final String msgStarted;
    @I18NMessage("{0} shut down")
    public static final String msgShutDown;
    @I18NMessage("Shutting down server")
    public static final String msgShuttingDownServer;
    @I18NMessage("Error shutting down {0}")
    public static final String msgErrorShuttingDown;
    @I18NMessage("Error starting up server")
    public static final String msgErrorStartingServer;
    @I18NMessage("Could not initialize private key")
    public static final String msgPrivateKeyInitFailed;
    @I18NMessage("Main server interrupted")
    public static final String msgServerInterrupted;
    @I18NMessage("Database drivers path not found ''{0}''")
    public static final String msgDriversPathNotFound;
    @I18NMessage("Error loading database drivers")
    public static final String msgDriverLoadFailed;
    @I18NMessage("Could not open properties file")
    public static final String msgPropertiesOpenFailed;
    @I18NMessage("Generic failure opening or reading properties file")
    public static final String msgPropertiesReadFailed;
    @I18NMessage("Could not find any users.  Please set a username and password.")
    public static final String msgNoUsersFound;
    @I18NMessage("Resetting agent's public key")
    public static final String msgResettingAgentKey;
    @I18NMessage("Could not read log4j properties file")
    public static final String msgLog4jReadFailed;
    @I18NMessage("Log4j properties file not found")
    public static final String msgLog4jNotFound;
    @I18NMessage("Specified path for logs is not a directory")
    public static final String msgLogPathNotDirectory;
    @I18NMessage("Could not initialize logging")
    public static final String msgLoggingInitFailed;
    @I18NMessage("Specified path for logs does not exist")
    public static final String msgLogPathMissing;
    @I18NMessage("Could not create default agent")
    public static final String msgDefaultAgentCreateFailed;
    @I18NMessage("Could not create user")
    public static final String msgUserCreateFailed;
    @I18NMessage("Could not reset admin password")
    public static final String msgAdminResetFailed;
    @I18NMessage("Starting CDP Server {0}")
    public static final String msgStartingServer;
    @I18NMessage("CDP Server {0} Started")
    public static final String msgServerStarted;
    @I18NMessage("Could not load native library")
    public static final String msgNativeLibLoadFailed;
    @I18NMessage("Operating System: {0}")
    public static final String msgOperatingSystem;
    @I18NMessage("Architecture: {0}")
    public static final String msgArchitecture;
    @I18NMessage("OS Version: {0}")
    public static final String msgOsVersion;
    @I18NMessage("Max Configured Heap Memory: {0}")
    public static final String msgMaxHeap;
    @I18NMessage("Processors Detected: {0}")
    public static final String msgProcessorCount;
    @I18NMessage("Total Physical Memory: {0}")
    public static final String msgTotalMemory;
    @I18NMessage("Free Physical Memory: {0}")
    public static final String msgFreeMemory;
    @I18NMessage("Could not set default agent description")
    public static final String msgAgentDescriptionFailed;
    @I18NMessage("Default agent does not exist")
    public static final String msgDefaultAgentMissing;
    @I18NMessage("Could not set agent on existing task contexts")
    public static final String msgTaskAgentUpdateFailed;
    public static final String adminUsernameKey;
    public static final String adminPasswordKey;
    public static final String consoleAppenderSuffix;
    public static final String consoleAppenderKey;
    public static final String consoleLayoutKey;
    public static final String consolePatternKey;
    public static final String dataPathKey;
    public static final String fileAppenderSuffix;
    public static final String rollingAppenderKey;
    public static final String logFileKey;
    public static final String logLevelKey;
    public static final String logDirKey;
    public static final String rollingLayoutKey;
    public static final String rollingPatternKey;
    public static final String layoutPattern;
    public static final String logLevelProperty;
    public static final String logDirProperty;
    private static String[] launchArgs;
    private static Main instance;
    public static int guardCounter;
    private static final String[] strings;

    static {
        msgPropertiesOpenFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~M_\u001d3dM@\u001f9z\u0005B\u0019?o\u0013\u001d\u000b?f\u0005");
        msgDriverLoadFailed = decode("O\u0012B\u0002$yN}\u000c?dNU\u001f$e\u0012\u001d\u00019k\u0004Y\u00031'\u0004Q\u00197h\u0001C\u0008{n\u0012Y\u001b3x\u0013");
        msgOperatingSystem = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C9z\u0005B\u000c\"c\u000eW@%s\u0013D\u0008;");
        msgResettingAgentKey = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C$o\u0013U\u0019\"c\u000eW@7m\u0005^\u0019{z\u0015R\u0001?iM[\u0008/");
        fileAppenderSuffix = decode("&@b");
        msgTaskAgentUpdateFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~MC\u0008\"'\u0001W\u00088~M_\u0003{~\u0001C\u0006{i\u000f^\u00193r\u0014C");
        logFileKey = decode("f\u000fWY<$\u0001@\u001d3d\u0004U\u001fxXNv\u0004:o");
        rollingLayoutKey = decode("f\u000fWY<$\u0001@\u001d3d\u0004U\u001fxXN\\\u000c/e\u0015D");
        msgNativeLibLoadFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~M\\\u00027nM^\u000c\"c\u0016U@:c\u0002B\u000c$s");
        logLevelKey = decode("f\u000fWC:o\u0016U\u0001");
        dataDirKey = decode("n\u0001D\u000cxn\tB");
        msgMaxHeap = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C;k\u0018\u001d\u00053k\u0010");
        msgShuttingDownServer = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C%b\u0015D\u0019?d\u0007\u001d\t9}\u000e\u001d\u001e3x\u0016U\u001f");
        msgOsVersion = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C9yMF\u0008$y\t_\u0003");
        msgDefaultAgentCreateFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~MS\u001f3k\u0014U@2o\u0006Q\u0018:~MQ\n3d\u0014");
        msgArchitecture = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C7x\u0003X\u0004\"o\u0003D\u0018$o");
        msgErrorShuttingDown = decode("O\u0012B\u0002$yN}\u000c?dNU\u001f$e\u0012\u001d\u001e>\u007f\u0014D\u00048mMT\u0002!d");
        msgPropertiesReadFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~MB\u00087nM@\u001f9z\u0005B\u0019?o\u0013\u001d\u000b?f\u0005");
        logLevelProperty = decode("f\u000fWC:o\u0016U\u0001");
        msgAgentDescriptionFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~MC\u0008\"'\u0004U\u000b7\u007f\u000cD@7m\u0005^\u0019{n\u0005C\u000e$c\u0010D\u00049d");
        msgLogPathMissing = decode("O\u0012B\u0002$yN}\u000c?dN\\\u00021'\u0010Q\u0019>'\rY\u001e%c\u000eW");
        msgStartingServer = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C%~\u0001B\u0019?d\u0007\u001d\u001e3x\u0016U\u001f");
        consolePatternKey = decode("f\u000fWY<$\u0001@\u001d3d\u0004U\u001fxI/~>\u0019F%\u001e\u00017s\u000fE\u0019xI\u000f^\u001b3x\u0013Y\u00028Z\u0001D\u00193x\u000e");
        msgLog4jReadFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~MB\u00087nM\\\u00021>\n\u001d\u001d$e\u0010U\u001f\"c\u0005C");
        adminUsernameKey = decode("\u007f\u0013U\u001f8k\rU");
        msgProcessorCount = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C&x\u000fS\u0008%y\u000fB@5e\u0015^\u0019");
        logDirKey = decode("f\u000fWC2c\u0012");
        layoutPattern = decode("/\u0004K$\u0005EX\u0006]gw@\u0015@cz@kH\"W@\u0015\u000e-;\u001d\u0010@v/\r\u0015\u0003");
        msgDriversPathNotFound = decode("]\u0001B\u0003?d\u0007CC\u001bk\t^C2k\u0014Q\u000f7y\u0005\u001d\t$c\u0016U\u001f%'\u0010Q\u0019>'\u000e_\u0019{l\u000fE\u00032");
        dataPathKey = decode("n\u0001D\u000cxn\tB");
        msgStarted = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C%~\u0001B\u00193n");
        msgLoggingInitFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~MY\u0003?~\tQ\u0001?p\u0005\u001d\u00019m\u0007Y\u00031");
        consoleLayoutKey = decode("f\u000fWY<$\u0001@\u001d3d\u0004U\u001fxI/~>\u0019F%\u001e\u00017s\u000fE\u0019");
        msgAdminResetFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~MB\u0008%o\u0014\u001d\u000c2g\t^@&k\u0013C\u001a9x\u0004");
        msgServerInterrupted = decode("O\u0012B\u0002$yN}\u000c?dNC\u0008$|\u0005B@?d\u0014U\u001f$\u007f\u0010D\u00082");
        msgLog4jNotFound = decode("O\u0012B\u0002$yN}\u000c?dN\\\u00021>\n\u001d\u001d$e\u0010U\u001f\"c\u0005C@8e\u0014\u001d\u000b9\u007f\u000eT");
        msgCreatingDefaultAgent = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C5x\u0005Q\u0019?d\u0007\u001d\t3l\u0001E\u0001\"'\u0001W\u00088~");
        msgErrorStartingServer = decode("O\u0012B\u0002$yN}\u000c?dNU\u001f$e\u0012\u001d\u001e\"k\u0012D\u00048mMC\u0008$|\u0005B");
        msgNoUsersFound = decode("O\u0012B\u0002$yN}\u000c?dN^\u0002{\u007f\u0013U\u001f%'\u0006_\u00188n");
        adminPasswordKey = decode("z\u0001C\u001e!e\u0012T");
        msgPrivateKeyInitFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~MY\u0003?~\tQ\u0001?p\u0005\u001d\u001d$c\u0016Q\u00193'\u000bU\u0014");
        msgDefaultAgentMissing = decode("O\u0012B\u0002$yN}\u000c?dNT\u00080k\u0015\\\u0019{k\u0007U\u0003\"'\rY\u001e%c\u000eW");
        msgShutDown = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C%b\u0015D@2e\u0017^");
        rollingPatternKey = decode("f\u000fWY<$\u0001@\u001d3d\u0004U\u001fxXN\\\u000c/e\u0015DC\u0015e\u000eF\u0008$y\t_\u0003\u0006k\u0014D\u0008$d");
        msgUserCreateFailed = decode("O\u0012B\u0002$yN}\u000c?dNS\u0002#f\u0004\u001d\u00039~MS\u001f3k\u0014U@#y\u0005B");
        consoleAppenderSuffix = decode("&@s\"\u0018Y/|(");
        rollingAppenderKey = decode("f\u000fWY<$\u0001@\u001d3d\u0004U\u001fxX");
        msgLogPathNotDirectory = decode("O\u0012B\u0002$yN}\u000c?dN\\\u00021'\u0010Q\u0019>'\u000e_\u0019{n\tB\u00085~\u000fB\u0014");
        logDirProperty = decode("f\u000fWC2c\u0012");
        consoleAppenderKey = decode("f\u000fWY<$\u0001@\u001d3d\u0004U\u001fxI/~>\u0019F%");
        msgFreeMemory = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C0x\u0005U@;o\r_\u001f/");
        msgServerStarted = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C%o\u0012F\u0008$'\u0013D\u000c$~\u0005T");
        msgTotalMemory = decode("G\u0005C\u001e7m\u0005CC\u001bk\t^C\"e\u0014Q\u0001{g\u0005]\u0002$s");
        strings = new String[] {
                decode("I$`M\u0005o\u0012F\u0008$*\u0002E\u0004:~MY\u0003vk\u0007U\u0003\""), decode("e\u0013\u001e\u00037g\u0005"), decode("\"_YD!c\u000eT\u0002!yN\u001a"),
                decode("f\u000fS\u000c:b\u000fC\u0019"), decode("9N\u0008Cb"), decode("~\u0001C\u0006\u0015f\u0001C\u001e"),
                decode("O\u0012B\u0002$*\u0010Q\u001f%c\u000eWM5e\r]\u000c8n@\\\u00048oZ\u0010"), decode("$OT\u000c\"k"), decode("i\u000f^\u000b?mNT\u0004$"),
                decode("i\u000f]B2k\u000cB\u000c:c\u000e\u001f\u000f7i\u000bE\u001dyy\u0005B\u001b3xO_\u0000yb\tR\u0008$d\u0001D\u0008xi\u0006WC.g\u000c"), decode("n\u0001D\u000cxn\tB"), decode("e\u0013\u001e\u000c$i\u0008"),
                decode("e\u0013\u001e\u001b3x\u0013Y\u00028"), decode("b\u0005\\\u001d"), decode("z\u0012Y\u0003\"*\u0014X\u0004%*\u0008U\u0001&*\u0001^\tvo\u0018Y\u0019"),
                decode("$O\\\u00021"), decode(".\u001b\\\u00021$\u000cU\u001b3f\u001d"), decode("f\u000fWY<$\u0012_\u0002\"F\u000fW\n3x"),
                decode("f\u000fWC2c\u0012"), decode("$O\\\u00021"), decode("%\u0013U\u001f o\u0012\u001e\u00019m"),
                decode("$OS\u00028l"), decode("C.v\""), decode("%\u000c_\nb`N@\u001f9z\u0005B\u0019?o\u0013"),
                decode("\u007f\u0013U\u001f8k\rU"), decode("%\u0001T\u0000?d\u0012U\u001e3~N@\u001f9z\u0005B\u0019?o\u0013"), decode("$OS\u00028lOQ\t;c\u000eB\u0008%o\u0014\u001e\u001d$e\u0010U\u001f\"c\u0005C")
        };
        derbyWrapper = DerbyWrapper.getInstance();
        hibernateWrapper = HibernateWrapper.getInstance();
        tomcatWrapper = TomcatWrapper.getInstance();
        taskSchedulerWrapper = TaskSchedulerWrapper.getInstance();
        diskSafeWrapper = DiskSafeWrapper.getInstance();
        serviceWrapper = ServiceWrapper.getInstance();
        storageCacheWrapper = StorageCacheWrapper.getInstance();
        velocityWrapper = VelocityWrapper.getInstance();
        eventServiceWrapper = EventServiceWrapper.getInstance();
        wrappers = new ArrayList<>();
        log = LoggerFactory.getLogger(Main.class);
        Main.instance = null;
    }

    /**
     * Reverses the character masking applied to the embedded string constants.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 96;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 109;
                    break;
                default:
                    mask = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static Main getInstance() {
        Main main = Main.instance;
        if (guardCounter == 0) {
            if (main == null) {
                Main.instance = new Main();
            }
            main = Main.instance;
        }
        return main;
    }

    public Main() {
        Main.instance = this;
    }

    public Main(final String[] launchArgs) {
        Main.launchArgs = launchArgs;
        Main.instance = this;
    }

    public static void main(final String[] args) {
        new Main(args).start();
    }

    public void cleanup() {
    }

    @Override
    public void run() {
        int guard = Main.guardCounter;
        this.parseArguments(Main.launchArgs);
        startServer(Main.launchArgs);
        if (ActivationException.counter != 0) {
            guard++;
            Main.guardCounter = guard;
        }
    }

    private void initOptions() {
        this.optionNames = new String[] { Main.strings[13] };
        this.positionalArgNames = new String[0];
        final Option option = new Option(decode("b"), Main.strings[13], false, Main.strings[14]);
        this.cliOptions = new Options();
        this.cliOptions.addOption(option);
    }

    private CommandLine parseArguments(final String[] args) {
        CommandLine commandLine = null;
        this.initOptions();
        try {
            final CommandLineParser commandLineParser = new PosixParser();
            try {
                commandLine = commandLineParser.parse(this.cliOptions, args);
            }
            catch (ParseException ex) {
                System.err.println(Main.strings[6] + ex.getMessage());
                throw ex;
            }
            ServerOptions.processOptions(commandLine, this.cliOptions, this.optionNames, this.positionalArgNames, Main.dataDirKey);
        }
        catch (Exception ex) {
            System.exit(1);
        }
        return commandLine;
    }

    public static void startServer(final String[] args) {
        final int guard = Main.guardCounter;
        try {
            try {
                loadLogConfig();
            }
            catch (LocalizedException ex) {
                throw new StartupException(ex, Main.msgLoggingInitFailed);
            }
            initCore();
            logSystemInfo();
            startWrappers();
            ensureDefaultAgent();
            assignTasksIfEnabled();
            Main.log.info(Main.msgServerStarted, new Object[] { Main.strings[4] });
            try {
                Monitor.monitor(Main.instance);
                while (true) {
                    Thread.sleep(Long.MAX_VALUE);
                }
            }
            catch (InterruptedException ex) {
                Main.log.error(Main.msgServerInterrupted, new Object[] { ex });
            }
            catch (Exception ex) {
                Main.log.error(Main.msgServerInterrupted, new Object[] { ex });
            }
        }
        catch (StartupException ex) {
            Main.log.error(ex, Main.msgErrorStartingServer, new Object[0]);
        }
        if (guard != 0) {
            ActivationException.counter++;
        }
    }

    private static void startWrappers() throws StartupException {
        final int guard = Main.guardCounter;
        // registered first, so that the wrappers started before one that fails are shut down too
        final ShutDownService shutDownService = new ShutDownService();
        shutDownService.setWrappers(Main.wrappers);
        Runtime.getRuntime().addShutdownHook(new Thread(shutDownService));
        for (final Wrapper wrapper : Main.wrappers) {
            wrapper.start();
            Main.log.info(Main.msgStarted, new Object[] { wrapper.getName() });
            if (guard != 0) {
                break;
            }
        }
    }

    private static void loadDatabaseDrivers() throws StartupException {
        final int guard = Main.guardCounter;
        try {
            final File file = new File(ServerFacade.getDatabaseDriversPath());
            if (guard != 0) {
                return;
            }
            if (file.exists() && file.isDirectory()) {
                final File[] children = file.listFiles();
                if (children == null) {
                    return;
                }
                for (final File driver : children) {
                    if (DatabaseFacade.validDatabaseDriverName(driver.getName()) && driver.isFile()) {
                        ClassPathUtil.addFile(driver);
                    }
                }
                return;
            }
            Main.log.warn(Main.msgDriversPathNotFound, new Object[] { file.getAbsolutePath() });
        }
        catch (Exception ex) {
            throw new StartupException(ex, Main.msgDriverLoadFailed);
        }
    }

    private static class ShutDownService implements Runnable {
        List<Wrapper> wrappers;

        public void setWrappers(final List<Wrapper> wrappers) {
            this.wrappers = wrappers;
        }

        @Override
        public void run() {
            Main.log.info(Main.msgShuttingDownServer, new Object[0]);
            // Shut down in the reverse order of startup
            Collections.reverse(this.wrappers);
            for (final Wrapper wrapper : this.wrappers) {
                if (wrapper.isStarted()) {
                    try {
                        wrapper.shutdown();
                        Main.log.info(Main.msgShutDown, new Object[] { wrapper.getName() });
                    }
                    catch (ShutdownException ex) {
                        Main.log.error(ex, Main.msgErrorShuttingDown, new Object[] { wrapper.getName() });
                    }
                }
            }
        }
    }

    private static void initCore() throws StartupException {
        Msg.setBundleBaseNameDefault(GlobalConstants.BUNDLE_BASE_NAME);
        Logger.setDumpLogKeys(false);
        Logger.setDumpStackTraces(true);
        LoggerFactory.resetLoggerType(LoggerFactory.LoggerType.LOG4J);
        Main.log.info(Main.msgStartingServer, new Object[] { Main.strings[4] });
        ServiceLocator.register(new GeneralServiceImpl());
        try {
            NativeLibManager.load();
        }
        catch (Exception ex) {
            throw new StartupException(ex, Main.msgNativeLibLoadFailed);
        }
        Security.addProvider(new BouncyCastleProvider());
        loadDatabaseDrivers();
        try {
            ServerControl.initializePrivateKeyFile(new File(GlobalUtil.configDir));
        }
        catch (ActivationException ex) {
            throw new StartupException(ex, Main.msgPrivateKeyInitFailed);
        }
        catch (SecurityException ex) {
            throw new StartupException(ex, Main.msgPrivateKeyInitFailed);
        }
        catch (Exception ex) {
            throw new StartupException(ex, Main.msgPrivateKeyInitFailed);
        }
        String dataPath = System.getProperty(Main.strings[10]);
        if (Main.guardCounter == 0) {
            if (dataPath == null) {
                dataPath = Main.strings[7];
            }
            Main.derbyWrapper.setDataPath(dataPath);
        }
        Main.serviceWrapper.setConfigDir(GlobalUtil.configDir);
        Main.hibernateWrapper.setConfigFilePath(Main.strings[9]);
        Main.wrappers.add(Main.derbyWrapper);
        Main.wrappers.add(Main.hibernateWrapper);
        Main.wrappers.add(Main.eventServiceWrapper);
        Main.wrappers.add(Main.serviceWrapper);
        Main.wrappers.add(Main.diskSafeWrapper);
        Main.wrappers.add(Main.storageCacheWrapper);
        Main.wrappers.add(Main.taskSchedulerWrapper);
        Main.wrappers.add(Main.tomcatWrapper);
        Main.wrappers.add(Main.velocityWrapper);
    }

    /**
     * Loads the log4j properties file, adds the appender settings and configures log4j.
     */
    private static void loadLogConfig() throws LocalizedException {
        final int guard = Main.guardCounter;
        String log4jPath = System.getProperty(Main.strings[8]);
        if (guard == 0) {
            if (log4jPath == null) {
                log4jPath = Main.strings[21];
            }
            log4jPath = log4jPath + "" + Main.strings[23];
        }
        final Properties properties = new Properties();
        try {
            final FileInputStream fileInputStream = new FileInputStream(log4jPath);
            try {
                properties.load(fileInputStream);
            }
            finally {
                fileInputStream.close();
            }
        }
        catch (FileNotFoundException ex) {
            throw new LocalizedException(ex, Main.msgLog4jNotFound);
        }
        catch (IOException ex) {
            throw new LocalizedException(ex, Main.msgLog4jReadFailed);
        }
        if (guard == 0) {
            String appenders = Main.strings[16];
            if (ServerConstants.ENABLE_CONSOLE_LOGGING) {
                properties.setProperty(Main.consoleAppenderKey, ConsoleAppender.class.getName());
                properties.setProperty(Main.consoleLayoutKey, PatternLayout.class.getName());
                properties.setProperty(Main.consolePatternKey, Main.layoutPattern);
                appenders = appenders + "" + Main.consoleAppenderSuffix;
            }
            properties.setProperty(Main.rollingAppenderKey, RollingFileAppender.class.getName());
            properties.setProperty(Main.rollingLayoutKey, PatternLayout.class.getName());
            properties.setProperty(Main.rollingPatternKey, Main.layoutPattern);
            properties.setProperty(Main.strings[17], appenders + "" + Main.fileAppenderSuffix);
        }
        String logDirPath = System.getProperty(Main.strings[18]);
        if (guard == 0 && logDirPath == null) {
            logDirPath = Main.strings[19];
        }
        final File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            throw new LocalizedException(guard == 0 ? Main.msgLogPathMissing : Main.msgLogPathNotDirectory);
        }
        if (guard == 0 && !logDir.isDirectory()) {
            throw new LocalizedException(Main.msgLogPathNotDirectory);
        }
        properties.setProperty(Main.logFileKey, logDirPath + "" + Main.strings[20]);
        if (guard == 0) {
            String logLevel = System.getProperty(Main.logLevelProperty);
            if (logLevel == null) {
                logLevel = Main.strings[22];
            }
            properties.setProperty(Main.logLevelKey, logLevel);
            String logDirValue = System.getProperty(Main.logDirProperty);
            if (logDirValue == null) {
                logDirValue = Main.strings[15];
            }
            properties.setProperty(Main.logDirKey, logDirValue);
        }
        PropertyConfigurator.configure(properties);
    }

    private static void ensureDefaultAgent() throws StartupException {
        final boolean defaultAgentEnabled = ConfigFileLock.getInstance().isDefaultAgentEnabled();
        final boolean mySqlAddOnEnabled = ConfigFileLock.getInstance().isMySQLAddOnEnabled();
        if (defaultAgentEnabled || mySqlAddOnEnabled) {
            Agent defaultAgent = EntityManagerFacade.getDefaultAgent();
            if (defaultAgent != null) {
                boolean changed = false;
                if (defaultAgent.getDescription() == null) {
                    defaultAgent.setDescription(Main.strings[0]);
                    changed = true;
                }
                if (mySqlAddOnEnabled && !defaultAgent.getMySQLAddOnEnabled()) {
                    defaultAgent.setMySQLAddOnEnabled(true);
                    changed = true;
                }
                if (changed) {
                    try {
                        EntityManagerFacade.merge(defaultAgent);
                    }
                    catch (PersistenceException ex) {
                        throw new StartupException(ex, Main.msgAgentDescriptionFailed);
                    }
                }
            }
            else {
                Main.log.info(Main.msgCreatingDefaultAgent, new Object[0]);
                defaultAgent = new Agent(Main.strings[3], GlobalConstants.DEFAULT_AGENT_NAME);
                defaultAgent.setDescription(Main.strings[0]);
                defaultAgent.setAgentOSType(System.getProperty(Main.strings[1]).matches(Main.strings[2])
                        ? Agent.AgentOSType.WINDOWS
                        : Agent.AgentOSType.LINUX);
                if (mySqlAddOnEnabled) {
                    defaultAgent.setMySQLAddOnEnabled(true);
                }
                try {
                    EntityManagerFacade.persist(defaultAgent);
                }
                catch (PersistenceException ex) {
                    throw new StartupException(ex, Main.msgDefaultAgentCreateFailed);
                }
            }
        }
        createAdminUser();
        if (EntityManagerFacade.findAll(User.class).size() == 0) {
            throw new StartupException(Main.msgNoUsersFound);
        }
    }

    /**
     * Creates or resets the admin user from the credentials properties file, then deletes the file.
     */
    private static void createAdminUser() throws StartupException {
        final int guard = Main.guardCounter;
        final Properties properties = new Properties();
        String path = System.getProperty(Main.strings[8]);
        if (guard == 0) {
            if (path == null) {
                path = Main.strings[26];
            }
            else {
                path = path + "" + Main.strings[25];
            }
        }
        final File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try {
            final FileInputStream fileInputStream = new FileInputStream(file);
            try {
                properties.load(fileInputStream);
            }
            finally {
                fileInputStream.close();
            }
        }
        catch (FileNotFoundException ex) {
            return;
        }
        catch (IOException ex) {
            throw new StartupException(ex, Main.msgPropertiesOpenFailed);
        }
        catch (Exception ex) {
            throw new StartupException(ex, Main.msgPropertiesReadFailed);
        }
        final String username = properties.getProperty(Main.adminUsernameKey);
        final String password = properties.getProperty(Main.adminPasswordKey);
        if (username == null || (guard == 0 && password == null)) {
            return;
        }
        User user = EntityManagerFacade.getSingleResultForQueryParameter(User.class,
                new QueryParameter<>(Main.strings[24], Main.strings[24], username, QueryComparisonOperator.EQUAL));
        if (guard == 0) {
            if (user == null) {
                user = new User();
            }
            user.setUsername(username);
            user.setPassword(UserFacade.hashPassword(password));
        }
        user.setEnabled(true);
        final List authorities = new ArrayList<>();
        authorities.add(new Authority(user, Authority.AllowedAuthority.ADMIN.getRoleName()));
        user.setGrantedAuthorities(authorities);
        try {
            EntityManagerFacade.merge(user);
        }
        catch (PersistenceException ex) {
            throw new StartupException(ex, Main.msgAdminResetFailed);
        }
        file.delete();
    }

    private static void logSystemInfo() {
        Main.log.info(Main.msgOperatingSystem, new Object[] { System.getProperty(Main.strings[1]) });
        Main.log.info(Main.msgArchitecture, new Object[] { System.getProperty(Main.strings[11]) });
        Main.log.info(Main.msgOsVersion, new Object[] { System.getProperty(Main.strings[12]) });
        final Runtime runtime = Runtime.getRuntime();
        Main.log.info(Main.msgProcessorCount, new Object[] { Integer.toString(runtime.availableProcessors()) });
        Main.log.info(Main.msgMaxHeap, new Object[] { NonLocalizedByteSizeFormatter.getFriendlyString(runtime.maxMemory()) });
        final OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        Main.log.info(Main.msgTotalMemory, new Object[] { NonLocalizedByteSizeFormatter.getFriendlyString(operatingSystemMXBean.getTotalPhysicalMemorySize()) });
        Main.log.info(Main.msgFreeMemory, new Object[] { NonLocalizedByteSizeFormatter.getFriendlyString(operatingSystemMXBean.getFreePhysicalMemorySize()) });
    }

    private static void assignTasksIfEnabled() throws StartupException {
        if (ConfigFileLock.getInstance().isDefaultAgentEnabled()) {
            assignDefaultAgentToTasks();
        }
    }

    private static void assignDefaultAgentToTasks() throws StartupException {
        final int guard = Main.guardCounter;
        final Agent defaultAgent = EntityManagerFacade.getDefaultAgent();
        if (defaultAgent == null) {
            throw new StartupException(Main.msgDefaultAgentMissing);
        }
        final List taskTypes = new ArrayList<>();
        taskTypes.add(DataProtectionPolicyTask.class);
        taskTypes.add(FileRestoreTask.class);
        taskTypes.add(MergeRecoveryPointsTask.class);
        final QueryParameter parameter = new QueryParameter<>(Main.strings[5], Main.strings[5], taskTypes, QueryComparisonOperator.IN);
        final List contexts = EntityManagerFacade.findPOJOByQueryParameter(TaskExecutionContext.class, parameter);
        final List updated = new ArrayList<>();
        for (final TaskExecutionContext taskExecutionContext : (List<TaskExecutionContext>) contexts) {
            if (guard != 0) {
                return;
            }
            if (taskExecutionContext.getAgent() == null) {
                taskExecutionContext.setAgent(defaultAgent);
                updated.add(taskExecutionContext);
            }
        }
        if (guard == 0 && !updated.isEmpty()) {
            try {
                EntityManagerFacade.mergeAllPOJO(updated);
            }
            catch (PersistenceException ex) {
                throw new StartupException(ex, Main.msgTaskAgentUpdateFailed);
            }
        }
    }
}
