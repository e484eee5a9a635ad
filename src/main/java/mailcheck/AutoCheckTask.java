package mailcheck;

import java.util.TimerTask;

import mmc.StartMidlet;

import sync.MailFetcher;

import ui.Resources;

public final class AutoCheckTask extends TimerTask {
	private StartMidlet midlet;
	private MailFetcher session;

	public AutoCheckTask(StartMidlet midlet) {
		this.midlet = midlet;
		this.session = midlet.session;
	}

	/**
	 * If there is no session yet, this starts a fetcher behind the connecting screen. Otherwise it
	 * flags a refresh so getInboxForm rebuilds the inbox.
	 */
	public final void run() {
		// The session is read again on each run, so only the first run without one starts a fetcher.
		this.session = this.midlet.session;
		if (this.session == null) {
			this.midlet.session = new MailFetcher(!Settings.useSsl, midlet);
			// The icon is appended only once, so repeated runs don't stack images on the form.
			if (Resources.connectingForm.size() == 0)
				Resources.connectingForm.append(Resources.getIcon("wait"));
			this.midlet.display.setCurrent(Resources.connectingForm);
			this.midlet.session.start();
		} else {
			Settings.refreshNeeded = true;
			System.out.println("Auto check mail..");
			this.midlet.display.setCurrent(this.midlet.getInboxForm());
		}
	}
}
