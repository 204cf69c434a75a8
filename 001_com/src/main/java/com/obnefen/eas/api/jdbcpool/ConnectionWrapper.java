package com.obnefen.eas.api.jdbcpool;

public interface ConnectionWrapper {
	public java.sql.Connection getWrappedConnection();
}
