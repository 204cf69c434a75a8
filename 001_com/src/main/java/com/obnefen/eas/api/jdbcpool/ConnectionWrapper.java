package com.obnefen.eas.api.jdbcpool;

import java.sql.Connection;

public interface ConnectionWrapper {

	public Connection getWrappedConnection();
}
