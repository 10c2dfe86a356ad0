package com.zenvetra.ix;

import android.app.Application;

import com.zallaren.enterpriseagent.IEnterpriseAgentService;

/**
 * Base of the agent's application: keeps the running instance and hands every uncaught exception
 * to {@link #restartApplication(Throwable)}.
 */
public abstract class NixIxApplication extends Application implements Thread.UncaughtExceptionHandler {

	public static NixIxApplication nixIxApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		nixIxApplication = this;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		restartApplication(e);
	}

	public abstract void restartApplication(Throwable e);

	public abstract void initiateSharedPrefrence();

	public abstract IEnterpriseAgentService getEnterpriseAgent();
}
