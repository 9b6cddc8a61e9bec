/*
 * Covers the miner: output builds up over server time, the reward video doubles what is collected,
 * and computing power is bought with 金币. Each test moves the server clock by changing
 * money().offset and starts the screen again, so that it reloads the state.
 */
package com.telsalia.contacts.money;

import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.miner.MinerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MON-11: the miner. */
public class MinerTest extends MoneyTestBase {

    @Before
    public void sounds() {
        // Robolectric's media player needs media info for each data source; this gives every
        // source an empty one so the miner screen's sounds can load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void collectDoubleOutputAfterVideo() throws Exception {
        login("alice", "alice123");
        MinerActivity miner = start(MinerActivity.class, null);
        assertTrue(screenText(miner).contains("...挖矿中..."));
        // Five hours of server time pass before the screen is started again.
        money().offset = 5 * 3600;
        miner = start(MinerActivity.class, null);
        click(find(miner, R.id.miningBox));
        click(miner, R.id.doubleAction);
        // Five hours of output, doubled, give 200 diamonds, logged as 领取了 200.
        assertEquals("200", user("alice").extcredits3);
        assertTrue(money().minerLogs.get(0).get("title").contains("领取了 200"));
        // Adding to offset instead of setting it keeps the first five hours and adds five more.
        money().offset += 5 * 3600;
        miner = start(MinerActivity.class, null);
        click(find(miner, R.id.miningBox));
        click(miner, R.id.doubleAction);
        assertEquals("400", user("alice").extcredits3);
        // 400 diamonds, shown in units of 10000, reads 0.0400 万.
        assertTrue(((TextView) find(miner, R.id.diamondNum)).getText().toString().endsWith("0.0400 万"));
    }

    @Test
    public void buyPowerWithCoin() throws Exception {
        topUp("alice", "alice123", 1);
        login("alice", "alice123");
        MinerActivity miner = start(MinerActivity.class, null);
        click(find(miner, R.id.addPower));
        ((android.widget.EditText) dialog(R.id.num)).setText("50");
        click(dialog(R.id.positive));
        assertEquals("50", user("alice").extcredits4);
        // 50 power costs 50 of the 100 topped up.
        assertEquals("50", user("alice").extcredits1);
    }
}
