/*
 * Checks how ShareFrequencyManager ranks share targets by a per-package usage count kept in
 * share_info_tb, and how recordUsage changes that count. getShareTargets takes resolved targets
 * and returns them as ShareInfo sorted by count, highest first, with 0 for packages that have no
 * row. recordUsage, given one of those ShareInfo, writes the change back to the table. Each test
 * starts from the seeded rows, so counts do not carry over between tests.
 */
package com.evrarel.lonpic.database.manager;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;

import com.evrarel.lonpic.bean.ShareInfo;
import com.evrarel.lonpic.database.DbManager;
import com.evrarel.lonpic.database.QueryFilterGroup;
import com.evrarel.lonpic.database.table.ShareInfoTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareFrequencyManagerTest {

    /**
     * A package with no seeded row, so it starts each test at count 0.
     */
    private static final String CHAT = "com.example.chat";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShareFrequencyManager manager = new ShareFrequencyManager();

    /** The database outlives a test (DbManager is a static singleton): start from the seeded rows. */
    @Before
    public void seededTable() {
        // After the delete and createTable the table holds exactly the nine seeded rows, which is
        // the number emptyFilterGroupKeepsTheQueryWhole counts.
        SQLiteDatabase db = DbManager.getDatabase();
        db.delete("share_info_tb", null, null);
        ShareInfoTable.createTable(db);
    }

    /** Seeded counts rank the known apps (most used first); apps without a row come last at 0. */
    @Test
    public void targetsAreRankedBySeededUsage() {
        List<ShareInfo> targets = manager.getShareTargets(app, Arrays.asList(
                target(CHAT, "com.example.chat.SendActivity"),
                target("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"),
                target("com.twitter.android", "com.twitter.app.dm.DMActivity"),
                target("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")));
        // The three seeded packages come in falling order of their counts 9, 7 and 1, and chat,
        // without a row, comes last.
        assertEquals("com.facebook.katana 9, com.twitter.android 7, com.tencent.mobileqq 1, com.example.chat 0", describe(targets));
    }

    /** A first use inserts a row at 1; later uses raise that row, as they do a seeded one. */
    @Test
    public void usageInsertsANewRowThenRaisesIt() {
        List<ResolveInfo> installed = Arrays.asList(
                target(CHAT, "com.example.chat.SendActivity"),
                target("com.pinterest", "com.pinterest.activity.create.PinItActivity"));
        // Pinterest's seeded count puts it ahead of chat's 0, so chat is at index 1.
        ShareInfo chat = manager.getShareTargets(app, installed).get(1);
        manager.recordUsage(chat);
        assertEquals(1, rows(CHAT));
        // Chat, now at 1, is still below pinterest's 4 and stays at index 1; this use takes it to
        // 2.
        manager.recordUsage(manager.getShareTargets(app, installed).get(1));
        ShareInfo pinterest = manager.getShareTargets(app, installed).get(0);
        // Pinterest's seeded 4 becomes 5.
        manager.recordUsage(pinterest);

        assertEquals("com.pinterest 5, com.example.chat 2", describe(manager.getShareTargets(app, installed)));
        // Each package still has one row, so a repeat use updated the existing row rather than
        // adding another.
        assertEquals(1, rows(CHAT));
        assertEquals(1, rows("com.pinterest"));
    }

    /** An empty filter group adds no condition, so the query still reads every row. */
    @Test
    public void emptyFilterGroupKeepsTheQueryWhole() {
        assertEquals(9, new ShareInfoTable().query(DbManager.getDatabase(), new QueryFilterGroup()).size());
    }

    /**
     * Setting nonLocalizedLabel gives a label that ResolveInfo.loadLabel returns directly, without
     * looking up an installed package.
     */
    private static ResolveInfo target(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.nonLocalizedLabel = packageName;
        return info;
    }

    private static String describe(List<ShareInfo> targets) {
        List<String> parts = new ArrayList<>();
        for (ShareInfo info : targets) {
            // Each target reads as package name and count, for example com.facebook.katana 9.
            parts.add(info.packageName + " " + info.frequency);
        }
        return String.join(", ", parts);
    }

    private static int rows(String packageName) {
        int count = 0;
        // Counting by a full scan exposes duplicate rows for one package, which a lookup of a
        // single row would hide.
        for (ShareInfo row : new ShareInfoTable().query(DbManager.getDatabase())) {
            if (row.packageName.equals(packageName)) {
                count++;
            }
        }
        return count;
    }
}
