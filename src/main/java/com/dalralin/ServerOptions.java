package com.dalralin;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/** SHELL (to be written) */
public class ServerOptions {
    public static void processOptions(CommandLine commandLine, Options options, String[] optionNames, String[] positionalArgNames, String dataDirKey) {
    }
}
