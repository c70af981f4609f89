package com.ralsadex.navigator.androidlib.os;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so a pending message does not keep the owner alive.
 * Messages that arrive after the owner is gone are dropped.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
	private final WeakReference<T> reference;

	public WeakReferenceHandler(T ref) {
		reference = new WeakReference<T>(ref);
	}

	@Override
	public void handleMessage(Message msg) {
		T ref = reference.get();
		if (ref != null) {
			handleMessage(ref, msg);
		}
	}

	protected abstract void handleMessage(T ref, Message msg);
}
