/*
 * Robolectric tests of the interior: buying shop items with coins, buying item sets through
 * billing, putting a bought wallpaper up at home, and items earned by writing or by starting the
 * app. setUp reaches home as taro for every test. Most tests set coins or usage counters on
 * SharedApplication's Usage, drive the shop through host clicks and dialog buttons, and then judge
 * ownership with owned(), which reads the database directly. position() turns a file name into a
 * grid index, so the tests do not depend on the item order.
 */
package jp.co.belletor.ExchangeDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.belletor.ExchangeDiary.Activity.ExchangeDiaryActivity;
import jp.co.belletor.ExchangeDiary.Activity.HomeActivity;
import jp.co.belletor.ExchangeDiary.Activity.InteriorConfigActivity;
import jp.co.belletor.ExchangeDiary.Activity.ItemGridActivity;
import jp.co.belletor.ExchangeDiary.Activity.ItemShopActivity;
import jp.co.belletor.billing2.BillingController;
import jp.co.belletor.database.DatabaseContext;
import jp.co.belletor.database.SQLEntity;
import jp.co.belletor.database.SQLSelectOption;
import jp.co.belletor.database.entity.InteriorEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 31-34: redecorate, shop with coins, item sets through billing, coins and earned items. */
@RunWith(RobolectricTestRunner.class)
public class InteriorTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.home("taro", "Taro");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Any InteriorEntity row whose INTERIOR_FILE_NAME equals fileName counts as owned; the UI is
     * not consulted.
     */
    private static boolean owned(String fileName) {
        SQLSelectOption option = new SQLSelectOption();
        option.setWhere("INTERIOR_FILE_NAME", "=", fileName);
        return SharedApplication.getInstance().getDbManager().select(InteriorEntity.class, option, new DatabaseContext()).size() > 0;
    }

    /** From Home: redecorate, then the shop, on the wallpaper tab. */
    private Activity shop() {
        // The shop is reached as a user would: the redecorate icon, then the shop button, then the
        // wallpaper tab. The shop is returned as it was before the tab was chosen.
        host.click(host.current().findViewById(R.id.redecorate_icon));
        Activity shop = host.click(R.id.interior_shop_Button);
        host.clickText(host.app().getString(R.string.wallpaper));
        return shop;
    }

    /**
     * The item-grid screen shows InteriorEntity objects and the shop shows ShopItemInfo, so the
     * name is taken from whichever it is. A missing file fails the test with AssertionError rather
     * than returning -1, so no bad index reaches clickRow.
     */
    private int position(GridView grid, String fileName) {
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            String name = item instanceof InteriorEntity ? ((InteriorEntity) item).getFileName()
                    : ((ItemShopActivity.ShopItemInfo) item).itemInfo.fileName;
            if (fileName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(fileName + " not shown");
    }

    @Test
    public void shopSpendsCoinsAndRefusesTooDearAndBoughtItems() {
        // With 10 coins, wall02 must be refused with the scarcity dialog. Buying wall01 then
        // leaves 5, so wall01 costs 5 coins.
        SharedApplication.getInstance().getUsage().setFundage(10);
        Activity shop = shop();
        assertTrue(shop instanceof ItemShopActivity);
        assertEquals("New wallpapers have arrived.", ((TextView) shop.findViewById(R.id.item_shop_annoucement_textView)).getText().toString().trim());
        GridView grid = shop.findViewById(R.id.item_shop_gridView);
        host.clickRow(R.id.item_shop_gridView, position(grid, "wall02.png"));
        assertEquals(shop.getString(R.string.scarcity_coin_title), shadowOf(AppHost.dialog()).getTitle().toString());
        AppHost.dialog().dismiss();

        host.clickRow(R.id.item_shop_gridView, position(grid, "wall01.png"));
        // The purchase happens only on the confirm dialog's positive button; the dialog left
        // afterwards is dismissed before the next tap.
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(5), SharedApplication.getInstance().getUsage().getFundage());
        assertTrue(owned("wall01.png"));
        AppHost.dialog().dismiss();
        host.clickRow(R.id.item_shop_gridView, position(grid, "wall01.png"));
        // A second tap on an owned item must give the already_bought dialog and take no coins.
        assertEquals(shop.getString(R.string.already_bought), shadowOf(AppHost.dialog()).getTitle().toString());
    }

    @Test
    public void redecoratingShowsThePickedItemAtHome() {
        SharedApplication.getInstance().getUsage().setFundage(10);
        shop();
        GridView grid = host.current().findViewById(R.id.item_shop_gridView);
        host.clickRow(R.id.item_shop_gridView, position(grid, "wall01.png"));
        host.press(DialogInterface.BUTTON_POSITIVE);
        // Finishing the shop is expected to return to InteriorConfigActivity, which settle hands
        // back.
        host.current().finish();
        Activity config = host.settle();
        assertTrue(config instanceof InteriorConfigActivity);
        Activity items = host.clickRow(R.id.interiorConfig_listView, 0);
        assertTrue(items instanceof ItemGridActivity);
        GridView owned = items.findViewById(R.id.itemGrid_gridView);
        // Row 0 of the config list is expected to be wallpapers, and its grid must hold exactly 2
        // entries, wall01 among them.
        assertEquals(2, owned.getCount());
        host.clickRow(R.id.itemGrid_gridView, position(owned, "wall01.png"));
        // Finishing the grid returns to HomeActivity, and the wallpaper then stored must be the
        // one picked.
        host.current().finish();
        Activity home = host.settle();
        assertTrue(home instanceof HomeActivity);
        assertEquals("wall01.png", SharedApplication.getInstance().getInterior().getWallpaper());
    }

    @Test
    public void itemSetsStayUnpaidUntilAPurchaseIsRecorded() {
        shop();
        Activity shop = host.clickText(host.app().getString(R.string.item_set));
        GridView grid = shop.findViewById(R.id.item_shop_gridView);
        // The item-set tab must list exactly one set. An unpaid tap on it must add nothing.
        assertEquals(1, grid.getCount());
        host.clickRow(R.id.item_shop_gridView, 0);
        assertTrue(!owned("wall03.png"));

        // After recordPurchase of "set01", the same tap must add several items at once, both
        // wall03 and desk03.
        BillingController.recordPurchase("set01");
        host.clickRow(R.id.item_shop_gridView, 0);
        assertTrue(owned("wall03.png"));
        assertTrue(owned("desk03.png"));
    }

    @Test
    public void writingEarnsACoinAndTheConditionItem() {
        int before = SharedApplication.getInstance().getUsage().getFundage();
        // Setting the write count to 1 and settling is all it takes. The coins must rise by
        // exactly one, vase02 must be owned and the toast must name the condition and the item.
        SharedApplication.getInstance().getUsage().setWriteCount(1);
        host.settle();
        assertEquals(before + 1, (int) SharedApplication.getInstance().getUsage().getFundage());
        assertTrue(owned("vase02.png"));
        assertEquals(String.format(host.app().getString(R.string.get_item_message),
                host.app().getString(R.string.write_diary_count), "Golden vase"), AppHost.toast());
    }

    @Test
    public void theThirdDayOfStartsEarnsTheStartingItem() {
        // Nothing is earned at the first date. Moving the last starting date on by one day and
        // settling must award poster02.
        SharedApplication.getInstance().getUsage().setLastStartingDate("20270102");
        host.settle();
        assertTrue(!owned("poster02.png"));
        SharedApplication.getInstance().getUsage().setLastStartingDate("20270103");
        host.settle();
        assertTrue(owned("poster02.png"));
    }

    @Test
    public void languageChangeFetchesItemNames() {
        // After relaunching under the ja qualifier, wall00.png must carry its Japanese item name.
        // If no such row exists, the loop asserts nothing.
        RuntimeEnvironment.setQualifiers("ja");
        host.launch();
        List<SQLEntity> items = SharedApplication.getInstance().getDbManager().select(InteriorEntity.class, null, new DatabaseContext());
        for (SQLEntity item : items) {
            if ("wall00.png".equals(((InteriorEntity) item).getFileName())) {
                assertEquals("白い壁紙", ((InteriorEntity) item).getItemName("ja"));
            }
        }
    }
}
