/*
 * Checks how the app list adapter pads its items with "add app" cells so that the cell count
 * always fills rows of three. It adds and removes apps step by step and reads every cell back as a
 * string. A real app shows its id and an add cell shows "-". When the apps exactly fill their
 * rows, one whole row of add cells follows, and that includes the empty list.
 */
package com.security.supervpn.core;

import com.security.supervpn.AppDriver;
import com.security.supervpn.database.ApplicationObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListAppAdapterTest {
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void keepsRowsOfThreeWithOneRowOfAddCellsAtMost() {
        ArrayList<ApplicationObject> list = new ArrayList<>();
        ListAppAdapter adapter = new ListAppAdapter(driver.app, list);
        // With no apps, the adapter still shows one full row of three add cells.
        assertEquals("---", cells(adapter));
        adapter.addItem(app(1));
        assertEquals("1--", cells(adapter));
        adapter.addItem(app(2));
        adapter.addItem(app(3));
        // Three apps fill a row exactly, so a whole extra row follows: 3 apps plus 3 add cells
        // makes 6.
        assertEquals("123---", cells(adapter));
        adapter.addItem(app(4));
        // Four apps need 2 add cells to finish the second row, so there are still 6 cells.
        assertEquals("1234--", cells(adapter));
        // app(2) builds a new instance, so removal does not rely on being handed the same object
        // that was added.
        adapter.removeItem(app(2));
        assertEquals("134---", cells(adapter));
        // Removing position 0 drops app 1, and the two apps left need one add cell to finish the
        // row.
        adapter.removeItem(0);
        assertEquals("34-", cells(adapter));
        // App 2 was already removed, so neither updating nor removing it alters the cells.
        adapter.update(app(2));
        adapter.removeItem(app(2));
        assertEquals("an app no longer listed changes nothing", "34-", cells(adapter));
    }

    private static ApplicationObject app(long id) {
        return new ApplicationObject(id, "com.example.app" + id, "US", "United States");
    }

    /** Each cell as its app id, or "-" for an "add app" cell. */
    private static String cells(ListAppAdapter adapter) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // getItem gives null for an add cell, which is written as "-".
            ApplicationObject app = adapter.getItem(i);
            text.append(app == null ? "-" : String.valueOf(app.getId()));
        }
        return text.toString();
    }
}
