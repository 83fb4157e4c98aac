/*
 * Reports loading progress as an int through a single callback method.
 */
package com.misavio.bfsy.callback;

public interface PrograssListner {
	
	void onPrograss(int loaded);

}
