package com.global.carloop;

import android.app.Application;

import com.duapps.ad.base.DuAdNetwork;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric boots the app from its manifest as Android would, then this plays the
 * game's part (the game itself is Unity's and is not rebuilt) and prints what the SDK gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(GameExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        System.out.println("config: " + DuAdNetwork.getConfig().toString(2));
        System.out.println("backend: " + DuAdNetwork.getBaseUrl());
    }
}
