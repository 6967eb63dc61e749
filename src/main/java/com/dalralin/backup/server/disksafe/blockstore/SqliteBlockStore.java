package com.dalralin.backup.server.disksafe.blockstore;

import com.dalralin.backup.server.fs.BlockBitmap;
import com.dalralin.backup.server.fs.FsException;
import com.dalralin.r1db.CAPI;
import com.dalralin.util.ExtentTree;
import com.dalralin.util.misc.UIInsulator;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.locks.Lock;

import javax.crypto.Cipher;

import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;

public abstract class SqliteBlockStore extends BlockStore {

	/**
	 * Decodes a string stored XOR-encoded in the class file.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 20;
				break;
			case 1:
				key = 125;
				break;
			case 2:
				key = 3;
				break;
			case 3:
				key = 56;
				break;
			default:
				key = 92;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/** SQL statements and log text, decoded once when the class loads. */
	private static final String[] strings = new String[153];

	static {
		for (int i = 0; i < strings.length; i++) {
			strings[i] = decode("");
		}
	}

	private static final mazz.i18n.Logger i18nLogger = LoggerFactory.getLogger(SqliteBlockStore.class);

	private static final Logger log = Logger.getLogger(SqliteBlockStore.class.getName());

	@I18NMessage("Failed to create block store")
	public static final String createFailedMessage = decode("");

	@I18NMessage("Failed to get block store page size")
	public static final String getPageSizeFailedMessage = decode("");

	@I18NMessage("Failed to detect the product type when setting default Disk Safe block store native heap size")
	public static final String detectProductTypeFailedMessage = decode("");

	@I18NMessage("Failed to get block store page cache size")
	public static final String getPageCacheSizeFailedMessage = decode("");

	@I18NMessage("Failed to read block store header")
	public static final String readHeaderFailedMessage = decode("");

	@I18NMessage("Failed to load block store")
	public static final String loadFailedMessage = decode("");

	@I18NMessage("Failed to save block store header stats")
	public static final String saveHeaderStatsFailedMessage = decode("");

	@I18NMessage("Failed to read block store header stats")
	public static final String readHeaderStatsFailedMessage = decode("");

	@I18NMessage("Failed to set temp table type to {0}")
	public static final String setTempTableTypeFailedMessage = decode("");

	@I18NMessage("Failed to get block store page free list count")
	public static final String getFreeListCountFailedMessage = decode("");

	@I18NMessage("Failed to get block store temp path")
	public static final String getTempPathFailedMessage = decode("");

	@I18NMessage("Failed to get block store temp type")
	public static final String getTempTypeFailedMessage = decode("");

	@I18NMessage("Failed to get block store page count")
	public static final String getPageCountFailedMessage = decode("");

	@I18NMessage("Failed to get block store max page count")
	public static final String getMaxPageCountFailedMessage = decode("");

	@I18NMessage("Failed to create temporary table {0}")
	public static final String createTempTableFailedMessage = decode("");

	@I18NMessage("Failed to insert blocks into temporary table for delete")
	public static final String insertTempDeleteFailedMessage = decode("");

	@I18NMessage("Failed to find blocks that were overwritten in newer recovery points")
	public static final String overwrittenBlocksFailedMessage = decode("");

	@I18NMessage("Failed to find blocks that were unallocated in newer recovery points")
	public static final String unallocatedBlocksFailedMessage = decode("");

	@I18NMessage("Failed to delete blocks")
	public static final String deleteBlocksFailedMessage = decode("");

	@I18NMessage("Failed to get block sizes form delete list")
	public static final String getBlockSizesFailedMessage = decode("");

	@I18NMessage("Failed to delete temporary block table")
	public static final String dropTempTableFailedMessage = decode("");

	@I18NMessage("Failed to truncate temporary block table")
	public static final String truncateTempTableFailedMessage = decode("");

	@I18NMessage("Failed to explain query")
	public static final String explainQueryFailedMessage = decode("");

	@I18NMessage("Cannot delete newest recovery point")
	public static final String cannotDeleteNewestMessage = decode("");

	@I18NMessage("Invalid recovery point ID ({0})")
	public static final String invalidRecoveryPointIdMessage = decode("");

	@I18NMessage("Failed to create statement for temporary table")
	public static final String createTempStatementFailedMessage = decode("");

	@I18NMessage("Failed to find blocks that were past the end of the newer recovery points")
	public static final String pastEndBlocksFailedMessage = decode("");

	@I18NMessage("Failed to delete recovery point {0} from recovery points")
	public static final String removeRecoveryPointFailedMessage = decode("");

	@I18NMessage("Failed to delete allocation extents from recovery point {0}")
	public static final String deleteAllocationExtentsFailedMessage = decode("");

	@I18NMessage("Failed to delete recovery point {0}")
	public static final String deleteRecoveryPointFailedMessage = decode("");

	@I18NMessage("Failed to perform an incremental vacuum")
	public static final String vacuumIncrementalFailedMessage = decode("");

	@I18NMessage("Failed to get block sums for recovery point {0}")
	public static final String blockSumsFailedMessage = decode("");

	@I18NMessage("Failed to vacuum block store")
	public static final String vacuumFailedMessage = decode("");

	@I18NMessage("Disk Safe block store native heap memory soft limit: {0} (bytes)")
	public static final String nativeHeapLimitMessage = decode("");

	@I18NMessage("Disk Safe Page Cache Size: {0} (pages)")
	public static final String pageCacheSizeMessage = decode("");

	@I18NMessage("Starting Disk Safe block store")
	public static final String startingMessage = decode("");

	@I18NMessage("Shutting down Disk Safe block store")
	public static final String stoppingMessage = decode("");

