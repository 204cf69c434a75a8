package com.obnefen.eas.jta;

import java.util.Arrays;

import javax.transaction.xa.Xid;

import org.omg.CosTransactions.otid_t;

/**
 * The Xid of a branch of an OTS transaction: format and global transaction id come from the
 * transaction's otid (the bytes after its bqual_length, at most 64), the branch qualifier is the
 * branch number, big-endian in four bytes.
 */
final class XidImpl implements Xid, java.io.Serializable
{
    private final int formatId;
    private final byte[] gtrid;
    private final byte[] bqual;

    XidImpl(otid_t otid, int branch)
    {
	formatId = otid.formatID;
	int len = Math.min(otid.tid.length - otid.bqual_length, MAXGTRIDSIZE);
	gtrid = new byte[Math.max(len, 0)];
	System.arraycopy(otid.tid, otid.bqual_length, gtrid, 0, gtrid.length);
	bqual = new byte[] {
	    (byte)(branch >>> 24),
	    (byte)(branch >>> 16),
	    (byte)(branch >>> 8),
	    (byte)(branch >>> 0)
	};
    }

    public int getFormatId()
    {
	return formatId;
    }

    public byte[] getGlobalTransactionId()
    {
	return (byte[])gtrid.clone();
    }

    public byte[] getBranchQualifier()
    {
	return (byte[])bqual.clone();
    }

    public boolean equals(Object o)
    {
	if (this == o)
	    return true;
	if (!(o instanceof Xid))
	    return false;
	Xid other = (Xid)o;
	return formatId == other.getFormatId()
	    && Arrays.equals(gtrid, other.getGlobalTransactionId())
	    && Arrays.equals(bqual, other.getBranchQualifier());
    }

    public int hashCode()
    {
	return formatId ^ Arrays.hashCode(gtrid) ^ Arrays.hashCode(bqual);
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer("Xid[");
	sb.append(formatId).append(':');
	appendHex(sb, gtrid);
	sb.append(':');
	appendHex(sb, bqual);
	sb.append(']');
	return sb.toString();
    }

    private static void appendHex(StringBuffer sb, byte[] bytes)
    {
	for (int i = 0; i < bytes.length; i++) {
	    sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
	    sb.append(Character.forDigit(bytes[i] & 0xf, 16));
	}
    }
}
