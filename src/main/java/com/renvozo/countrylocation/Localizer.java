package com.renvozo.countrylocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Localizer {

	protected int timeoutMillis = 10 * 1000;

	protected Context context;
	protected LocationParameter parameters;
	protected Handler handler;
	protected boolean started = false;
	protected boolean timedOut;
	protected MemberCallback listener;

	public enum Type {
		IP,
		GPS,
		TIMEZONE,
		SIM
	}

	public Localizer(Context context, LocationParameter parameters) {
		this.handler = new Handler(Looper.getMainLooper());

		if (context == null) {
			throw new NullPointerException("context == null");
		}
		if (parameters == null) {
			throw new NullPointerException("locationParameter == null");
		}
		this.parameters = parameters;

		this.context = context.getApplicationContext();
		this.timeoutMillis = this.parameters.getTimeout();
	}

	public void start3() {
		started = true;
		timedOut = false;
		scheduleTimeout();
	}

	protected void notifyLocation(double longitude, double latitude) {
		if(timedOut || listener == null) {
			return;
		}
		listener.onLocation(longitude, latitude);
	}

	protected void notifyResult(Type type, String result, LocationBean bean) {
		if(timedOut) {
			return;
		} else {
			started = false;
			if(listener != null) {
				listener.onResult(type, result, bean);
			}
		}
	}

	public void setListener( MemberCallback listener) {
		this.listener = listener;
	}

	protected void notifyFailure() {
		if(timedOut) {
			return;
		} else {
			started = false;
			if(listener != null) {
				listener.onFailure();
			}
		}
	}

	protected void onTimeout() {
		if(!started) {
			return;
		}
		timedOut = true;
		if(listener != null) {
			listener.onTimeout();
		}
	}

	protected void scheduleTimeout() {
		timedOut = false;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!started) {
					return;
				}
				onTimeout();
			}
		}, timeoutMillis);
	}

	public boolean isTimedOut() {
		return timedOut;
	}

}
