// Stand-in for the ad SDK, which no reachable registry serves: not the SDK. A blank banner
// view; loadAd delivers a pretend ad on the main thread. See README.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

	private final AdSize size;
	private AdListener listener;

	/**
	 * adUnitId is ignored in this stub; the real SDK uses it to request ads.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.size = size;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The ad arrives later, on the main thread, for the listener set by then.
	 */
	public void loadAd(AdRequest request) {
		// The request is ignored, and onFailedToReceiveAd is never called, unlike the SDK.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
				resolveSize((int) (size.height * density), heightMeasureSpec));
	}
}
