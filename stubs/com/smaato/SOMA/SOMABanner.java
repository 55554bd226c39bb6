package com.smaato.SOMA;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valtanor.ads.BannerAdListener;

/**
 * Stand-in for the ad service's banner view: shows no ad, so it never calls its listener.
 */
public class SOMABanner extends View {
	public SOMABanner(Context context) {
		super(context);
	}

	public SOMABanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(int value) {
	}

	public void a(boolean value) {
	}

	public void a(String keywords) {
	}

	public void a(BannerAdListener listener) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}

	public void f() {
	}

	public void g() {
	}

	public void h() {
	}
}