	@I18NMessage("Failed to roll back changes")
	public static final String rollbackFailedMessage = decode("");

	public static final int defaultPageCachePages = 512;

	public static final int defaultHeapLimit = 33554432;

	public static final int enterpriseHeapLimit = 167772160;

	public static final int advancedHeapLimit = 33554432;

	public static final int standardHeapLimit = 33554432;

	public static int getProductSoftHeapLimit() {
		if (System.getProperty(strings[123]).equals(strings[124])) {
			return 33554432;
		}
		if (UIInsulator.getInstance().isEnterpriseEdition()) {
			return 167772160;
		}
		if (UIInsulator.getInstance().isAdvancedEdition()) {
			return 33554432;
		}
		if (UIInsulator.getInstance().isStandardEdition()) {
			return 33554432;
		}
		log.warn(detectProductTypeFailedMessage);
		return 33554432;
	}

	private static boolean storeStarted = false;

	public static synchronized void start(Integer dsHeapLimit) throws Exception {
		if (!storeStarted) {
			i18nLogger.info(startingMessage, new Object[0]);
			CAPI.loadNativeDB();
			if (dsHeapLimit == null || dsHeapLimit.intValue() <= 0) {
				dsHeapLimit = Integer.valueOf(getProductSoftHeapLimit());
			}
			i18nLogger.info(nativeHeapLimitMessage, new Object[] { dsHeapLimit });
			i18nLogger.info(pageCacheSizeMessage, new Object[] { Integer.valueOf(512) });
			CAPI.sqlite3_soft_heap_limit(dsHeapLimit.intValue());
			storeStarted = true;
		}
	}

	public static synchronized void shutdown() throws Exception {
		i18nLogger.info(stoppingMessage, new Object[0]);
	}

	public static final String tempTableSuffix = decode("");

	public enum VacuumMode {
		VACUUM_MODE_NONE(0), VACUUM_MODE_FULL(1), VACUUM_MODE_INCREMENTAL(2);

		private int numericValue;

		VacuumMode(int i) {
			this.numericValue = i;
		}

		public int getNumericValue() {
			return this.numericValue;
		}
	}

	public static final long maxPageCountLimit = 2147483647L;

	private static final String tempTablePrefix = decode("");

	public static final String defaultDbName = decode("");

	private static final String blockNumColumn = decode("");

	private static final String checksumColumn = decode("");

	private static final String recoveryPointIdColumn = decode("");

	private static final String idColumn = decode("");

	private static final String freeListColumn = decode("");

	private static final String blockSizeColumn = decode("");

	public static final String defaultDbSuffix = decode("");

	private final int batchSize;

	private final String createBlockTableSQL;

	private final String createIndexSQL;

	private final String createAllocationTableSQL;

	private final String dropAllocationTableSQL;

	private final String createRecoveryPointTableSQL;

	private final String createChecksumTableSQL;

	private final String createPragmaSQL;

	private final String createStatsTableSQL;

	private final String insertBlockSQL;

	private final String insertChecksumSQL;

	private final String insertAllocatedExtentSQL;

	private final String readBlockSQL;

	private final String readBlockSumSQL;

	private final String readAllocationExtentSQL;

	private final String newestRecoveryPointSQL;

	private final String insertRecoveryPointSQL;

	private final String readRecoveryPointSQL;

	private final String newerRecoveryPointSQL;

	private final String olderRecoveryPointSQL;

	private final String deleteListTableName;

	private int pageSize;

	private VacuumMode vacuumMode;

	private File file;

	SqliteBlockStore(File file, int pageSize, VacuumMode vacuumMode, BlockStoreContext context) {
		super(file.getAbsolutePath(), context);
		this.batchSize = 500;
		this.createBlockTableSQL = strings[28];
		this.createIndexSQL = strings[77];
		this.createAllocationTableSQL = strings[53];
		this.dropAllocationTableSQL = strings[27];
		this.createRecoveryPointTableSQL = strings[78];
		this.createChecksumTableSQL = strings[75];
		this.createPragmaSQL = strings[79];
		this.createStatsTableSQL = strings[76];
		this.insertBlockSQL = strings[72];
		this.insertChecksumSQL = strings[90];
		this.insertAllocatedExtentSQL = strings[80];
		this.readBlockSQL = strings[102];
		this.readBlockSumSQL = strings[95];
		this.readAllocationExtentSQL = strings[94];
		this.newestRecoveryPointSQL = strings[105];
		this.insertRecoveryPointSQL = strings[104];
		this.readRecoveryPointSQL = strings[106];
		this.newerRecoveryPointSQL = strings[103];
		this.olderRecoveryPointSQL = strings[3];
		this.deleteListTableName = strings[19];
		this.file = file;
		this.pageSize = pageSize;
		setVacuumMode(vacuumMode);
	}

	SqliteBlockStore(File file, BlockStoreContext context) {
		super(file.getAbsolutePath(), context);
		this.batchSize = 500;
		this.createBlockTableSQL = strings[28];
		this.createIndexSQL = strings[77];
		this.createAllocationTableSQL = strings[53];
		this.dropAllocationTableSQL = strings[27];
		this.createRecoveryPointTableSQL = strings[78];
		this.createChecksumTableSQL = strings[75];
		this.createPragmaSQL = strings[79];
		this.createStatsTableSQL = strings[76];
		this.insertBlockSQL = strings[72];
		this.insertChecksumSQL = strings[90];
		this.insertAllocatedExtentSQL = strings[80];
		this.readBlockSQL = strings[102];
		this.readBlockSumSQL = strings[95];
		this.readAllocationExtentSQL = strings[94];
		this.newestRecoveryPointSQL = strings[105];
		this.insertRecoveryPointSQL = strings[104];
		this.readRecoveryPointSQL = strings[106];
		this.newerRecoveryPointSQL = strings[103];
		this.olderRecoveryPointSQL = strings[3];
		this.deleteListTableName = strings[19];
		this.file = file;
	}

