package com.obnefen.eas.api.jdbcpool;

public interface StatementWrapper extends java.sql.Statement {
	public com.obnefen.eas.api.jdbcpool.StatementWrapper getWrappedStatement();
}
