/*
 * Robolectric tests that drive the phone side through WearableAPIHelper and call FaceHost.idle
 * after each message or write, so queued deliveries run before the asserts. They check that a
 * config request starts the matching companion configuration activity, that handler paths match as
 * prefixes including the trailing slash, and that config pushes merge by key with later values
 * winning.
 */
package com.lanvavik.watchfaces.common.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.MessageReceivedHandler;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;
import com.lanvavik.watchfaces.host.FaceHost;
import com.lanvavik.watchfaces.smart.SmartCompanionService;
import com.lanvavik.watchfaces.smart.data.fit.FitConfigRequestMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The link between watch and phone: messages from the watch reach the phone's companion service
 * and its handlers; settings merge into one item.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Test
    public void configRequestFromWatchOpensPhoneScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Set up before the message is sent, since the asserts below expect the service to handle
        // it.
        Robolectric.setupService(SmartCompanionService.class);
        WearableAPIHelper watch = new WearableAPIHelper(app, null);

        DataMap request = new DataMap();
        request.putString("intent_filter_action", "com.lanvavik.watchfaces.smart.config.saturn");
        request.putString("peer_id", "watch");
        // The path ends in a slash, the prefix form that handlersMatchByPathPrefix accepts.
        watch.putMessage("/fit_config_request/", request.toByteArray(), null);
        FaceHost.idle();

        // getNextStartedActivity also takes the intent off the queue, so the later null check sees
        // only what the second message starts.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lanvavik.watchfaces.smart.config.saturn", started.getAction());
        assertTrue(started.hasCategory("com.google.android.wearable.watchface.category.COMPANION_CONFIGURATION"));
        assertEquals("watch", started.getStringExtra("android.support.wearable.watchface.extra.PEER_ID"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A path no handler supports must start nothing, even with an otherwise valid payload.
        watch.putMessage("/no_such_path", request.toByteArray(), null);
        FaceHost.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void handlersMatchByPathPrefix() {
        MessageReceivedHandler handler = new FitConfigRequestMessageHandler(RuntimeEnvironment.getApplication());
        assertTrue(CompanionService.supports(handler, "/fit_config_request/"));
        assertTrue(CompanionService.supports(handler, "/fit_config_request/saturn"));
        // Without the trailing slash the path does not match, so the slash is part of the prefix.
        assertFalse(CompanionService.supports(handler, "/fit_config_request"));
        // Another handler's path must not match.
        assertFalse(CompanionService.supports(handler, "/watchfaces_request/WatchFaceRunway"));
    }

    @Test
    public void pushedSettingsMergeIntoOneItem() {
        WearableAPIHelper watch = new WearableAPIHelper(RuntimeEnvironment.getApplication(), null);
        DataMap goal = new DataMap();
        goal.putInt("saturn_pref_goal", 8000);
        DataMap theme = new DataMap();
        theme.putBoolean("saturn_pref_light_theme", true);
        DataMap newGoal = new DataMap();
        newGoal.putInt("saturn_pref_goal", 9000);
        // Pushes goal 8000, then the theme, then goal 9000, idling after each so the writes land
        // in that order.
        for (DataMap changes : Arrays.asList(goal, theme, newGoal)) {
            ConfigWriteHelper.pushConfig(RuntimeEnvironment.getApplication(), changes, watch);
            FaceHost.idle();
        }
        // The one-element array lets the lambda pass the read map back out of its callback.
        final DataMap[] read = new DataMap[1];
        ConfigWriteHelper.readConfig(watch, config -> read[0] = config);
        FaceHost.idle();
        // Merge result: the later goal 9000 replaces 8000, the theme key survives, and no other
        // keys exist, giving size 2.
        assertEquals(9000, read[0].getInt("saturn_pref_goal", 0));
        assertTrue(read[0].getBoolean("saturn_pref_light_theme", false));
        assertEquals(2, read[0].size());
    }
}
