/*
 * Switches one screen area between a content view and a loading panel that holds a progress bar,
 * an error image and a message. start shows the panel with the spinner and hides the content.
 * failure and notData show the panel with the error image and a message. over and refresh hide the
 * panel and show the content, and over also plays the show animation. The visible flag is true
 * after start or refresh, false after failure or over, and left unchanged by notData.
 */
package com.miririx.ride.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miririx.ride.R;

public class LoadingBox {
	private Context context;
	private boolean visible;
	private View loadingView;
	private View contentView;
	private ImageView errorImage;
	private ProgressBar loadingProgress;
	private TextView message;

	/**
	 * loadingView must contain views with the ids errorImage, loadingProgress and message; a
	 * missing one is stored as null and causes a NullPointerException on the first state call that
	 * uses it.
	 */
	public LoadingBox(Context context, View contentView, View loadingView) {
		this.context = context;
		this.contentView = contentView;
		this.loadingView = loadingView;
		this.errorImage = (ImageView) loadingView.findViewById(R.id.errorImage);
		this.loadingProgress = (ProgressBar) loadingView
				.findViewById(R.id.loadingProgress);
		this.message = (TextView) loadingView.findViewById(R.id.message);
	}

	public void start() {
		loadingView.setVisibility(View.VISIBLE);
		message.setText(context.getResources().getString(
				R.string.data_loading_process));
		this.loadingProgress.setVisibility(View.VISIBLE);
		this.errorImage.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		visible = true;
	}

	public void failure() {
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		message.setText(context.getResources().getString(
				R.string.data_loading_failed));
		visible = false;
	}
	
	public void failure(String result) {
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		message.setText(result);
		visible = false;
	}

	/**
	 * Unlike failure, this leaves visible as it was, so isVisible still reports the earlier state.
	 */
	public void notData() {
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		message.setText(context.getResources().getString(
				R.string.data_loading_not));
	}
	
	public void notData(String msg) {
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		message.setText(msg);
	}

	public void over() {
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.show);
		// The animation plays each time over is called, even if the content was already showing.
		contentView.startAnimation(animation);
		visible = false;
	}

	public void refresh() {
		// Makes the same view switch as over but without the animation, and sets visible to true
		// instead of false.
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		visible = true;
	}

	/**
	 * 是否可见 为true说明 内容视图是真实可视的
	 * 
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

}
