// Stand-in for the Facebook SDK's login manager: there is no Facebook service here, so every login is cancelled.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/** Reports onCancel on the main looper, after the caller has registered its callback. */
	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (callback != null) {
				callback.onCancel();
			}
		});
	}
}
