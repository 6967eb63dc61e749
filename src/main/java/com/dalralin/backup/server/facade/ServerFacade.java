package com.dalralin.backup.server.facade;

import com.dalralin.GlobalUtil;
import com.dalralin.ServerConstants;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ServerFacade {
    /** the folder in the configuration directory where database driver jars are dropped */
    public static String getDatabaseDriversPath() {
        return new File(GlobalUtil.configDir, ServerConstants.DATABASE_DRIVERS_FOLDER_NAME).getPath();
    }

    /** the directories of the disk safes the server keeps */
    public static Set<String> getStorageDiskPaths() {
        Set<String> paths = new HashSet<String>();
        for (DiskSafePointer pointer : EntityManagerFacade.findAll(DiskSafePointer.class)) {
            paths.add(pointer.getDiskSafePath());
        }
        return paths;
    }

    /** the settings of conf/server.properties */
    public static ServerProperties getServerProperties() throws IOException {
        return new ServerProperties(new File(GlobalUtil.configDir, ServerConstants.SERVER_PROPERTIES_FILE_NAME));
    }
}
