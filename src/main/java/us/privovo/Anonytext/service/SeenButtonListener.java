/*
 * Handles the seen button: a click records the message id in the activity's log, then closes the
 * activity.
 */
package us.privovo.Anonytext.service;

import android.view.View;

class SeenButtonListener implements View.OnClickListener {

    private final ServiceMessage message;
    final ServiceMessageActivity activity;

    SeenButtonListener(ServiceMessageActivity activity, ServiceMessage message) {
        super();
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(View arg0) {
        activity.logMessageId(message.getMessageId());
        activity.finish();
    }
}
