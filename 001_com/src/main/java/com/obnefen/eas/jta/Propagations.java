package com.obnefen.eas.jta;

import java.util.Arrays;

import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.otid_t;

/**
 * Comparisons of OTS propagation contexts by the transaction they carry.
 */
final class Propagations
{
    private Propagations()
    {
    }

    /**
     * Two contexts are equal when their current transactions have the same otid.
     */
    static boolean equal(PropagationContext a, PropagationContext b)
    {
	if (a == b)
	    return true;
	if (a == null || b == null)
	    return false;
	otid_t x = a.current.otid;
	otid_t y = b.current.otid;
	return x.formatID == y.formatID
	    && x.bqual_length == y.bqual_length
	    && Arrays.equals(x.tid, y.tid);
    }

    /**
     * A key for the transaction of the context, equal for contexts that are equal().
     */
    static String key(PropagationContext ctx)
    {
	otid_t otid = ctx.current.otid;
	StringBuffer sb = new StringBuffer();
	sb.append(otid.formatID).append(':').append(otid.bqual_length).append(':');
	for (int i = 0; i < otid.tid.length; i++) {
	    sb.append(Character.forDigit((otid.tid[i] >> 4) & 0xf, 16));
	    sb.append(Character.forDigit(otid.tid[i] & 0xf, 16));
	}
	return sb.toString();
    }
}
