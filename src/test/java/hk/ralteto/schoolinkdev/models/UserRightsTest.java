/*
 * Checks that users, user types, permissions and customer modules are read from server JSON into
 * the database and queried back. The first test saves a default parent and then merges a list that
 * renames it and adds a child with its own type. The second test saves a customer, points the
 * default customer ID at it, and then clears that ID.
 */
package hk.ralteto.schoolinkdev.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;

public class UserRightsTest extends DatabaseTest {

    @Test
    public void usersRightsComeFromTheServersUserJson() {
        AppUser parent = new Gson().fromJson("{userID: 11, name: 'Parent', userTypeID: 1, permissions: ['logout', 'sendMessage'],"
                + " userType: {typeID: 1, name: 'Parent', canChangePassword: true}}", AppUser.class);
        parent.isDefault = true;
        // The parent is saved first, so the list's entry for userID 11 meets an existing row.
        parent.replace();
        AppUser.saveUsersFromJson(JsonParser.parseString("[{userID: 11, name: 'Renamed'}, {userID: 12, name: 'Child', userTypeID: 2,"
                + " permissions: ['makePayment'], replyMessageTypes: [1], userType: {typeID: 2, name: 'Student', allPermissions: 'student'}}]"));

        AppUser defaultUser = AppUser.getDefaultUser();
        // The list renames user 11 to "Renamed", yet the default user keeps the name "Parent".
        assertEquals("Parent", defaultUser.getName());
        // The rights follow the permissions array: 'logout' and 'sendMessage' are there,
        // 'makePayment' is not.
        assertTrue(defaultUser.canLogout() && defaultUser.canSendMessage() && !defaultUser.canMakePayment());
        assertTrue(defaultUser.getUserType().canChangePassword);

        // ID 99 matches no stored user, so the first result is the child, and the space after the
        // comma does not matter.
        AppUser child = AppUser.findUsers("12, 99").get(0);
        assertEquals(1, AppUser.getRelatedUsers().size());
        assertTrue(child.canMakePayment() && !child.canLogout());
        // replyMessageTypes [1] lets the child reply to type 1 only, and nothing grants it
        // canViewStatus.
        assertTrue(child.canReplyMessage(1) && !child.canReplyMessage(2) && !child.canViewStatus(1));
        assertEquals("Student", child.getUserType().name);
        // The child's type is found again by its allPermissions text.
        assertEquals(2, AppUserTypes.findByAllPermissions("student").typeID);
    }

    @Test
    public void customersModulesAndLandingPageComeFromTheServersCustomerJson() {
        new Gson().fromJson("{customerID: 5, name: 'School', landingPage: 'default', modules: ['chat', 'sendMessage']}", CustomerInfo.class).save();
        CustomerInfo.setDefaultCustomerID(app, 5);

        CustomerInfo customer = CustomerInfo.getDefaultCustomer(app);
        assertTrue(customer.hasChatModule() && customer.hasSendMessageModule() && customer.isDefaultLandingPage());
        assertFalse(customer.hasPaymentModule() || customer.hasGroupMessageModule());

        // With the ID set to 0, the getter finds no customer and returns null.
        CustomerInfo.setDefaultCustomerID(app, 0);
        assertNull(CustomerInfo.getDefaultCustomer(app));
    }
}
