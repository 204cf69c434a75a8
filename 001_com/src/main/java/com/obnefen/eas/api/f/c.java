package com.obnefen.eas.api.f;

public interface c {
	public void addCookie(javax.servlet.http.Cookie cookie);
	public void addDateHeader(java.lang.String name, long value);
	public void addHeader(java.lang.String name, java.lang.String name2);
	public void addIntHeader(java.lang.String name, int value);
	public boolean containsHeader(java.lang.String name);
	public void flushBuffer();
	public int getBufferSize();
	public java.lang.String getCharacterEncoding();
	public java.lang.String getContentType();
	public java.util.Locale getLocale();
	public javax.servlet.ServletOutputStream getOutputStream();
	public java.io.PrintWriter getWriter();
	public boolean isCommitted();
	public void reset();
	public void resetBuffer();
	public void sendError(int value);
	public void sendError(int value, java.lang.String name);
	public void sendRedirect(java.lang.String name);
	public void setBufferSize(int value);
	public void setCharacterEncoding(java.lang.String name);
	public void setContentLength(int value);
	public void setContentType(java.lang.String name);
	public void setDateHeader(java.lang.String name, long value);
	public void setHeader(java.lang.String name, java.lang.String name2);
	public void setIntHeader(java.lang.String name, int value);
	public void setLocale(java.util.Locale locale);
	public void setStatus(int value);
	public void setStatus(int value, java.lang.String name);
}
