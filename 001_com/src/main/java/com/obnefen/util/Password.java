package com.obnefen.util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/** Interactively prompt for a password and turn off echo. **/
public class Password {
	/** Example driver. **/
	public static void main(String[] args) throws IOException {
		System.out.print("user: ");
		BufferedReader user = new BufferedReader(new InputStreamReader(System.in));
		String u = user.readLine();
		char[] p = prompt("passphrase");
		System.out.println("you entered user=" + u + "; password=" + new String(p));
	}

	/** Returns password of keyboard input. Echo is hidden while typing. **/
	public static char[] prompt(String prompt) throws IOException {
		// Typed characters are returned without the line terminator. A background thread keeps
		// printing "\b " so each echoed character is overwritten.
		System.out.print(prompt + ": ");
		// force prompt to appear before IO
		System.out.flush();
		String BACKSPACE = "\b ";
		String BACKUP = "\b\b  ";

		// a background thread keeps overwriting the echoed characters
		// so the password won't be visible
		Echoer echoer = new Echoer(System.out, ' ');
		echoer.setPriority(Thread.MAX_PRIORITY);
		echoer.start();
		char[] result = new char[128];
		int position = 0;

		try {
			while (true) {
				char c = (char) System.in.read();

				// return a char[] in the event of CR or LF
				if ((c == '\r') || (c == '\n')) {
					break;
				} else if (c == (char) 0xffff) {
					// read() returns -1 at end of input, which casts to 0xffff. EOFException is an
					// IOException, so it is caught below and the characters read so far are
					// returned.
					throw new EOFException();
				} else {
					if (position == 0) {
						System.out.print(BACKSPACE);
					} else {
						System.out.print(BACKUP);
					}

					result[position++] = c;
				}
			} // end while
		} catch (IOException ioe) {
			// looks like something blew up, so we're done
		} finally {
			// This is in finally so the echo thread is stopped on every exit path.
			echoer.interrupt();
		}

		// clean up
		try {
			// wait for echoer to join
			echoer.join();
		} catch (InterruptedException ie) {
			// interrupted before we could backup
		}

		// have to backup for a real CR or else you get an extra line
		System.out.print("\b\b");

		// copy result to get rid of whitespace
		char[] cleaned = new char[position];
		System.arraycopy(result, 0, cleaned, 0, position);

		// One last trick. We should overwrite the pws chars that
		// have been saved in a buffer on the heap somewhere.
		// This should prevent someone with access to a heap
		// dump from finding the chars. This is still scant security
		// since features of the GC mechanism might allow copies
		// of the chars[] to exist elsewhere.
		for (int i = 0; i < position; i++) {
			result[i] = 0;
		}
		return cleaned;
	}

	/** Keeps deleting what the user is typing. **/
	static class Echoer extends Thread {
		PrintStream out;
		boolean finish = false;
		String echoString;

		public Echoer(PrintStream out, char echoChar) {
			this.out = out;
			this.echoString = "\b" + echoChar;
		}

		public void run() {
			while (!finish) {
				out.print(echoString);

				try {
					// An interrupt that arrives while printing stays pending, so the next sleep
					// throws at once and the loop still ends.
					sleep(1L);
				} catch (InterruptedException e) {
					finish = true;
				}
			}
		}
	}
}
