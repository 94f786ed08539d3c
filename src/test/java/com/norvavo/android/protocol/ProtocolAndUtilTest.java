package com.norvavo.android.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvavo.android.Applause;
import com.norvavo.android.Sdk;
import com.norvavo.android.protocol.model.ClientConfig;
import com.norvavo.android.protocol.model.Severity;
import com.norvavo.android.protocol.model.SplashMessage;
import com.norvavo.android.util.IdGenerator;
import com.norvavo.android.util.UrlUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Wire formats and the small rules the messages rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolAndUtilTest {

    @Test
    public void severityLevelsFollowTheSliderOrderAndOutOfRangeIsLow() {
        String[] labels = {"low", "medium", "high", "critical"};
        for (int level = 0; level < labels.length; level++) {
            assertEquals(level, Severity.fromLevel(level).getLevel());
            assertEquals(labels[level], Severity.fromLevel(level).getLabel());
        }
        assertEquals(Severity.LOW, Severity.fromLevel(-1));
        assertEquals(Severity.LOW, Severity.fromLevel(4));
    }

    @Test
    public void defaultClientConfigJson() throws Exception {
        JSONObject json = ClientConfig.createDefault().toJson();

        assertEquals("FULL", json.getString("permissions"));
        JSONObject configuration = json.getJSONObject("configuration");
        assertTrue(configuration.getBoolean("log_emulator"));
        assertEquals("INFO", configuration.getString("logging_level"));
        assertEquals("{\"screen\":true,\"location\":true,\"networking\":true}",
                configuration.getJSONObject("condition_filter").toString());
        assertEquals("{\"link\":\"\",\"changelog\":\"\",\"current_version\":\" (0)\"}",
                json.getJSONObject("update").toString());
    }

    @Test
    public void splashMessageSurvivesSaveAndLoadAndBadDataLoadsEmpty() throws Exception {
        Sdk.start(Applause.Mode.PRODUCTION);
        SplashMessage splash = SplashMessage.fromJson(new JSONObject()
                .put("content", "Hello").put("hash", "h1").put("url", "https://example.com/news"));
        splash.save();

        SplashMessage loaded = SplashMessage.load();
        assertEquals(splash, loaded);
        assertTrue(loaded.hasSameHash(splash));
        assertFalse(loaded.isIncomplete());

        RuntimeEnvironment.getApplication().getSharedPreferences("ApplauseSplash", Context.MODE_PRIVATE)
                .edit().putString("ApplauseSplash", "{not json").commit();
        SplashMessage broken = SplashMessage.load();
        assertEquals("", broken.hash);
        assertTrue(broken.isIncomplete());
        assertEquals("", SplashMessage.fromJson(new JSONObject().put("hash", "h2")).url);
    }

    @Test
    public void updateLinksWithoutASchemeGetHttp() {
        assertEquals("http://example.com/app?v=2", UrlUtils.parseUri("example.com/app?v=2").toString());
        assertEquals("https://example.com/app", UrlUtils.parseUri("https://example.com/app").toString());
        assertEquals("http://example.com", UrlUtils.parseUri("http://example.com").toString());
        assertNull(UrlUtils.parseUri(null));
    }

    @Test
    public void md5HexKeepsLeadingZerosAndIdsAre32HexCharacters() {
        assertEquals("00e883ab809346226dff6887080fb68b", IdGenerator.md5Hex("id34"));
        String id = IdGenerator.generateId();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertFalse(id.equals(IdGenerator.generateId()));
    }
}
