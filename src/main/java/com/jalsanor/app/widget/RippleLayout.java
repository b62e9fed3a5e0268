/*
 * Draws expanding, fading circles behind its children while an endless linear animator runs from 0
 * to 1 every three seconds. The animator only invalidates on each frame, and onDraw derives every
 * ring's radius and alpha from the current animated value. Start is ignored while already running.
 * Stop, which also runs on detach, cancels and drops the animator so that drawing ends.
 */
package com.jalsanor.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * 波纹动画布局：从中心向外循环扩散的几圈圆，越外越淡
 */
public class RippleLayout extends RelativeLayout {
	private static final int RIPPLE_COUNT = 3;// 同时显示的圈数
	private static final long DURATION = 3000;// 一圈从中心扩散到边缘的时间
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;// 非空表示动画已开始且未停止

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default, so this flag must be cleared for the rings to appear.
		setWillNotDraw(false);
		paint.setColor(0xFF2EAD4B);
	}

	public void startRippleAnimation() {
		if (isRippleAnimationRunning()) {
			return;
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
		animator.start();
	}

	public void stopRippleAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
			invalidate();
		}
	}

	public boolean isRippleAnimationRunning() {
		return animator != null;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopRippleAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animator == null) {
			return;
		}
		float value = (Float) animator.getAnimatedValue();
		// The radius is bounded by the shorter side so that rings stay inside the view.
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			// Rings are spaced a third of a cycle apart and wrap around: at value 0.5 the three
			// rings sit at progress 0.5, 0.833 and 0.167.
			float progress = (value + (float) i / RIPPLE_COUNT) % 1f;
			// Alpha falls linearly from 160 at the centre to 0 at the edge; progress 0.5 gives 80.
			paint.setAlpha((int) (160 * (1 - progress)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * progress, paint);
		}
	}
}
