/*
 * A single-valued relationship view that returns the related object for an owner's key.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;

public interface SingleCMRView extends z {
	public Object getDestination(KeyValue primaryKey);
};
