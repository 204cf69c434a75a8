package com.obnefen.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Category;

/**
 * The thread dump server. Loading the class starts it: a daemon thread accepts connections on
 * the loopback interface and answers each one with a thread dump (see {@link K}), then closes
 * it. The port is taken from the system property obnefen.threaddumpserver.port; without it a
 * free port is chosen and logged.
 */
public class N implements Runnable {

  static final Category log = Category.getInstance(N.class);

  static final N server;

  static {
    try {
      server = new N(Integer.getInteger("obnefen.threaddumpserver.port", 0).intValue());
    } catch (IOException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  protected ServerSocket socket;

  N(int port) throws IOException {
    socket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
    Thread thread = new Thread(this, "ThreadDumpServer");
    thread.setDaemon(true);
    thread.start();
    log.info("ThreadDumpServer listening on 127.0.0.1:" + socket.getLocalPort());
  }

  public int getPort() {
    return socket.getLocalPort();
  }

  public void run() {
    while (true) {
      Socket s;
      try {
        s = socket.accept();
      } catch (IOException e) {
        log.warn("ThreadDumpServer stopped", e);
        return;
      }
      try {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
        K.dumpThreads(out, null);
      } catch (IOException e) {
        log.debug("thread dump not sent", e);
      } finally {
        try {
          s.close();
        } catch (IOException e) {
          // closed already
        }
      }
    }
  }
}
