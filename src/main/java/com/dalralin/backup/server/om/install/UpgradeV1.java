package com.dalralin.backup.server.om.install;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

import org.apache.log4j.Logger;

/**
 * 
 * Creates sequence table, fixes disksafepath constraint if its wrong, cleans up the admin users table,
 * adds the bitwise functions and drops the task history tables.
 */
public class UpgradeV1 extends Upgrade
{
    private static final mazz.i18n.Logger logger = LoggerFactory.getLogger(UpgradeV1.class);
    private static Logger debugLogger = Logger.getLogger(UpgradeV1.class.getName());

    @I18NMessage("Creating sequence table")
    public static final String CREATING_SEQUENCE_TABLE = "Messages.Main.altering-database-creating-sequence-table";

    @I18NMessage("Fixing mergeRecoveryPointsStats Task Data")
    public static final String FIXING_MERGE_RECOVERY_POINT_TASK_DATA = "Messages.Main.fix-merge-recoverypoints-task-data";

    /**
     * The same holds for aliases: the functions created below are stored as BITWISEOR and
     * BITWISEAND.
     */
    private static final String SELECT_BITWISE_OR_FUNCTION = "SELECT * FROM SYS.SYSALIASES WHERE ALIAS = 'BITWISEOR'";
    private static final String SELECT_BITWISE_AND_FUNCTION = "SELECT * FROM SYS.SYSALIASES WHERE ALIAS = 'BITWISEAND'";
    private static final String ALTER_DSP_AGENTIDLEAST = "ALTER TABLE DISKSAFEPOINTER ALTER COLUMN AGENTIDLEAST NULL";
    private static final String ALTER_DSP_AGENTIDMOST = "ALTER TABLE DISKSAFEPOINTER ALTER COLUMN AGENTIDMOST NULL";
    private static final String SELECT_DISKSAFEPATH_UNIQUE_CONSTRAINT = "SELECT CONSTRAINTNAME FROM SYS.SYSCONSTRAINTS WHERE TABLEID IN (SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME='DISKSAFEPOINTER') AND TYPE='U' AND CONSTRAINTNAME <> 'DSPVOLUNIQUE'";
    /**
     * The name read from SYSCONSTRAINTS is quoted so it matches exactly, case included.
     */
    private static final String ALTER_DSP_DROP_DISKSAFEPATH_UNIQUE = "ALTER TABLE DISKSAFEPOINTER DROP UNIQUE \"%s\"";
    private static final String ALTER_DSP_ADD_DISKSAFEPATH_VOLUME_UNIQUE = "ALTER TABLE DISKSAFEPOINTER ADD CONSTRAINT DSPVOLUNIQUE UNIQUE (DISKSAFEPATH, VOLUMEIDLEAST, VOLUMEIDMOST)";
    private static final String HIBERNATE_SEQUENCES_TABLE_NAME = "HIBERNATE_SEQUENCES";
    private static final String CREATE_HIBERNATE_SEQUENCE_TABLE = "CREATE TABLE " + HIBERNATE_SEQUENCES_TABLE_NAME
            + " (sequence_name VARCHAR(255), sequence_next_hi_value BIGINT)";
    private static final String INSERT_INTO_HIBERNATE_SEQUENCE_TABLE = "INSERT INTO " + HIBERNATE_SEQUENCES_TABLE_NAME
            + " VALUES (?, ?)";
    private static final String GET_MAX_ID_FROM_TABLE = "SELECT MAX(Id) FROM ";
    /**
     * Each name is used both as the table queried for MAX(Id) and as the sequence_name value, so
     * it must be a real table name.
     */
    private static final String[] SEQUENCE_ENTITIES_TO_FIX =
    {
            "Authority",
            "RestoredFile", "TaskInstanceData", "UserData"
    };
    private static final String DROP_OLD_SEQUENCE_TABLE = "DROP TABLE HIBERNATE_UNIQUE_KEY";
    private static final String COUNT_BAD_MERGE_TASK_DATA = "SELECT COUNT(*) FROM TASKEXECUTIONCONTEXTDATA WHERE MAPKEY='mergeRecoveryPointsStats'";
    private static final String FIX_BAD_MERGE_TASK_DATA = "DELETE FROM TASKEXECUTIONCONTEXTDATA WHERE MAPKEY='mergeRecoveryPointsStats'";
    private static final String MOVING_RECORDS_FRM_ADMINUSERS_TO_USERADMINS = "INSERT INTO USERADMINS (SELECT * FROM ADMINUSERS)";
    private static final String CLEAN_ADMINUSERS_TABLE = "DELETE FROM ADMINUSERS";
    /**
     * With the statements above, this removes duplicate admin link rows. ADMINUSERS is appended to
     * USERADMINS, and the distinct rows over the four id columns go back into ADMINUSERS.
     * USERADMINS is then emptied and refilled from it, and ADMINUSERS is dropped. Example:
     * USERADMINS {a} plus ADMINUSERS {a, b} ends as USERADMINS {a, b}. SELECT * needs ADMINUSERS
     * to have the same column order as USERADMINS.
     */
    private static final String MOVING_RECORDS_TO_ADMINUSERS = "INSERT INTO ADMINUSERS (SELECT ADMINIDLEAST, ADMINIDMOST, USERIDLEAST, USERIDMOST FROM USERADMINS GROUP BY ADMINIDLEAST, ADMINIDMOST, USERIDLEAST, USERIDMOST)";
    private static final String CLEAN_USER_ADMINS_TABLE = "DELETE FROM USERADMINS";
    private static final String DROP_ADMINUSERS_TABLE = "DROP TABLE ADMINUSERS";
    /**
     * Derby stores unquoted identifiers in upper case and getTables matches names
     * case-sensitively, so the names here are upper case.
     */
    private static final String ADMINUSERS_TABLE = "ADMINUSERS";
    private static final String ALTER_UAP_USERIDLEAST = "ALTER TABLE USERAGENTPERMISSION ALTER COLUMN USERIDLEAST NULL";
    private static final String ALTER_UAP_USERIDMOST = "ALTER TABLE USERAGENTPERMISSION ALTER COLUMN USERIDMOST NULL";

