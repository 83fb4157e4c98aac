/*
 * Passes the switch's checked changes on to a SlideListener, and offers setState for changes made
 * in code that should not notify it. Because the listener is called from the checked-change hook,
 * a setChecked made in code would reach it too; setState avoids that by detaching the listener for
 * the duration of its own setChecked call.
 */
package com.misavio.bfsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/** An on/off switch, flipped by a tap or a slide; the user's flips are told to the SlideListener. */
public class SlideSwitch extends Switch {

	public interface SlideListener {
		void open();

		void close();
	}

	private SlideListener listener;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// With no listener set, flips still change the state but go unreported.
				if (listener == null)
					return;
				if (checked)
					listener.open();
				else
					listener.close();
			}
		});
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	/** Sets the state without telling the listener. */
	public void setState(boolean open) {
		SlideListener l = listener;
		// The listener is detached only while setChecked runs, so the change made in code is not
		// reported but later flips by the user are.
		listener = null;
		setChecked(open);
		listener = l;
	}
}
