/*
 * Handles the parsed command line in one static call. If the help option is among optionNames and
 * was given, it prints usage built from the positional names and exits the JVM. Otherwise it
 * copies the positional arguments into system properties.
 */
package com.dalralin;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

/**
 * Acts on the server's command line: --help prints the usage and exits; positional arguments become
 * the system properties they are named by.
 */
public class ServerOptions {
    public static final String HELP_OPTION = "help";

    public static void processOptions(CommandLine commandLine, Options options, String[] optionNames, String[] positionalArgNames, String dataDirKey) {
        for (String name : optionNames) {
            if (HELP_OPTION.equals(name) && commandLine.hasOption(name)) {
                StringBuilder syntax = new StringBuilder("cdp-server");
                for (String arg : positionalArgNames) {
                    syntax.append(" <").append(arg).append('>');
                }
                new HelpFormatter().printHelp(syntax.toString(), null, options,
                        "Settings are system properties, e.g. -D" + dataDirKey + "=<data directory>");
                System.exit(0);
            }
        }
        String[] args = commandLine.getArgs();
        // Pairs names and arguments by position, up to the shorter list. For example, names a and
        // b with the single argument x set only a=x; extra arguments are ignored.
        for (int i = 0; i < positionalArgNames.length && i < args.length; i++) {
            System.setProperty(positionalArgNames[i], args[i]);
        }
    }
}
