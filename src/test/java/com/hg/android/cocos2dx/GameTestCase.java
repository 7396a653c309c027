package com.hg.android.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.nativegame.NativeGame;
import com.hg.servers.GameServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game's activity as the launcher would, with an empty record of native calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
	protected ActivityController<Application> controller;
	protected Application app;

	/** The stand-in of the game's own servers (stubs/servers), once per JVM. */
	@BeforeClass
	public static void startServers() throws Exception {
		GameServers.start();
	}

	@Before
	public void startGame() {
		NativeGame.clear();
		controller = Robolectric.buildActivity(Application.class).setup();
		app = controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
