// Stand-in for the native game (C++ engine and game code), which is not rebuilt here. The shadows in this
// package take the place of the project's native methods; each call is recorded here as one readable line.
package com.hg.nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeGame {
	private static final List<String> calls = new ArrayList<String>();

	private NativeGame() {}

	public static synchronized void record(String clazz, String method, Object... args) {
		StringBuilder line = new StringBuilder(clazz).append('.').append(method).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) line.append(", ");
			Object arg = args[i];
			if (arg instanceof Object[]) line.append(Arrays.toString((Object[]) arg));
			else if (arg instanceof byte[]) line.append(new String((byte[]) arg));
			else line.append(arg);
		}
		String call = line.append(')').toString();
		calls.add(call);
		System.out.println("native: " + call);
	}

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public static synchronized void clear() {
		calls.clear();
	}
}
