/*
 * Reports picture taps with the full list, and toolbar index updates with size.
 */
package com.jalderen.jalderen.fragment.callback;

import java.util.List;

public interface OnImageIndexChanged {

	void onPictureClick(List<String> pictures, int position);
	void changeToolbarIndex(int position, int listSize);
}
