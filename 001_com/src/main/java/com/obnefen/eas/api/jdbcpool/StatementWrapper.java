package com.obnefen.eas.api.jdbcpool;

import java.sql.Statement;

public interface StatementWrapper extends Statement {

	public StatementWrapper getWrappedStatement();
}
