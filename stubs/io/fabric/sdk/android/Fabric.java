// Stand-in for Fabric, which starts crash reporting kits (not served here): it keeps the kits it
// was given and starts none.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

	public static List<Object> kits;

	public static void with(Context context, Object... kitsToStart) {
		kits = Arrays.asList(kitsToStart);
	}
}
