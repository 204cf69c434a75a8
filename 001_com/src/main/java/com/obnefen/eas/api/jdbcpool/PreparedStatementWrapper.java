package com.obnefen.eas.api.jdbcpool;

public interface PreparedStatementWrapper {
	public java.sql.PreparedStatement getWrappedPreparedStatement();
}
