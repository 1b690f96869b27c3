/*
 * Tracks a three-value status that next advances from 5 to 6 to 7 and back to 5, and maps the
 * current status to a bullet drawable.
 */
package fr.aldetra.android.callerid.drawable;

import fr.aldetra.android.callerid.R;

public class ColorCycler {
	private int state = 5;
	// 5 gray
	// 6 red
	// 7 green

	public ColorCycler(int state) {
		super();
		this.state = state;
	}

	public int getValue() {
		return this.state;
	}

	public int next() {
		if (state == 5) {
			state = 6;
		} else if (state == 6) {
			state = 7;
		} else {
			// Any value other than 5 or 6 restarts at 5, including 7 and any odd value given to
			// the constructor.
			state = 5;
		}
		return state;
	}

	public int getDrawableId() {
		int r = R.drawable.gray_bullet;
		switch (state) {
		case 6:
			r = R.drawable.red_bullet;
			break;
		case 7:
			r = R.drawable.green_bullet;
			break;
		default:
			break;
		}
		return r;
	}
}
