/*
 * Checks that Config built from Properties takes the keys given, keeps defaults for absent ones,
 * and writes its values back through toProperties.
 */
package wj.run.ssq.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConfigTest {

    @Test
    void readsKeysAndKeepsDefaultsForMissingOnes() {
        Properties p = new Properties();
        p.setProperty(Config.p_dlt_url, "http://127.0.0.1:1/dlt?startTerm={0}&endTerm={1}");
        p.setProperty(Config.getP_timer_period(), "5");
        Config config = new Config(p);
        assertEquals("http://127.0.0.1:1/dlt?startTerm={0}&endTerm={1}", config.getDltUrl());
        assertEquals("5", config.getTimerPeriodSecond());
        // The absent URL must equal the no-argument Config's default.
        assertEquals(new Config().getUrl(), config.getUrl());
        // The MySQL URL defaults to empty text.
        assertEquals("", config.getMysqlUrl());
        // A missing timer period falls back to "60".
        assertEquals("60", new Config(new Properties()).getTimerPeriodSecond());

        Properties saved = config.toProperties();
        assertEquals(config.getDltUrl(), saved.getProperty(Config.p_dlt_url));
        assertEquals("5", saved.getProperty(Config.getP_timer_period()));
    }
}