    @Override
    public int getVersion()
    {
        // This step brings the schema to version 1.
        return 1;
    }

    @Override
    public void upgrade(Connection conn) throws SQLException
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            // we need to alter the AGENTIDLEAST and AGENTIDMOST columns to allow nulls
            conn.prepareStatement(ALTER_DSP_AGENTIDLEAST).execute();
            conn.prepareStatement(ALTER_DSP_AGENTIDMOST).execute();

            // we need to alter the USERIDLEAST and USERIDMOST columns to allow nulls
            conn.prepareStatement(ALTER_UAP_USERIDLEAST).execute();
            conn.prepareStatement(ALTER_UAP_USERIDMOST).execute();

            // We need to drop any unique constraint on the disksafepointer table other than the DSPVOLUNIQUE
            rs = conn.prepareStatement(SELECT_DISKSAFEPATH_UNIQUE_CONSTRAINT).executeQuery();

            // Oh no, we found a bad one. :(
            if(rs != null && rs.next())
            {
                // Only the first unique constraint other than DSPVOLUNIQUE is dropped in one run.
                String constraint = rs.getString(1);
                rs.close();
                conn.prepareStatement(String.format(ALTER_DSP_DROP_DISKSAFEPATH_UNIQUE, constraint)).execute();

                // drop the bad constraint and add a good one!
                conn.prepareStatement(ALTER_DSP_ADD_DISKSAFEPATH_VOLUME_UNIQUE).execute();
            }
            else if(rs != null)
            {
                rs.close();
            }

            // while we are at it why don't we fix the adminusers table as well
            // Find out if this table even exists
            ResultSet tables = conn.getMetaData().getTables(null, null, ADMINUSERS_TABLE, new String[]
            {
                    "TABLE"
            });

            // the table exists, we must do some upgrading
            if(tables != null && tables.next())
            {
                tables.close();

                // lets copy the current records to the user admins table
                conn.prepareStatement(MOVING_RECORDS_FRM_ADMINUSERS_TO_USERADMINS).execute();

                // let's empty out the adminsuers table
                conn.prepareStatement(CLEAN_ADMINUSERS_TABLE).execute();

                // put the distinct records back into the admin users table
                conn.prepareStatement(MOVING_RECORDS_TO_ADMINUSERS).execute();

                // lets clean out the user admins table
                conn.prepareStatement(CLEAN_USER_ADMINS_TABLE).execute();

                // now lets copy the data back
                conn.prepareStatement(MOVING_RECORDS_FRM_ADMINUSERS_TO_USERADMINS).execute();

                // lets drop the table since we are happy!
                conn.prepareStatement(DROP_ADMINUSERS_TABLE).execute();
            }
            else if(tables != null)
            {
                tables.close();
            }

