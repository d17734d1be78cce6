/*
 * Checks how OnlineConfigAgent's typed getters read config rows stored as LocalOnlineConfig
 * through LitePal, and when updateOnlineConfig fetches them again. Both tests go through
 * refresh(), which reports how many rows the table holds afterwards. The second test relies on the
 * stored key_online_config_update_time to allow or skip a fetch.
 */
package net.cybelia.baby.util;

import net.cybelia.baby.AppTestCase;
import net.cybelia.baby.litepal.LocalOnlineConfig;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OnlineConfigAgentTest extends AppTestCase {

    private final OnlineConfigAgent agent = OnlineConfigAgent.getInstance();

    /**
     * The returned row count shows whether a fetch stored anything. A count of 0 right after the
     * table was wiped means no fetch ran.
     */
    private int refresh() {
        agent.updateOnlineConfig();
        idle();
        return DataSupport.findAll(LocalOnlineConfig.class).size();
    }

    @Test
    public void typedGettersFallBackOnWrongTypeOrMissingKey() {
        refresh();
        assertEquals(2000, agent.getConfigParams("ad_alway_spend_amount", 7));
        assertEquals(7, agent.getConfigParams("download_url", 7));
        assertEquals("d", agent.getConfigParams("ad_spend_amount", "d"));
        assertEquals(3L, agent.getConfigParams("ad_spend_amount", 3L));
        assertEquals(9, agent.getConfigParams("no_such_key", 9));
        assertNull(agent.getConfigParams("download_url"));
        // A value that cannot be parsed as its declared integer type gives the caller's default,
        // 4, instead of throwing.
        new LocalOnlineConfig("o1", "broken", "abc", "integer", null, null, null).save();
        assertEquals(4, agent.getConfigParams("broken", 4));
        new LocalOnlineConfig("o2", "list", "[\"a\",\"b\"]", "array", null, null, null).save();
        assertEquals("b", agent.getConfigParams("list").get(1));
    }

    @Test
    public void refreshAtMostEvery30MinutesAndBlockAdsNothingWhenServerHasNone() {
        assertEquals(5, refresh());
        assertEquals("nothing", agent.getConfigParams("block_ads13", "baidu"));
        DataSupport.deleteAll(LocalOnlineConfig.class);
        // Within 30 minutes of the last update the agent skips the fetch, so the emptied table
        // stays at 0. Moving the stored time back by 30 minutes lets the next refresh store all 5
        // rows again.
        assertEquals(0, refresh());
        SettingsUtils.putLong("key_online_config_update_time", System.currentTimeMillis() - 30 * 60 * 1000);
        assertEquals(5, refresh());
    }
}
