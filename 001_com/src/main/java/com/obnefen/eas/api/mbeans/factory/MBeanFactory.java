package com.obnefen.eas.api.mbeans.factory;

public class MBeanFactory {
	public MBeanFactory(java.lang.String name, java.lang.String name2, javax.management.MBeanServer mBeanServer) {
	}
	public com.obnefen.eas.api.management.servermodel.JVMStatsImpl getDefaultJVMMOMBean() {
		return null;
	}
	public com.obnefen.eas.jdbcpool.management.JDBCPooledDataSourceMOMBean getJDBCPooledDataSourceMOMBean(java.lang.String name) {
		return null;
	}
	public java.lang.String[] getJDBCResourceMOMBean() {
		return null;
	}
	public com.obnefen.eas.security.SecurityResourceMOMBean getSecurityResourceMOMBean() {
		return null;
	}
	public com.obnefen.eas.threadpool.ThreadPoolMOMBean getThreadPoolMOMBean(java.lang.String name) {
		return null;
	}
	public java.lang.String[] getThreadPoolResourceMOMBean() {
		return null;
	}
}
