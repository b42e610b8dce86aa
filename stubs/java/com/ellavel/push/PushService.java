// Stand-in for the push client (an outside push service that is not here). It registers nothing.
package com.ellavel.push;

import android.content.Context;

public class PushService {
	public static void push(Context c) {
	}
}
