// Stand-in for Google Play Games services (com.google.android.gms.games.achievement): loaded achievements.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.Collection;
import java.util.ArrayList;

public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {
	AchievementBuffer(Collection<Achievement> achievements) {
		super(new ArrayList<Achievement>(achievements));
	}
}