            // this table is used by derby hibernate to manage the primary keys for Id's

            // These are the tables we are going to insert sequence data
            rs = conn.getMetaData().getTables(null, null, HIBERNATE_SEQUENCES_TABLE_NAME, new String[]
            {
                    "TABLE"
            });
            // Derby table not found so lets create it
            if(rs != null && rs.next() != true)
            {
                // This block runs only when HIBERNATE_SEQUENCES is absent, so the sequences are
                // seeded once. It also drops HIBERNATE_UNIQUE_KEY, which must exist at that point
                // or the upgrade fails.
                rs.close();
                logger.info(CREATING_SEQUENCE_TABLE);
                // create the table
                conn.prepareStatement(CREATE_HIBERNATE_SEQUENCE_TABLE).execute();
                ps = conn.prepareStatement(INSERT_INTO_HIBERNATE_SEQUENCE_TABLE);

                // loop through the table names that need sequences
                for(String entityName : SEQUENCE_ENTITIES_TO_FIX)
                {
                    long nextHi = 0L;
                    rs = conn.prepareStatement(GET_MAX_ID_FROM_TABLE.concat(entityName)).executeQuery();
                    rs.next();

                    // this is our max_id for the entity, the next hi value is max_id + 1
                    long maxId = rs.getLong(1);
                    logger.debug("Inserting sequency for entity: " + entityName + " NextHi: " + maxId);
                    // MAX(Id) on an empty table is NULL, which getLong returns as 0, so the
                    // sequence starts at 1. A max of 41 gives 42.
                    nextHi = maxId + 1;

                    // close the resultset with its statement
                    rs.getStatement().close();
                    // insert the entity and it's nexthi
                    ps.setString(1, entityName);
                    ps.setLong(2, nextHi);
                    ps.execute();
                }
                ps.close();

                // Last, delete the old table
                ps = conn.prepareStatement(DROP_OLD_SEQUENCE_TABLE);
                ps.execute();
            }
            else if(rs != null)
            {
                rs.close();
            }

            // create the bitwiseAnd and bitwiseOr custom functions if they are missing

            // add the bitwiseAnd function if not exists
            ps = conn.prepareStatement(SELECT_BITWISE_AND_FUNCTION);
            rs = ps.executeQuery();
            if(rs != null && rs.next() != true)
            {
                rs.close();
                // The class named in EXTERNAL NAME must be loadable by Derby whenever the function
                // is used.
                conn.prepareStatement(
                        "CREATE FUNCTION bitwiseAnd(val Integer, mask int) returns int PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME 'com.dalralin.backup.server.om.DerbyFunctions.bitwiseAnd'")
                        .execute();
            }
            ps.close();

            // add the bitwiseOr function if not exists
            ps = conn.prepareStatement(SELECT_BITWISE_OR_FUNCTION);
            rs = ps.executeQuery();
            if(rs != null && rs.next() != true)
            {
                rs.close();
                conn.prepareStatement(
                        "CREATE FUNCTION bitwiseOr(val Integer, mask int) returns int PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME 'com.dalralin.backup.server.om.DerbyFunctions.bitwiseOr'")
                        .execute();
            }
            ps.close();

            // Check if the TaskExecutionContextData table exists and if it does has a bad mergeRecoveryPoints records
            // if they are found then delete them.
            rs = conn.getMetaData().getTables(null, null, "TASKEXECUTIONCONTEXTDATA", new String[]
            {
                    "TABLE"
            });
            if(rs != null && rs.next() == true)
            {
                rs.close();
                ps = conn.prepareStatement(COUNT_BAD_MERGE_TASK_DATA);
                rs = ps.executeQuery();
                rs.next();
                Long count = rs.getLong(1);
                rs.close();
                // Rows are deleted only when the table is present and the count shows some exist,
                // since the DELETE would fail on a missing table.
                if(count > 0L)
                {
                    logger.info(FIXING_MERGE_RECOVERY_POINT_TASK_DATA);
                    ps = conn.prepareStatement(FIX_BAD_MERGE_TASK_DATA);
                    ps.execute();
                }
            }
            else if(rs != null)
            {
                rs.close();
            }
            deleteTaskHistoryTables(conn);
            // Recording the version is the last step, reached only if every earlier statement
            // succeeded.
            InitDerby.createVersionTable(conn, getVersion());
        }
        finally
        {
            // Closes whatever result set rs last held if an exception left it open.
            if(rs != null && rs.isClosed() != true)
            {
                rs.close();
            }
        }
    }
}
