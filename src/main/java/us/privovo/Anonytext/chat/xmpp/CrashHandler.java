/*
 * Uncaught-exception handler that the service sets on each connection thread; it holds the service
 * but its callback body is empty.
 */
package us.privovo.Anonytext.chat.xmpp;

class CrashHandler implements Thread.UncaughtExceptionHandler {

	final MessageService service;
	
	CrashHandler(MessageService service) {
		this.service = service;
		
	}
	public void 	uncaughtException(Thread thread, Throwable ex) {
		
	}
}
