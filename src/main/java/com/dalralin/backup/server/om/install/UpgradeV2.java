/*
 * Moves the database to version 2 by deleting the task history tables, then records that version
 * in the version table.
 */
package com.dalralin.backup.server.om.install;

import java.sql.Connection;
import java.sql.SQLException;

import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

import org.apache.log4j.Logger;

/**
 * drops task history tables
 */
public class UpgradeV2 extends Upgrade
{
    private static final mazz.i18n.Logger logger = LoggerFactory.getLogger(UpgradeV2.class);
    private static Logger debugLogger = Logger.getLogger(UpgradeV2.class.getName());

    /**
     * The "{0}" template outputs its single argument unchanged.
     */
    @I18NMessage("{0}")
    public static final String DROPPING_TASK_HISTORY_TABLE = "Messages.Main.dropping-task-history-table";

    @I18NMessage("In order to upgrade your CDP installation your task history records must be deleted")
    public static final String DROPPING_TASK_HISTORY_NOTICE = "Messages.Main.dropping-task-history-notice";

    @Override
    public int getVersion()
    {
        return 2;
    }

    @Override
    public void upgrade(Connection conn) throws SQLException
    {
        deleteTaskHistoryTables(conn);

        // Runs only after the deletion returns normally, so an SQLException from it leaves the
        // stored version unchanged.
        InitDerby.updateVersionTable(conn, getVersion());
    }
}
