package com.obnefen.eas.api.jdbcpool;

import java.sql.PreparedStatement;

public interface PreparedStatementWrapper {

	public PreparedStatement getWrappedPreparedStatement();
}