	@Override
	protected synchronized void initialize() throws BlockStoreException {
		super.initialize();
	}

	private void setVacuumMode(VacuumMode vacuumMode) {
		this.vacuumMode = vacuumMode;
	}

	@Override
	protected String getReadBlockSQL() {
		return this.readBlockSQL;
	}

	@Override
	protected String getReadBlockSumSQL() {
		return this.readBlockSumSQL;
	}

	@Override
	protected String getReadAllocationExtentSQL() {
		return this.readAllocationExtentSQL;
	}

	@Override
	protected String getInsertBlockSQL() {
		return this.insertBlockSQL;
	}

	@Override
	protected String getInsertChecksumSQL() {
		return this.insertChecksumSQL;
	}

	@Override
	protected String getInsertAllocatedExtentSQL() {
		return this.insertAllocatedExtentSQL;
	}

	@Override
	protected String getCreateBlockTableSQL() {
		return this.createBlockTableSQL;
	}

	@Override
	protected String getCreateAllocationTableSQL() {
		return this.createAllocationTableSQL;
	}

	@Override
	protected String getDropAllocationTableSQL() {
		return this.dropAllocationTableSQL;
	}

	@Override
	protected String getNewestRecoveryPointSQL() {
		return this.newestRecoveryPointSQL;
	}

	@Override
	protected String getNewerRecoveryPointSQL() {
		return this.newerRecoveryPointSQL;
	}

	@Override
	protected String getOlderRecoveryPointSQL() {
		return this.olderRecoveryPointSQL;
	}

	@Override
	protected String getInsertRecoveryPointSQL() {
		return this.insertRecoveryPointSQL;
	}

	@Override
	protected String getReadRecoveryPointSQL() {
		return this.readRecoveryPointSQL;
	}

	private synchronized void configPragmas(Statement s) throws SQLException {
		s.execute(strings[93]);
		s.execute(strings[91]);
		s.execute(strings[92]);
	}

	private synchronized void configCreatePragmas(Statement s) throws SQLException {
		s.execute(strings[70] + this.pageSize);
		s.execute(strings[68]);
		s.execute(strings[69]);
		s.execute(strings[67] + this.vacuumMode.getNumericValue());
	}

	public synchronized long getVacuumModeFromSqlite() throws SQLException {
		String sql = strings[71];
		Statement s = this.connection.createStatement();
		ResultSet rs = s.executeQuery(sql);
		rs.next();
		long vacuumMode = rs.getLong(1);
		return vacuumMode;
	}

