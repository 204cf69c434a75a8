package com.obnefen.eas.web.container;

/**
 * Computes the value of a read-only request attribute of a forwarded or included request from the
 * wrapper it is asked on.
 */
abstract class _anonymous_ {

	abstract Object resolve(q requestWrapper);
}
