/*
 * Lists the private, public and one-to-one group types in that fixed order, each row built from a
 * raw map holding only its type id. On confirm, a private or public pick is refused with a warning
 * dialog for a non-parent user whose subscription info says they can manage subscriptions and are
 * on a free subscription. Every other pick goes to the base selection handling.
 */
package com.obsatix.kindertap.activities;

import android.os.Bundle;
import android.util.ArrayMap;

import androidx.appcompat.app.AlertDialog;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.SelectionRowInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.SelectionActivity;
import com.obsatix.kindertap.utils.MessagingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessagingGroupTypeSelectionActivity extends SelectionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showMenuMoreButton = false;

        setCancelOnPause(false);

        setGroupTypeList();
    }

    private void setGroupTypeList() {
        // Sorting is turned off so the three types keep their order of private, public, O2O.
        getIntent().putExtra("EXTRA_SORT_DISABLED", true);

        List<SelectionRowInfo> tmpList = new ArrayList<>();
        Map<String, Object> rawInfo;

        // Each row gets only an "id" from getGroupTypeValue and GROUP_TYPE as its type; its other
        // fields come from SelectionRowInfo's handling of that map.
        rawInfo = new ArrayMap<>();
        rawInfo.put("id", MessagingUtils.getGroupTypeValue(MessagingUtils.GroupType.PRIVATE));
        tmpList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.GROUP_TYPE, rawInfo));

        rawInfo = new ArrayMap<>();
        rawInfo.put("id", MessagingUtils.getGroupTypeValue(MessagingUtils.GroupType.PUBLIC));
        tmpList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.GROUP_TYPE, rawInfo));

        rawInfo = new ArrayMap<>();
        rawInfo.put("id", MessagingUtils.getGroupTypeValue(MessagingUtils.GroupType.O2O));
        tmpList.add(new SelectionRowInfo(SelectionRowInfo.SelectionType.GROUP_TYPE, rawInfo));

        setSelectionRowInfoList(tmpList);
    }

    @Override
    protected void onConfirmSingleSelection(SelectionRowInfo pSelectionRowInfo) {
        // The id is parsed back into a GroupType, mirroring the getGroupTypeValue call that
        // produced it.
        MessagingUtils.GroupType groupType = MessagingUtils.parseGroupType(pSelectionRowInfo.id);
        // All four conditions must hold. Example: a customer-mode user with manage rights on a
        // free plan picking PUBLIC gets the dialog; the same user picking O2O, or any parent-mode
        // user, passes through.
        if (App.getAppState() != App.AppState.PARENT
                && MainActivity.sSubscriptionInfo.canManageSubscriptions()
                && MainActivity.sSubscriptionInfo.isSubscriptionFree()
                && (groupType == MessagingUtils.GroupType.PRIVATE || groupType == MessagingUtils.GroupType.PUBLIC)) {
            // The dialog's only button has a null listener, so it just closes and the list stays
            // open for another choice.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.msg_operation_not_allowed))
                    .setMessage(getString(R.string.messaging_group_free_subscription_limits))
                    .setIcon(R.drawable.ic_warning)
                    .setPositiveButton(getString(R.string.action_ok), null)
                    .show();
        } else {
            super.onConfirmSingleSelection(pSelectionRowInfo);
        }
    }
}