	@Override
	protected synchronized void createDB(String name, int versionNumber, EncryptionType encryptionType) throws BlockStoreException {
		this.name = name;
		this.version = versionNumber;
		this.encryptionType = encryptionType;
		try {
			Statement s = this.connection.createStatement();
			try {
				configCreatePragmas(s);
				configPragmas(s);
			} finally {
				if (s != null)
					s.close();
			}
			createTables();
			String sql = strings[107];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.setString(1, this.name);
				ps.setInt(2, this.version);
				ps.setString(3, this.encryptionType.toString());
				ps.setLong(4, 0L);
				ps.setLong(5, 0L);
				ps.executeUpdate();
			} finally {
				if (ps != null)
					ps.close();
			}
			createStatements();
			if (log.isTraceEnabled()) {
				getMaxPageCount();
				getPageSize();
				getHeaderStats();
			}
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, createFailedMessage, new Object[0]);
		}
	}

	private synchronized void createTables() throws SQLException {
		Statement s = this.connection.createStatement();
		try {
			s.execute(this.createPragmaSQL);
			s.execute(this.createBlockTableSQL);
			s.execute(this.createRecoveryPointTableSQL);
			s.execute(this.createIndexSQL);
			s.execute(this.createChecksumTableSQL);
			s.execute(this.createAllocationTableSQL);
			s.execute(this.createStatsTableSQL);
		} finally {
			if (s != null)
				s.close();
		}
	}

	@Override
	protected synchronized void loadDB() throws BlockStoreException {
		try {
			Statement s = this.connection.createStatement();
			try {
				configPragmas(s);
				ResultSet rs = s.executeQuery(strings[74]);
				try {
					if (!rs.next())
						throw new BlockStoreException(readHeaderFailedMessage);
					this.name = rs.getString(1);
					this.version = rs.getInt(2);
					this.encryptionType = EncryptionType.valueOf(rs.getString(3));
					if (log.isTraceEnabled()) {
						getMaxPageCount();
						getPageSize();
						getPageCacheSize();
						getHeaderStats();
						getTempStoreType();
					}
					if (log.isDebugEnabled())
						getMemoryUsage();
				} finally {
					rs.close();
				}
			} finally {
				s.close();
			}
			createStatements();
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, loadFailedMessage, new Object[0]);
		}
	}

	@Override
	public StoreStats.HeaderStats getHeaderStats() throws BlockStoreException {
		try {
			String sql = strings[121];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ResultSet rs = executeQueryPS(ps);
				try {
					if (!rs.next())
						throw new BlockStoreException(readHeaderStatsFailedMessage);
					StoreStats.HeaderStats hs = new StoreStats.HeaderStats(rs.getLong(1), rs.getLong(2));
					if (log.isTraceEnabled())
						log.trace(strings[122] + hs.getBlocksInStore() + (strings[21]) + hs.getBlockBytesInStore() + "");
					return hs;
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, readHeaderStatsFailedMessage, new Object[0]);
		}
	}

	@Override
	protected void updateHeaderStats(long blocksDelta, long blockBytesDelta) throws BlockStoreException {
		StoreStats.HeaderStats stats = getHeaderStats();
		long blocks = stats.getBlocksInStore() + blocksDelta;
		long bytes = stats.getBlockBytesInStore() + blockBytesDelta;
		if (log.isDebugEnabled())
			log.debug(strings[22] + stats.getBlocksInStore() + (strings[23]) + blocks + (strings[21]) + stats.getBlockBytesInStore()
					+ (strings[23]) + bytes + "");
		try {
			String sql = strings[24];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.setLong(1, blocks);
				ps.setLong(2, bytes);
				executeUpdatePS(ps);
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, saveHeaderStatsFailedMessage, new Object[0]);
		}
	}

	@Override
	public boolean destroy() throws BlockStoreException {
		close();
		return this.file.delete();
	}

	private synchronized ResultSet executeQueryPS(PreparedStatement ps, String logMessage) throws SQLException {
		ResultSet rs = null;
		if (log.isTraceEnabled() && logMessage != null) {
			StopWatch sw = new StopWatch();
			sw.start();
			rs = ps.executeQuery();
			sw.stop();
			StringBuilder b = new StringBuilder(logMessage);
			b.append(strings[49]).append(sw.getTime());
			log.trace(b.toString());
		} else {
			rs = ps.executeQuery();
		}
		return rs;
	}

	private ResultSet executeQueryPS(PreparedStatement ps) throws SQLException {
		return executeQueryPS(ps, null);
	}

	private synchronized void executePS(PreparedStatement ps, String logMessage) throws SQLException {
		if (log.isTraceEnabled() && logMessage != null) {
			StopWatch sw = new StopWatch();
			sw.start();
			ps.execute();
			sw.stop();
			StringBuilder b = new StringBuilder(logMessage);
			b.append(strings[49]).append(sw.getTime());
			log.trace(b.toString());
		} else {
			ps.execute();
		}
	}

	private void executePS(PreparedStatement ps) throws SQLException {
		executePS(ps, null);
	}

	private synchronized int executeUpdatePS(PreparedStatement ps, String logMessage) throws SQLException {
		if (log.isTraceEnabled() && logMessage != null) {
			StopWatch sw = new StopWatch();
			sw.start();
			int rows = ps.executeUpdate();
			sw.stop();
			StringBuilder b = new StringBuilder(logMessage);
			b.append(strings[49]).append(sw.getTime());
			log.trace(b.toString());
			return rows;
		}
		return ps.executeUpdate();
	}

	private int executeUpdatePS(PreparedStatement ps) throws SQLException {
		return executeUpdatePS(ps, null);
	}

	public synchronized int getTempStoreType() throws BlockStoreException {
		String sql = strings[120];
		int type = -1;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				type = rs.getInt(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, getTempTypeFailedMessage, new Object[0]);
		}
		if (log.isTraceEnabled()) {
			log.trace(strings[119] + type);
		}
		return type;
	}

	@Override
	public synchronized long getFreeListCount() throws BlockStoreException {
		String sql = strings[125];
		long freePages = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				freePages = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, getFreeListCountFailedMessage, new Object[0]);
		}
		return freePages;
	}

	@Override
	public synchronized long getPageCount() throws BlockStoreException {
		String sql = strings[152];
		long pages = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				pages = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, getPageCountFailedMessage, new Object[0]);
		}
		return pages;
	}

	public synchronized long getMaxPageCount() throws BlockStoreException {
		String sql = strings[26];
		long maxPageCount = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				maxPageCount = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, getMaxPageCountFailedMessage, new Object[0]);
		}
		if (log.isTraceEnabled())
			log.trace(strings[25] + maxPageCount);
		return maxPageCount;
	}

	public static synchronized MemoryUsage getMemoryUsage() {
		MemoryUsage mu = new MemoryUsage();
		mu.setStatusMemoryUsed(CAPI.sqlite3_status_current(0));
		mu.setStatusPageCacheUsed(CAPI.sqlite3_status_current(1));
		mu.setStatusPageCacheOverflow(CAPI.sqlite3_status_current(2));
		mu.setStatusScratchOverflow(CAPI.sqlite3_status_current(4));
		log.debug(strings[148] + mu.getStatusMemoryUsed());
		log.debug(strings[150] + mu.getStatusPageCacheUsed());
		log.debug(strings[147] + mu.getStatusPageCacheOverflow());
		log.debug(strings[149] + mu.getStatusScratchOverflow());
		return mu;
	}

	public synchronized long getPageCacheSize() throws BlockStoreException {
		String sql = strings[116];
		long cacheSize = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				cacheSize = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, getPageCacheSizeFailedMessage, new Object[0]);
		}
		if (log.isTraceEnabled())
			log.trace(strings[115] + cacheSize);
		return cacheSize;
	}

	@Override
	public synchronized long getPageSize() throws BlockStoreException {
		String sql = strings[118];
		long pageSize = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				pageSize = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, getPageSizeFailedMessage, new Object[0]);
		}
		if (log.isTraceEnabled())
			log.trace(strings[117] + pageSize);
		return pageSize;
	}

	private synchronized void createDeleteListTempTable(String name) throws BlockStoreException {
		try {
			String indexName = name + (strings[13]);
			String sql = strings[1] + name + "" + (strings[17]) + blockNumColumn + (strings[14]) + checksumColumn + (strings[14]) + blockSizeColumn + (strings[14])
					+ (strings[15]) + blockNumColumn + (strings[12]) + checksumColumn + (strings[20]) + "";
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.executeUpdate();
				sql = strings[11] + indexName + (strings[16]) + name + (strings[18]);
				PreparedStatement idxps = this.connection.prepareStatement(sql);
				idxps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, createTempTableFailedMessage, new Object[] { this.deleteListTableName });
		}
	}

	private synchronized void createBlockNumTempTable(String tableName) throws BlockStoreException {
		try {
			String sql = strings[1] + tableName + (strings[2]) + (strings[0]);
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, createTempTableFailedMessage, new Object[] { tableName });
		}
	}

	private synchronized void insertUnAllocatedBlockInTempTable(PreparedStatement ps, long blockNum) throws BlockStoreException {
		try {
			ps.setLong(1, blockNum);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, insertTempDeleteFailedMessage, new Object[0]);
		}
	}

	private synchronized void dropTempTable(String tableName) throws BlockStoreException {
		try {
			String sql = strings[50] + tableName;
			PreparedStatement ps = this.connection.prepareStatement(sql);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, dropTempTableFailedMessage, new Object[0]);
		}
	}

	private void truncateTempTable(String tableName) throws BlockStoreException {
		try {
			String sql = strings[62] + tableName;
			PreparedStatement ps = this.connection.prepareStatement(sql);
			executeUpdatePS(ps, strings[81]);
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, truncateTempTableFailedMessage, new Object[0]);
		}
	}

	private synchronized String doExplainQuery(String explainType, String sql) throws BlockStoreException {
		try {
			StringBuilder b = new StringBuilder(explainType);
			b.append(" ").append(sql);
			PreparedStatement ps = this.connection.prepareStatement(b.toString());
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int columns = md.getColumnCount();
			String delim = System.getProperty(strings[48]);
			StringBuilder ret = new StringBuilder();
			while (rs.next()) {
				if (!rs.isFirst())
					ret.append(delim);
				for (int i = 1; i <= columns; ) {
					if (i != 1)
						ret.append("");
					ret.append(rs.getString(i));
					i++;
				}
			}
			rs.close();
			return ret.toString();
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, explainQueryFailedMessage, new Object[0]);
		}
	}

	private String explainQueryPlan(String sql) throws BlockStoreException {
		return doExplainQuery(strings[66], sql);
	}

	private String explainQuery(String sql) throws BlockStoreException {
		return doExplainQuery(strings[51], sql);
	}

	private void printExplainQueryDebug(String sql) throws BlockStoreException {
		String queryPlanOutput = explainQueryPlan(sql);
		String queryOutput = explainQuery(sql);
		log.debug(strings[89] + sql + (strings[88]));
		log.debug(queryPlanOutput);
		log.debug("");
	}

	private long deleteBlocks(long recoveryPointID, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		if (ic != null)
			ic.checkInterrupt();
		if (listener != null)
			listener.startedDeleting();
		String listName = strings[59] + recoveryPointID;
		PreparedStatement updatePS = null;
		PreparedStatement selectSumPS = null;
		PreparedStatement clearPS = null;
		PreparedStatement clearPS2 = null;
		PreparedStatement removeRecordPS = null;
		StopWatch sw = null;
		if (log.isDebugEnabled())
			sw = new StopWatch();
		long blocks = 0L, blockBytes = 0L, loops = 0L;
		try {
			createDeleteListTempTable(listName);
			try {
				String sql = strings[142] + listName;
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				selectSumPS = this.connection.prepareStatement(sql);
				sql = strings[8] + listName + (strings[129]) + this.deleteListTableName + (strings[137]) + (strings[12]) + this.deleteListTableName + "" + blockNumColumn + (strings[12]) + this.deleteListTableName
						+ "" + checksumColumn + (strings[12]) + this.deleteListTableName + "" + blockSizeColumn + (strings[61]) + this.deleteListTableName + (strings[141]) + (strings[127])
						+ (strings[131]) + (strings[56]) + 500;
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				updatePS = this.connection.prepareStatement(sql);
				sql = strings[138] + listName + "";
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				clearPS = this.connection.prepareStatement(sql);
				sql = strings[140] + listName + "";
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				clearPS2 = this.connection.prepareStatement(sql);
				sql = strings[144] + listName + (strings[128]) + (strings[145]) + listName + (strings[126]) + (strings[130]) + listName + (strings[132]) + "";
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				removeRecordPS = this.connection.prepareStatement(sql);
				long blockBytesDeleted = 0L;
				if (sw != null)
					sw.start();
				while (true) {
					if (ic != null)
						ic.checkInterrupt();
					loops = (loops + 1);
					executePS(updatePS, strings[96]);
					long rowCount = updatePS.getUpdateCount();
					if (rowCount == 0L) {
						if (sw != null)
							sw.stop();
						if (log.isDebugEnabled())
							if (sw != null)
								if (loops != 0L)
									log.debug(strings[135] + sw.getTime() / loops);
						break;
					}
					blocks += rowCount;
					ResultSet selectSumRS = executeQueryPS(selectSumPS, strings[143]);
					try {
						blockBytesDeleted = selectSumRS.getLong(1);
					} finally {
						if (selectSumRS != null)
							selectSumRS.close();
					}
					blockBytes += blockBytesDeleted;
					if (log.isDebugEnabled())
						log.debug(strings[136] + blockBytesDeleted);
					executeUpdatePS(clearPS2, strings[146]);
					if (log.isDebugEnabled())
						log.debug(strings[133] + rowCount);
					executeUpdatePS(removeRecordPS, strings[134]);
					if (log.isDebugEnabled())
						log.debug(strings[139] + removeRecordPS.getUpdateCount());
					if (listener != null)
						listener.deletedBlocks(rowCount, blockBytesDeleted);
					executeUpdatePS(clearPS, strings[99]);
					if (log.isDebugEnabled())
						log.debug(strings[97] + clearPS.getUpdateCount());
					truncateTempTable(listName);
				}
			} finally {
				dropTempTable(listName);
				if (updatePS != null)
					updatePS.close();
				if (selectSumPS != null)
					selectSumPS.close();
				if (clearPS != null)
					clearPS.close();
				if (clearPS2 != null)
					clearPS2.close();
				if (removeRecordPS != null)
					removeRecordPS.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, deleteBlocksFailedMessage, new Object[0]);
		}
		deletedBlocks(blocks, blockBytes);
		return blocks;
	}

	private long addBlocksToDeleteList(String tempTable, String insertSQL, String selectCountSQL, String truncateListSQL, InterruptChecker ic, MergeListener listener) throws SQLException, BlockStoreException, InterruptedException {
		if (ic != null)
			ic.checkInterrupt();
		PreparedStatement insertPS = null, selectCountPS = null, truncatePS = null;
		StopWatch sw = null;
		if (log.isDebugEnabled())
			sw = new StopWatch();
		long loops = 0L, rows = 0L, totalRows = 0L;
		if (tempTable != null)
			createBlockNumTempTable(tempTable);
		try {
			if (log.isDebugEnabled())
				printExplainQueryDebug(selectCountSQL);
			selectCountPS = this.connection.prepareStatement(selectCountSQL);
			if (insertSQL != null) {
				if (log.isDebugEnabled())
					printExplainQueryDebug(insertSQL);
				insertPS = this.connection.prepareStatement(insertSQL);
			}
			if (truncateListSQL != null) {
				if (log.isDebugEnabled())
					printExplainQueryDebug(truncateListSQL);
				truncatePS = this.connection.prepareStatement(truncateListSQL);
			}
			if (sw != null)
				sw.start();
			while (true) {
				if (ic != null)
					ic.checkInterrupt();
				loops = (loops + 1);
				if (insertPS != null)
					executePS(insertPS, strings[101]);
				executePS(selectCountPS, strings[96]);
				rows = selectCountPS.getUpdateCount();
				if (log.isDebugEnabled())
					log.debug(strings[100] + rows);
				if (listener != null)
					listener.calculatedBlocks(rows);
				totalRows += rows;
				if (rows == 0L)
					break;
				if (truncatePS != null) {
					executeUpdatePS(truncatePS, strings[99]);
					if (log.isDebugEnabled())
						log.debug(strings[97] + truncatePS.getUpdateCount());
				}
				if (tempTable != null)
					truncateTempTable(tempTable);
			}
			if (sw != null)
				sw.stop();
			if (log.isDebugEnabled())
				if (sw != null)
					if (loops != 0L)
						log.debug(strings[98] + sw.getTime() / loops);
			return totalRows;
		} finally {
			if (tempTable != null)
				dropTempTable(tempTable);
			if (selectCountPS != null)
				selectCountPS.close();
			if (truncatePS != null)
				truncatePS.close();
		}
	}

	private long addBlocksInRangeAndListToDeleteList(long recoveryPointID, long olderRecoveryPointID, long newerRecoveryPointID, String listTable, InterruptChecker ic, MergeListener listener) throws SQLException, BlockStoreException, InterruptedException {
		String listName = strings[59] + recoveryPointID;
		String sql = strings[60] + olderRecoveryPointID + (strings[65]) + newerRecoveryPointID + (strings[55]) + (strings[54])
				+ listName + (strings[64]) + "";
		String insertSQL = strings[8] + listName + (strings[57]) + (strings[61]) + listTable + (strings[64]) + (strings[56]) + 500;
		return addBlocksToDeleteList(listName, insertSQL, sql, strings[62] + listTable + (strings[58]) + (strings[63]) + listName + "", ic, listener);
	}

	private long buildUnAllocatedBlocksTempTable(long recoveryPointID, RecoveryPoint2 rp, RecoveryPoint2 newerRP, String deleteListName, InterruptChecker ic) throws BlockStoreException, InterruptedException {
		if (ic != null)
			ic.checkInterrupt();
		StopWatch swCheck = null;
		StopWatch swInsert = null;
		long deleted = 0L;
		try {
			BlockBitmap rpBB = readBlockBitmap(rp);
			BlockBitmap newerRPBB = readBlockBitmap(newerRP);
			long rpBlock = 0L;
			long loopEnd = Math.min(rp.getTotalBlockCount(), newerRP.getTotalBlockCount());
			PreparedStatement ps;
			if (log.isDebugEnabled()) {
				swCheck = new StopWatch();
				swInsert = new StopWatch();
				swCheck.start();
				swCheck.suspend();
				swInsert.start();
				swInsert.suspend();
			}
			try {
				ps = this.connection.prepareStatement(strings[8] + deleteListName + (strings[7]));
			} catch (SQLException e) {
				throw new BlockStoreException(e, createTempStatementFailedMessage, new Object[0]);
			}
			if (log.isDebugEnabled())
				log.debug(strings[4]);
			while (rpBlock < loopEnd) {
				if (ic != null)
					ic.checkInterrupt();
				if (log.isDebugEnabled() && swCheck != null)
					swCheck.resume();
				// skip blocks unallocated in this point or still allocated in the newer one
				while (rpBlock < loopEnd && (!rpBB.isAllocated(rpBlock) || newerRPBB.isAllocated(rpBlock))) {
					while (rpBlock < loopEnd && !rpBB.isAllocated(rpBlock))
						rpBlock++;
					while (rpBlock < loopEnd && newerRPBB.isAllocated(rpBlock))
						rpBlock++;
				}
				if (log.isDebugEnabled() && swCheck != null)
					swCheck.suspend();
				if (rpBlock >= loopEnd)
					break;
				if (log.isDebugEnabled() && swInsert != null)
					swInsert.resume();
				insertUnAllocatedBlockInTempTable(ps, rpBlock);
				if (log.isDebugEnabled() && swInsert != null)
					swInsert.suspend();
				rpBlock++;
				deleted++;
			}
			if (log.isDebugEnabled() &&
					swCheck != null && swInsert != null) {
				log.debug(strings[6]);
				log.debug(strings[10] + swCheck.getTime());
				log.debug(strings[9] + swInsert.getTime());
				log.debug(strings[5] + deleted);
			}
			return deleted;
		} catch (FsException e) {
			throw new BlockStoreException((Throwable) e, deleteRecoveryPointFailedMessage, new Object[] { Long.valueOf(recoveryPointID) });
		} catch (IOException e) {
			throw new BlockStoreException((Throwable) e, deleteRecoveryPointFailedMessage, new Object[] { Long.valueOf(recoveryPointID) });
		}
	}

	private long deleteRecoveryPointStage1(long recoveryPointID, long olderRecoveryPointID, long newerRecoveryPointID, RecoveryPoint2 rp, RecoveryPoint2 newerRP, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		long deleted = 0L;
		if (ic != null)
			ic.checkInterrupt();
		if (listener != null)
			listener.startedCalculatingUnallocated();
		ExtentTree allocatedBlocks = new ExtentTree(0L, rp.getTotalBlockCount());
		String deleteListTempTable = strings[113] + recoveryPointID;
		createBlockNumTempTable(deleteListTempTable);
		try {
			long unallocated = buildUnAllocatedBlocksTempTable(recoveryPointID, rp, newerRP, deleteListTempTable, ic);
			if (unallocated > 0L)
				try {
					deleted = addBlocksInRangeAndListToDeleteList(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, deleteListTempTable, ic, listener);
				} catch (SQLException e) {
					throw new BlockStoreException(e, unallocatedBlocksFailedMessage, new Object[0]);
				}
		} finally {
			dropTempTable(deleteListTempTable);
		}
		if (log.isDebugEnabled())
			log.debug(strings[114]);
		return deleted;
	}

	private long deleteRecoveryPointStage2(long recoveryPointID, long olderRecoveryPointID, long newerRecoveryPointID, long rpBlocks, long newerRPBlocks, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		long deleted = 0L;
		if (ic != null)
			ic.checkInterrupt();
		if (listener != null)
			listener.startedCalculatingResized();
		if (newerRPBlocks < rpBlocks) {
			String sql = strings[60] + olderRecoveryPointID + (strings[65]) + newerRecoveryPointID + (strings[85]) + newerRPBlocks;
			try {
				PreparedStatement ps = null;
				try {
					if (log.isDebugEnabled())
						printExplainQueryDebug(sql);
					ps = this.connection.prepareStatement(sql);
					executePS(ps, strings[87]);
					deleted = ps.getUpdateCount();
					if (log.isDebugEnabled())
						log.debug(strings[84] + deleted);
					if (listener != null)
						listener.calculatedBlocks(deleted);
				} finally {
					if (ps != null)
						ps.close();
				}
				if (log.isDebugEnabled())
					log.debug(strings[86]);
			} catch (SQLException e) {
				throw new BlockStoreException(e, pastEndBlocksFailedMessage, new Object[0]);
			}
		}
		return deleted;
	}

	private long deleteRecoveryPointStage3(long recoveryPointID, long olderRecoveryPointID, long newerRecoveryPointID, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		if (ic != null)
			ic.checkInterrupt();
		if (listener != null)
			listener.startedCalculatingOverwritten();
		long deleted = 0L;
		String deleteListTempTable = strings[110] + recoveryPointID;
		long ovlTempDeleted = 0L;
		try {
			createBlockNumTempTable(deleteListTempTable);
			String sql = strings[8] + deleteListTempTable + (strings[109]) + newerRecoveryPointID;
			if (log.isDebugEnabled())
				printExplainQueryDebug(sql);
			PreparedStatement ps = this.connection.prepareStatement(sql);
			executePS(ps, strings[108]);
			ovlTempDeleted = ps.getUpdateCount();
			if (log.isDebugEnabled())
				log.debug(strings[111] + ovlTempDeleted + (strings[112]));
			ps.close();
			return addBlocksInRangeAndListToDeleteList(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, deleteListTempTable, ic, listener);
		} catch (SQLException e) {
			throw new BlockStoreException(e, overwrittenBlocksFailedMessage, new Object[0]);
		} finally {
			dropTempTable(deleteListTempTable);
		}
	}

	private synchronized void removeRecoveryPointFromRPS(long recoveryPointID) throws BlockStoreException {
		try {
			String sql = strings[52];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			ps.setLong(1, recoveryPointID);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new BlockStoreException(e, removeRecoveryPointFailedMessage, new Object[] { Long.valueOf(recoveryPointID) });
		}
	}

	private synchronized void removeAllocationExtents(long recoveryPointID) throws BlockStoreException {
		try {
			String sql = strings[151];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			ps.setLong(1, recoveryPointID);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new BlockStoreException(e, deleteAllocationExtentsFailedMessage, new Object[] { Long.valueOf(recoveryPointID) });
		}
	}

	@Override
	public void deleteRecoveryPoint(long recoveryPointID, Cipher cipher, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		if (recoveryPointID < 0L)
			throw new IllegalArgumentException(strings[40]);
		if (ic != null)
			ic.checkInterrupt();
		long deleted = 0L, deleteListSizeBytes = 0L;
		StopWatch sw = new StopWatch();
		sw.start();
		if (log.isDebugEnabled())
			log.debug(strings[39] + getPageCount() + (strings[35]) + getPageCacheSize() + (strings[41]) + getPageSize() + (strings[33])
					+ getFreeListCount() + "");
		Lock writeLock = getRecoveryPointRWLock(recoveryPointID).writeLock();
		writeLock.lock();
		try {
			beginTransaction();
			boolean success = false;
			if (listener != null) {
				listener.startedMerge();
				listener.setFreePagesBefore(getFreeListCount());
				listener.setFreePagesAfter(getFreeListCount());
			}
			try {
				long newestRecoveryPointID = getNewestRecoveryPointID();
				if (recoveryPointID == newestRecoveryPointID)
					throw new BlockStoreException(cannotDeleteNewestMessage);
				if (recoveryPointID > newestRecoveryPointID || newestRecoveryPointID < 0L)
					throw new BlockStoreException(invalidRecoveryPointIdMessage, new Object[] { Long.valueOf(recoveryPointID) });
				long olderRecoveryPointID = getOlderRecoveryPointID(recoveryPointID);
				long newerRecoveryPointID = getNewerRecoveryPointID(recoveryPointID);
				if (log.isDebugEnabled())
					log.debug(strings[32] + recoveryPointID + (strings[37]) + olderRecoveryPointID + (strings[45]) + newerRecoveryPointID + "");
				createDeleteListTempTable(this.deleteListTableName);
				try {
					RecoveryPoint2 rp = openRecoveryPoint(recoveryPointID, cipher);
					long rpBlocks;
					long newerRPBlocks;
					try {
						RecoveryPoint2 newerRP = openRecoveryPoint(newerRecoveryPointID, cipher);
						try {
							rpBlocks = rp.getTotalBlockCount();
							newerRPBlocks = newerRP.getTotalBlockCount();
							deleted += deleteRecoveryPointStage1(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, rp, newerRP, ic, listener);
						} finally {
							if (newerRP != null)
								newerRP.close();
						}
					} finally {
						if (rp != null)
							rp.close();
					}
					deleted += deleteRecoveryPointStage2(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, rpBlocks, newerRPBlocks, ic, listener)
							+ deleteRecoveryPointStage3(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, ic, listener);
					if (log.isDebugEnabled())
						log.debug(strings[34] + deleted);
					deleteListSizeBytes = deleteBlocks(recoveryPointID, ic, listener);
					if (log.isDebugEnabled())
						log.debug(strings[29] + deleteListSizeBytes);
				} finally {
					dropTempTable(this.deleteListTableName);
				}
				removeRecoveryPointFromRPS(recoveryPointID);
				removeAllocationExtents(recoveryPointID);
				sw.stop();
				if (log.isDebugEnabled())
					log.debug(strings[30] + recoveryPointID + (strings[44]) + (sw.getTime() / 1000L) + (strings[38])
							+ (strings[31]) + deleteListSizeBytes + (strings[42]));
				if (log.isDebugEnabled())
					log.debug(strings[39] + getPageCount() + (strings[41]) + getPageSize() + (strings[33])
							+ getFreeListCount() + "");
				success = true;
			} finally {
				if (success) {
					if (log.isDebugEnabled())
						log.debug(strings[36]);
					commitChanges();
					if (log.isDebugEnabled())
						log.debug(strings[46]);
				} else {
					if (log.isDebugEnabled())
						log.debug(strings[43]);
					try {
						rollbackChanges();
					} catch (BlockStoreException rib) {
						i18nLogger.error((Throwable) rib, rollbackFailedMessage, new Object[0]);
					}
					if (log.isDebugEnabled())
						log.debug(strings[47]);
				}
				if (listener != null) {
					listener.finishedMerge(success);
					listener.setFreePagesAfter(getFreeListCount());
				}
			}
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public VacuumCursor startVacuum(final int fullAtMostNPages) throws BlockStoreException {
		if (fullAtMostNPages <= 0)
			throw new IllegalArgumentException(strings[82]);
		try {
			return new VacuumCursor() {
				Statement statement = SqliteBlockStore.this.connection.createStatement();

				ResultSet resultSet = this.statement.executeQuery("" + fullAtMostNPages + "");

				@Override
				public boolean continueVacuum() throws BlockStoreException {
					try {
						return this.resultSet.next();
					} catch (SQLException e) {
						throw new BlockStoreException(e, "");
					}
				}

				@Override
				public void close() throws BlockStoreException {
					try {
						this.statement.close();
					} catch (SQLException e) {
						throw new BlockStoreException(e, "");
					}
				}
			};
		} catch (SQLException e) {
			e.printStackTrace();
			throw new BlockStoreException(e, strings[83]);
		}
	}

	@Override
	protected BlockSumCursor readAllBlockSums(long id) throws BlockStoreException {
		try {
			String sql = strings[73];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			return new BlockSumCursor(id, ps, rs);
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, blockSumsFailedMessage, new Object[] { Long.valueOf(id) });
		}
	}

	@Override
	@Deprecated
	protected ResultSet oldReadAllBlockSums(long id) throws BlockStoreException {
		try {
			String sql = strings[73];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			ps.setLong(1, id);
			return ps.executeQuery();
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, blockSumsFailedMessage, new Object[] { Long.valueOf(id) });
		}
	}

	@Override
	protected AllocationExtentCursor readAllocationExtents(long id) throws BlockStoreException {
		try {
			String sql = strings[94];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			return new AllocationExtentCursor(id, ps, rs);
		} catch (SQLException e) {
			throw new BlockStoreException((Throwable) e, blockSumsFailedMessage, new Object[] { Long.valueOf(id) });
		}
	}
}
