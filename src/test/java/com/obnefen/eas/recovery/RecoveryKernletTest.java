/*
 * Builds a one-server kernel from in-memory preferences that holds only the recovery kernlet, with
 * its log in a new temporary folder, and takes the service that kernlet offers under q. Each test
 * then drives that service's two-phase calls by hand, while an in-memory HSQLDB database, opened
 * through its XA data source, holds real prepared branches. The helpers join the two: xid turns an
 * otid into the Xid that prepareInsert hands to the database, and count reads the outcome back
 * outside any branch. setUp runs before each test, so the kernel, log folder and database are new
 * each time.
 */
package com.obnefen.eas.recovery;

import com.obnefen.eas.api.service.q;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.kernlet.AbstractKernlet;
import com.obnefen.kernlet.DefaultKernel;
import com.obnefen.kernlet.Kernel;
import com.obnefen.kernlet.Kernlet;
import com.obnefen.kernlet.PreferencesBasedKernelLoader;

import java.beans.beancontext.BeanContextServices;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.hsqldb.jdbc.pool.JDBCXADataSource;
import org.omg.CosTransactions.otid_t;

/**
 * The recovery kernlet, loaded as the domain manager lays it out, serves the
 * transaction service's recovery manager: branches left prepared in a real
 * database are committed or rolled back as the log decided.
 */
public class RecoveryKernletTest {

	/**
	 * Raised once per setUp, so each test gets its own server node, log folder and in-memory
	 * database name: recoverytest1, then recoverytest2.
	 */
	private static int count;

	private String name;

	private q recovery;

	private File dir;

	private JDBCXADataSource dataSource;

	@Before
	public void setUp() throws Exception {
		name = "recoverytest" + (++count);
		// The time in the name keeps this folder apart from any folder that an earlier run left
		// with the same counter value.
		dir = new File(System.getProperty("java.io.tmpdir"), name + "-" + System.currentTimeMillis());
		c.setPreferencesFactory("com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory");
		b server = c.systemRoot().node("com.obnefen.eas/domains/test/servers/" + name);
		server.put("kernlet.classname", DefaultKernel.class.getName());
		b prefs = server.node("kernlets").node("RecoveryManager");
		prefs.put("kernlet.classname", RecoveryKernlet.class.getName());
		prefs.put("dir", dir.getAbsolutePath());

		// The loader takes the server node's absolute path without its leading slash, and the
		// kernel is initialised before its one kernlet is asked for the service.
		Kernel kernel = PreferencesBasedKernelLoader.load(server.absolutePath().substring(1));
		kernel.init();
		Kernlet kernlet = (Kernlet) kernel.iterator().next();
		recovery = (q) ((BeanContextServices) kernel).getService(kernlet, this, q.class, null,
				(AbstractKernlet) kernlet);

		dataSource = new JDBCXADataSource();
		// hsqldb.tx=mvcc selects HSQLDB's multiversion mode, so the reads in count are not held up
		// by the locks of branches still in doubt.
		dataSource.setUrl("jdbc:hsqldb:mem:" + name + ";hsqldb.tx=mvcc");
		dataSource.setUser("SA");
		dataSource.setPassword("");
		Connection con = dataSource.getXAConnection().getConnection();
		// The table exists before any branch starts, so every prepared insert has a table to write
		// to.
		con.createStatement().execute("CREATE TABLE T (ID INT)");
		con.close();
	}

	@After
	public void tearDown() throws Exception {
		// Only the files directly in the log folder are removed, then the folder itself. listFiles
		// gives null if the folder was never made.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		dir.delete();
	}

	/** An otid and the Xid the JTA layer makes of it: global part padded to 64 bytes. */
	private static Xid xid(final otid_t otid) {
		return new Xid() {
			public int getFormatId() {
				return otid.formatID;
			}

			public byte[] getGlobalTransactionId() {
				byte[] gtrid = new byte[64];
				// With bqual_length 0, as in the first test, the whole tid is copied. The 12 bytes
				// of tx-committed fill the first 12 places and the other 52 stay zero.
				System.arraycopy(otid.tid, otid.bqual_length, gtrid, 0, otid.tid.length - otid.bqual_length);
				return gtrid;
			}

			public byte[] getBranchQualifier() {
				// Every Xid made here has the same branch qualifier, so branches differ only in
				// their global part.
				return new byte[] { 0, 0, 0, 1 };
			}
		};
	}

	/**
	 * Starts a branch on a new XA connection, inserts one row in it, then ends and prepares the
	 * branch. The branch is left prepared, neither committed nor rolled back.
	 */
	private void prepareInsert(Xid xid, int id) throws Exception {
		XAConnection xa = dataSource.getXAConnection();
		XAResource resource = xa.getXAResource();
		resource.start(xid, XAResource.TMNOFLAGS);
		xa.getConnection().createStatement().execute("INSERT INTO T VALUES (" + id + ")");
		resource.end(xid, XAResource.TMSUCCESS);
		assertEquals(XAResource.XA_OK, resource.prepare(xid));
	}

	/**
	 * Counts the rows with this id on a plain connection outside any branch, so only committed
	 * rows are seen.
	 */
	private int count(int id) throws Exception {
		Connection con = dataSource.getXAConnection().getConnection();
		ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM T WHERE ID = " + id);
		rs.next();
		int n = rs.getInt(1);
		con.close();
		return n;
	}

	@Test(timeout = 30000)
	public void testInDoubtBranchesAreCompletedAsLogged() throws Exception {
		otid_t committed = new otid_t(0x4f42, 0, "tx-committed".getBytes());
		otid_t undecided = new otid_t(0x4f42, 0, "tx-undecided".getBytes());
		otid_t foreign = new otid_t(0x4f42, 0, "tx-foreign".getBytes());

		// Both are logged as begun, with a deadline a minute ahead. foreign is never logged, so
		// the log knows nothing of it.
		recovery.twoPhaseBegin(committed, System.currentTimeMillis() + 60000);
		recovery.twoPhaseBegin(undecided, System.currentTimeMillis() + 60000);
		prepareInsert(xid(committed), 1);
		prepareInsert(xid(undecided), 2);
		prepareInsert(xid(foreign), 3);
		// Only committed gets a commit decision; undecided stays begun without one.
		recovery.twoPhasePrepared(committed, true);

		// the server went down here; the pool recovers its resource on restart
		recovery.recover(dataSource.getXAConnection().getXAResource());

		// As the assertions show, the logged commit is applied and the branch without a decision
		// is rolled back. The unknown branch is left in doubt, so a new recover scan still lists
		// exactly that one.
		assertEquals(1, count(1));
		assertEquals(0, count(2));
		// TMSTARTRSCAN | TMENDRSCAN asks for the whole list in a single scan.
		Xid[] left = dataSource.getXAConnection().getXAResource().recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
		assertEquals(1, left.length);
		assertTrue(Arrays.equals(xid(foreign).getGlobalTransactionId(), left[0].getGlobalTransactionId()));
	}

	@Test(timeout = 30000)
	public void testEndedTransactionLeavesNoRecord() throws Exception {
		// Here the first 4 bytes of tid are the branch qualifier and the rest is the global part.
		otid_t otid = new otid_t(0x4f42, 4, "bqalglobal".getBytes());
		recovery.twoPhaseBegin(otid, 0);
		assertEquals("commit", recovery.twoPhasePrepared(otid, true));
		// While the transaction runs, the kernlet keeps exactly one file in its folder, and ending
		// the transaction removes it.
		assertEquals(1, dir.list().length);
		recovery.twoPhaseEnded(otid);
		assertEquals(0, dir.list().length);
	}
}
