/*
 * Drops the task history tables as a shared step for schema upgrade classes, which supply their
 * own upgrade logic and version number. The static initializer fills a table-name list once, and
 * deleteTaskHistoryTables walks it in order, issuing one DROP TABLE per name. Failures with SQL
 * state 42Y55, which the code treats as a missing table, are ignored so that tables already gone
 * are skipped. Any other SQL error stops the walk and reaches the caller.
 */
package com.dalralin.backup.server.om.install;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

public abstract class Upgrade
{
    /**
     * Logs only the notice and per-table messages of deleteTaskHistoryTables; subclasses cannot
     * reach it and use their own.
     */
    private static final Logger logger = LoggerFactory.getLogger(Upgrade.class);

    /**
     * The text is just its argument, so each log line shows the exact DROP statement about to run.
     */
    @I18NMessage("{0}")
    public static final String DROPPING_TASK_HISTORY_TABLE = "Messages.Main.dropping-task-history-table";

    @I18NMessage("In order to upgrade your CDP installation your task history records must be deleted")
    public static final String DROPPING_TASK_HISTORY_NOTICE = "Messages.Main.dropping-task-history-notice";

    /**
     * Gets the caller's open connection and reports any database failure by throwing, with no
     * recovery here.
     */
    public abstract void upgrade(Connection conn) throws SQLException;

    public abstract int getVersion();

    /**
     * Mutable and package-visible, so anything that edits it changes what every later
     * deleteTaskHistoryTables call drops.
     */
    static List<String> TASK_HISTORY_TABLE_NAMES = new ArrayList<String>();

    static
    {
        // these are in the required order, any new tables added should be placed in the proper
        // location when deleting the task history

        // BareMetalRestoreTaskExecutionContext
        TASK_HISTORY_TABLE_NAMES.add("BAREMETALRESTORETASKEXECUTIONCONTEXT");

        // BaseEmailTaskExecutionContext
        TASK_HISTORY_TABLE_NAMES.add("EMAILTASKEXECUTIONCONTEXT");
        TASK_HISTORY_TABLE_NAMES.add("EMAILREPORTINGTASKEXECUTIONCONTEXT");

        // MergeRecoveryPointsTaskExecutionContext
        TASK_HISTORY_TABLE_NAMES.add("POLICYTASKEXECUTIONCONTEXT_MERGEDRECOVERYPOINT");
        // Both link tables that name MERGEDRECOVERYPOINT come before it, and
        // MERGERECOVERYPOINTSTASKEXECUTIONCONTEXT follows once they are gone.
        TASK_HISTORY_TABLE_NAMES.add("MERGERECOVERYPOINTSTASKEXECUTIONCONTEXT_MERGEDRECOVERYPOINT");
        TASK_HISTORY_TABLE_NAMES.add("MERGEDRECOVERYPOINT");
        TASK_HISTORY_TABLE_NAMES.add("MERGERECOVERYPOINTSTASKEXECUTIONCONTEXT");

        // VacuumTaskExecutionContext
        TASK_HISTORY_TABLE_NAMES.add("POLICYTASKEXECUTIONCONTEXT");
        TASK_HISTORY_TABLE_NAMES.add("VACUUMTASKEXECUTIONCONTEXT");

        // DatabaseRestoreTaskExecutionContext
        TASK_HISTORY_TABLE_NAMES.add("DATABASERESTORETASKEXECUTIONCONTEXT_RESTOREDFILE");
        // RESTOREDFILE is dropped only after DATABASERESTORETASKEXECUTIONCONTEXT_RESTOREDFILE,
        // which names it.
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDFILE");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDDATABASE_TASKLOGMESSAGE");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDSTOREDPROCEDURE_TASKALERT");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDSTOREDPROCEDURE_TASKLOGMESSAGE");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDTABLE_TASKALERT");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDTABLE_TASKLOGMESSAGE");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDVIEW_TASKALERT");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDVIEW_TASKLOGMESSAGE");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDDATABASE_RESTOREDSTOREDPROCEDURE");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDDATABASE_RESTOREDTABLE");
        TASK_HISTORY_TABLE_NAMES.add("DATABASERESTORETASKEXECUTIONCONTEXT_RESTOREDDATABASE");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDDATABASE_RESTOREDVIEW");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDTABLE_RESTOREDTABLECONSTRAINT");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDTABLE_RESTOREDTABLEINDEX");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDTABLE_RESTOREDTABLETRIGGER");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDSTOREDPROCEDURE");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDTABLECONSTRAINT");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDTABLETRIGGER");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDTABLEINDEX");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDVIEW");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDTABLE");
        TASK_HISTORY_TABLE_NAMES.add("RESTOREDDATABASE");
        // Goes after every RESTORED table and link table listed above it, keeping link tables
        // ahead of the tables they join.
        TASK_HISTORY_TABLE_NAMES.add("DATABASERESTORETASKEXECUTIONCONTEXT");

        // RestoreFilesTaskExecutionContext
        TASK_HISTORY_TABLE_NAMES.add("RESTOREFILESTASKEXECUTIONCONTEXT");

        // TaskHistory
        TASK_HISTORY_TABLE_NAMES.add("TASKALERT_TASKLOGMESSAGE");
        TASK_HISTORY_TABLE_NAMES.add("TASKEXECUTIONCONTEXT_TASKALERT");
        TASK_HISTORY_TABLE_NAMES.add("TASKLOGMESSAGE");
        TASK_HISTORY_TABLE_NAMES.add("TASKALERT");
        TASK_HISTORY_TABLE_NAMES.add("TASKEXECUTIONCONTEXTDATA");
        // Last of all, after every other context and link table, including
        // TASKEXECUTIONCONTEXTDATA.
        TASK_HISTORY_TABLE_NAMES.add("TASKEXECUTIONCONTEXT");
    }

    /**
     * The notice is logged once, even when the list is empty or every table is missing. After an
     * error other than 42Y55, the names left in the list are never tried.
     */
    protected void deleteTaskHistoryTables(Connection conn) throws SQLException
    {
        logger.info(DROPPING_TASK_HISTORY_NOTICE);
        StringBuilder sb;
        for(String tableName : TASK_HISTORY_TABLE_NAMES)
        {
            // A new builder each pass, so "TASKALERT" yields exactly "DROP TABLE TASKALERT" with
            // no text from the pass before.
            sb = new StringBuilder("DROP TABLE ");
            sb.append(tableName);
            logger.info(DROPPING_TASK_HISTORY_TABLE, sb.toString());

            PreparedStatement ps = null;
            try
            {
                // The name is joined into the SQL text because JDBC parameters can bind values but
                // not table names.
                ps = conn.prepareStatement(sb.toString());
                ps.execute();
            }
            catch(SQLException e)
            {
                // if the table is not found let's just keep going
                if(!e.getSQLState().equals("42Y55"))
                {
                    // Rethrown after the finally block below has closed the statement.
                    throw e;
                }
            }
            finally
            {
                // ps stays null when prepareStatement itself threw, so there is nothing to close.
                if(ps != null)
                {
                    ps.close();
                }
            }
        }
    }
}
