/*
 * Times from the moment of construction. Each print call logs the seconds since then, not since
 * the previous print, at debug level.
 */
package cat.playful.sounds.utils;

import android.util.Log;

import java.util.Formatter;

public class Chrono {
	private Long startTime;

	public Chrono() {
		startTime = System.nanoTime();
	}
	
	public void print(String message) {
		Long endTime = System.nanoTime();
		Formatter f = new Formatter();
		// Nanoseconds to seconds, e.g. 1500000000 ns logs as 1.5000.
		Log.d("Timer", message + ": " + f.format("%.4f", (endTime - startTime)/1000000000.));
		f.close();
	}
}
