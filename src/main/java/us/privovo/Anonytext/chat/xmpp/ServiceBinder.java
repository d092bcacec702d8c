/*
 * Binder returned by the service's onBind, holding a reference to that MessageService instance.
 */
package us.privovo.Anonytext.chat.xmpp;

import android.os.Binder;

public class ServiceBinder extends Binder {
	final MessageService service;
	
	public ServiceBinder(MessageService service) {
		super();
		this.service = service;
	}
	
}
