/*
 * Set-typed form of the anchor-bound collection view, with no behavior of its own.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;

import java.util.Set;

public class SetView extends o 
implements Set {
	SetView(MultiCMRView multiView, KeyValue anchor) {
		super(multiView, anchor);
	}
}
