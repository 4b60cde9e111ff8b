/*
 * Checks that the brand picker on the add-clue screen shows brands sorted by initial, and that a
 * tap resolves to the row as shown rather than to the server's order. The test seeds a cached
 * brand list in long-lived preferences, calls the page bridge that opens the picker popup, and
 * taps position 0. It then reads the brandId sent in the series request that follows the tap.
 */
package com.lannotix.crm.activity;

import android.content.Intent;
import android.widget.ListView;

import com.lannotix.crm.R;
import com.lannotix.crm.TestSupport;
import com.lannotix.crm.activity.xiansuo.AddClueActivity;
import com.lannotix.crm.utils.SPLongtimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The letter-index pickers show their rows sorted by pinyin; a tap takes the row that is shown. */
@RunWith(RobolectricTestRunner.class)
public class SortedPickerTest {
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new TestSupport();
        support.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void tappedBrandIsTheOneShown() throws Exception {
        // the server's order is not the pinyin order: 大众 (D) comes before 奥迪 (A)
        SPLongtimeUtil.put(RuntimeEnvironment.getApplication(), "pinpai",
                "{\"state\":\"true\",\"message\":[{\"BrandId\":1,\"Initial\":\"D\",\"Name\":\"大众\"},{\"BrandId\":2,\"Initial\":\"A\",\"Name\":\"奥迪\"}]}");
        // The screen is built only after the brand list is seeded, so the picker has this list to
        // show.
        AddClueActivity clue = Robolectric.buildActivity(AddClueActivity.class, new Intent()).setup().get();
        TestSupport.callBridge(clue.findViewById(R.id.web_add_clue), "clue", "GetCar");
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView brands = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pinpai_listview);
        // The popup's list is filled by hand so that getItemAtPosition and performItemClick see
        // adapter rows.
        shadowOf(brands).populateItems();
        // The model's name carries the initial as a prefix, so the first row reads A奥迪 once
        // sorting moves it ahead of D.
        assertEquals("A奥迪", ((com.lannotix.crm.activity.zimu.SortBrandModel) brands.getItemAtPosition(0)).getName());
        shadowOf(brands).performItemClick(0);
        TestSupport.waitFor(() -> support.server.requests.stream().anyMatch(r -> r.path.endsWith("/GetCheXi")));
        BackendServer.Request chexi = support.server.requests.stream().filter(r -> r.path.endsWith("/GetCheXi")).findFirst().get();
        // 奥迪 has BrandId 2 in the seed; a tap resolved in server order would have sent 1, the id
        // of 大众.
        assertEquals("2", chexi.get("brandId"));
    }
}
