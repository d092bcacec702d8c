/*
 * Sleeps 400 ms on its own thread, then sends an empty message 0 to activity.handler.
 */
package us.privovo.Anonytext;

class SplashDelayThread extends Thread
{
	final SplashActivity activity;
	
	SplashDelayThread(SplashActivity c)
	{
		activity = c;
	}
	
	public void run()
	{
		try {
			Thread.sleep(400);
			activity.handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
