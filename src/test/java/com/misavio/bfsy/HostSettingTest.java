package com.misavio.bfsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misavio.bfsy.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** The setting that points the app at the backend replacement: hosts file and trusted certificate. */
@RunWith(RobolectricTestRunner.class)
public class HostSettingTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void everySchemeAndHostInTheCodeReachesTheBackend() throws Exception {
        Set<String> bases = new TreeSet<>();
        Pattern url = Pattern.compile("https?://[a-z0-9.-]+");
        try (Stream<Path> files = Files.walk(new File("src/main/java").toPath())) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Matcher m = url.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                while (m.find()) {
                    bases.add(m.group());
                }
            }
        }
        assertTrue(bases.contains("https://games.example"));
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        for (String base : bases) {
            try (okhttp3.Response r = client.newCall(new okhttp3.Request.Builder().url(base + "/api/screen?type=1").build()).execute()) {
                assertEquals(base, 200, r.code());
            }
        }
    }

    @Test
    public void okhttp2TrustsTheBackendOverTls() throws Exception {
        com.squareup.okhttp.Response r = new com.squareup.okhttp.OkHttpClient().newCall(new com.squareup.okhttp.Request.Builder()
                .url("https://api.example/api/screen?type=2&place=bt").build()).execute();
        assertEquals(200, r.code());
        assertTrue(r.body().string().contains("星际战舰BT版"));
    }
}
