/*
 * Builds the list of share targets offered to the user, ordered with the help of stored usage
 * counts, and counts each use. getShareTargets merges the system's resolved activities with
 * frequencies read through ShareInfoTable. recordUsage raises a target's count, inserting its row
 * the first time. Both read DbManager.getDatabase, so DbManager must be opened first.
 */
package com.evrarel.lonpic.database.manager;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.evrarel.lonpic.bean.ShareInfo;
import com.evrarel.lonpic.database.DbManager;
import com.evrarel.lonpic.database.table.ShareInfoTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareFrequencyManager {

    private ShareInfoTable table;

    public ShareFrequencyManager() {
       table = new ShareInfoTable();
    }

    public ArrayList<ShareInfo> getShareTargets(Context context, List<ResolveInfo> resolveInfoList) {
        ArrayList<ShareInfo> shareInfoList = new ArrayList<>();
        // Null or empty input returns an empty list without touching the database.
        if(resolveInfoList != null && resolveInfoList.size() > 0) {

            HashMap<String, Integer> frequencies = table.getFrequencies(DbManager.getDatabase());
            for (ResolveInfo info : resolveInfoList) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.packageName = info.activityInfo.packageName;
                shareInfo.activityName = info.activityInfo.name;
                shareInfo.icon = info.loadIcon(context.getPackageManager());
                shareInfo.label = info.loadLabel(context.getPackageManager()).toString();
                // Targets with no stored row keep the frequency ShareInfo starts with.
                if(frequencies != null && frequencies.get(ShareInfo.getKey(shareInfo)) != null) {
                    shareInfo.frequency = frequencies.get(ShareInfo.getKey(shareInfo));
                }
                shareInfoList.add(shareInfo);
            }
            // Sorted by ShareInfo's own ordering.
            Collections.sort(shareInfoList);
        }
        return shareInfoList;
    }

    public void recordUsage(ShareInfo info) {
        // A frequency of zero or less is taken to mean no row exists yet, so the first use inserts
        // a row with count 1. Later uses, for example 1 to 2, update the existing row. The passed
        // object is changed in place.
        if (info.frequency <= 0) {
            info.frequency++;
            table.insert(DbManager.getDatabase(), info);
        } else {
            info.frequency++;
            table.update(DbManager.getDatabase(), info);
        }
    }
}
