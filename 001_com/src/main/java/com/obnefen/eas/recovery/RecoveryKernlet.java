package com.obnefen.eas.recovery;

import com.obnefen.eas.api.service.q;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.kernlet.KernletInitException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.log4j.Category;
import org.omg.CosTransactions.otid_t;

/**
 * Kernlet that serves the recovery manager of the transaction service. Each
 * two-phase transaction is logged in a file of the recovery directory from
 * its begin until it ends, with the outcome decided when it is prepared.
 * Resources recovered after a crash commit the branches of transactions
 * logged as decided to commit and roll back those of the other logged
 * transactions; branches of transactions not in the log are left alone.
 */
public class RecoveryKernlet extends AbstractEASKernlet implements q, BeanContextServiceProvider {

	static final Category log = Category.getInstance(RecoveryKernlet.class);

	public static final String BEGUN = "begun";

	public static final String COMMIT = "commit";

	public static final String ROLLBACK = "rollback";

	protected File recoveryDir;

	public RecoveryKernlet() {
		super();

		setName("RecoveryKernlet");
		setRunLevel(-2);
	}

	/**
	 * The preference "dir" names the recovery directory, relative to the
	 * server directory.
	 */
	protected void doConfigure() {
		recoveryDir = new File(preferences.get("dir", "recovery"));

		if (!recoveryDir.isAbsolute()) {
			recoveryDir = new File(Util.getServerDir(), recoveryDir.getPath());
		}
	}

	protected void doInit() throws KernletInitException {
		if (!recoveryDir.isDirectory() && !recoveryDir.mkdirs()) {
			throw new KernletInitException(this, null, "Could not create recovery directory " + recoveryDir);
		}

		try {
			BeanContextServices beanContext = (BeanContextServices) this.getBeanContext();
			beanContext.addService(q.class, this);
		}
		catch (Exception e) {
			log.error("Unable to add RecoveryKernlet as service", e);
		}
	}

	// q

	public void twoPhaseBegin(otid_t otid, long abstimeout) {
		write(otid, BEGUN + " " + abstimeout);
	}

	public Object twoPhasePrepared(otid_t otid, boolean prepared) {
		String outcome = prepared ? COMMIT : ROLLBACK;
		write(otid, outcome);
		return outcome;
	}

	public Object twoPhaseEnded(otid_t otid) {
		File file = getLogFile(otid.formatID, globalId(otid.tid, otid.bqual_length));
		String record = read(file);

		if (file.exists() && !file.delete()) {
			log.error("Could not remove recovery record " + file);
		}

		return record;
	}

	/**
	 * Completes the in-doubt branches of the resource that belong to
	 * logged transactions.
	 */
	public void recover(XAResource xaResource) {
		Xid[] xids;

		try {
			xids = xaResource.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
		}
		catch (XAException e) {
			log.error("Could not recover resource " + xaResource, e);
			return;
		}

		if (xids == null) {
			return;
		}

		for (int i = 0; i < xids.length; i++) {
			Xid xid = xids[i];
			byte[] gtrid = xid.getGlobalTransactionId();
			String record = read(getLogFile(xid.getFormatId(), globalId(gtrid, 0)));

			if (record == null) {
				continue;
			}

			try {
				if (record.startsWith(COMMIT)) {
					log.info("Recovery commits " + xid);
					xaResource.commit(xid, false);
				}
				else {
					log.info("Recovery rolls back " + xid);
					xaResource.rollback(xid);
				}
			}
			catch (XAException e) {
				log.error("Could not complete " + xid, e);
			}
		}
	}

	// The log

	protected void write(otid_t otid, String record) {
		File file = getLogFile(otid.formatID, globalId(otid.tid, otid.bqual_length));

		try {
			FileWriter out = new FileWriter(file);

			try {
				out.write(record);
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			log.error("Could not write recovery record " + file, e);
		}
	}

	protected String read(File file) {
		if (!file.isFile()) {
			return null;
		}

		try {
			BufferedReader in = new BufferedReader(new FileReader(file));

			try {
				return in.readLine();
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			log.error("Could not read recovery record " + file, e);
			return null;
		}
	}

	protected File getLogFile(int formatId, String globalId) {
		return new File(recoveryDir, Integer.toHexString(formatId) + "-" + globalId + ".tx");
	}

	/**
	 * The global part of a transaction id in hex, the bytes after the branch
	 * qualifier without trailing zeros, at most 64 bytes as in an Xid (Xids
	 * pad it with zeros).
	 */
	protected static String globalId(byte[] tid, int offset) {
		int end = Math.min(tid.length, offset + 64);

		while (end > offset && tid[end - 1] == 0) {
			end--;
		}

		StringBuffer sb = new StringBuffer();

		for (int i = offset; i < end; i++) {
			sb.append(Character.forDigit((tid[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(tid[i] & 0xf, 16));
		}

		return sb.toString();
	}

	// BeanContextServiceProvider

	public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
		return Collections.EMPTY_LIST.iterator();
	}

	public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector) {
		return this;
	}

	public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
	}
}
