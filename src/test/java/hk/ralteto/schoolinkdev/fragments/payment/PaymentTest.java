package hk.ralteto.schoolinkdev.fragments.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;

import com.google.gson.JsonPrimitive;

import org.junit.Test;

public class PaymentTest extends StandInServerTest {

    @Test
    public void aParentPicksAChildAndSeesTheChildsPaymentHistory() throws Exception {
        BaseActionBarActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Payment");
        PaymentMainFragment menu = awaitContent(activity, PaymentMainFragment.class);
        // The picker lists three names; position 1, "Chan Tai Man", is the child whose userID=3
        // the history URL must carry.
        assertEquals("[Chan Mei Ling, Chan Tai Man, Chan Siu Man]", menu.userNames.toString());
        // Clicks with a null view, so the menu's item listener must pick the user from the
        // position alone.
        menu.listView.performItemClick(null, 1, 1);
        String url = loadedPage(activity, PaymentBalanceFragment.class);
        assertTrue(url, url.startsWith(server.baseUrl() + "/payment/history?access_token=") && url.endsWith("&userID=3"));
        String page = fetch(url);
        // Checks the page's heading, its outstanding total and the single unpaid T-shirt row of
        // $80.
        assertTrue(page, page.contains("Payments of Chan Tai Man") && page.contains("Outstanding: $80.00") && page.contains("<td>Sports Day T-shirt</td><td>80</td><td>unpaid</td>"));
    }

    @Test
    public void aParentWithoutPaymentsOfTheirOwnGoesStraightToTheOnlyChildsHistory() throws Exception {
        // Takes makePayment away from the first user type and gives the first user only one
        // related user, id 3. With no payments of the parent's own and a single child, the menu is
        // skipped and that child's history opens at once.
        changeSeed(seed -> {
            seed.getAsJsonArray("userTypes").get(0).getAsJsonObject().getAsJsonArray("permissions").remove(new JsonPrimitive("makePayment"));
            seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("relatedUserIDs", "3");
        });
        BaseActionBarActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Payment");
        String url = loadedPage(activity, PaymentBalanceFragment.class);
        assertTrue(url, url.endsWith("&userID=3"));
    }

    @Test
    public void aTeachersOnlyEntryOpensTheClassPaymentsStraightAway() throws Exception {
        // The teacher has a single payment entry, so the class page opens without a menu; userID=2
        // in the URL is the teacher's own id.
        BaseActionBarActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Payment");
        String url = loadedPage(activity, PaymentClassFragment.class);
        assertTrue(url, url.startsWith(server.baseUrl() + "/payment/class?access_token=") && url.endsWith("&userID=2"));
        assertTrue(fetch(url).contains("<td>Chan Tai Man</td><td>Sports Day T-shirt</td>"));
    }
}
