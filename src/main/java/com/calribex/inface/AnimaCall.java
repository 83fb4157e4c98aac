/*
 * The callback an animation listener uses to switch a screen's touch handling off and back on.
 */
package com.calribex.inface;

/** Told whether the screen takes touches again (false while an animation runs). */
public interface AnimaCall {
	void onCall(boolean call);
}
