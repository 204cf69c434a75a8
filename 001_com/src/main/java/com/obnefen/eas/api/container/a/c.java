package com.obnefen.eas.api.container.a;

public class c {
	public c(java.lang.Object value, javax.transaction.TransactionManager transactionManager, java.lang.Object value2, java.lang.Object value3, boolean flag) {
	}
}
