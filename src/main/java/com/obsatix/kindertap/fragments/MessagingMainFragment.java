/*
 * Runs the messaging section as two panes, a chat list on the left and a chat thread on the right,
 * both placed in the activity's fragment manager. In dual view both panes show side by side.
 * Otherwise one pane is shown at a time, and the toolbar's drawer indicator becomes a back arrow
 * that returns from the thread to the list. List callbacks set or reset the thread's group, thread
 * callbacks update the list, and socket broadcasts are fanned out to both panes. The receiver
 * registered in onCreate must be unregistered in onDestroy, and the panes are looked up by
 * container id each time they are used.
 */
package com.obsatix.kindertap.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.components.AdultInfo;
import com.obsatix.kindertap.components.MessagingGroupInfo;
import com.obsatix.kindertap.components.MessagingMessageInfo;
import com.obsatix.kindertap.components.PrefsInfo;
import com.obsatix.kindertap.components.WSMessageInfo;
import com.obsatix.kindertap.configurations.App;
import com.obsatix.kindertap.interfaces.MainFragment;
import com.obsatix.kindertap.services.WSService;
import com.obsatix.kindertap.utils.FormatUtils;
import com.obsatix.kindertap.utils.MessagingUtils;
import com.obsatix.kindertap.utils.NotificationUtils;
import com.obsatix.kindertap.utils.PreferenceUtils;

public class MessagingMainFragment extends MainFragment implements
    MessagingChatListFragment.OnEventListener,
    MessagingChatThreadFragment.OnEventListener {
    public static final String TAG = "MessagingMainFragment";

    /**
     * Created and registered in onCreate and unregistered in onDestroy. As an anonymous class it
     * holds a reference to this fragment.
     */
    private BroadcastReceiver mBroadcastReceiver;

    public static MessagingMainFragment newInstance() {
        MessagingMainFragment fragment = new MessagingMainFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public MessagingMainFragment() {

    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.title_section_messaging);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Panes are looked up on each broadcast rather than cached, so either one may be
                // null. For example, a broadcast can arrive after onCreate registered the receiver
                // but before the pane transactions from onCreateView have committed. Every
                // dispatch below checks for that.
                MessagingChatThreadFragment rightFragment = (MessagingChatThreadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container);
                MessagingChatListFragment leftFragment = (MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container);
                // A missing type extra gives null, which matches no branch, so such a broadcast is
                // ignored.
                WSService.Type type = (WSService.Type) intent.getSerializableExtra("PARAM_TYPE");
                WSMessageInfo wsMessageInfo;

                if (type == WSService.Type.CONNECTION_UP) {
                    // Connection up
                    if (rightFragment != null) {
                        rightFragment.handleConnectionUp();
                    }

                    if (leftFragment != null) {
                        leftFragment.handleConnectionUp();
                    }
                } else if (type == WSService.Type.CONNECTION_DOWN) {
                    // Connection down
                    if (rightFragment != null) {
                        rightFragment.handleConnectionDown();
                    }

                    if (leftFragment != null) {
                        leftFragment.handleConnectionDown();
                    }
                } else if (type == WSService.Type.WS_MESSAGE) {
                    // Ws message
                    wsMessageInfo = (WSMessageInfo) intent.getSerializableExtra("PARAM_WS_MESSAGE");

                    if (wsMessageInfo != null) {
                        // Only messaging payloads reach the panes; socket messages of any other
                        // type are dropped here.
                        if (wsMessageInfo.getType() == WSMessageInfo.Type.MESSAGING) {
                            if (rightFragment != null) {
                                rightFragment.handleWSMessage(wsMessageInfo);
                            }

                            if (leftFragment != null) {
                                leftFragment.handleWSMessage(wsMessageInfo);
                            }
                        }
                    }
                }
            }
        };

        // Only broadcasts from this app are delivered. The receiver is registered on the activity,
        // so it must be unregistered in onDestroy, which keeps the two calls paired.
        // Before 33 a runtime receiver is exported, so only senders holding this app's own
        // signature permission reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33)
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("kindertap.intent.action.BROADCAST_WS_SERVICE"), Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("kindertap.intent.action.BROADCAST_WS_SERVICE"), getActivity().getPackageName() + ".permission.WS_BROADCAST", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both panes live in the activity's manager, so they are removed explicitly, in two
        // separate commits. The block is skipped when the manager is already destroyed.
        if (!getActivity().getSupportFragmentManager().isDestroyed()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container)).commit();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container)).commit();

            // The thread-only view may have left the drawer indicator off, with a back-arrow
            // listener that refers to this fragment. Restoring the indicator and clearing the
            // listener keeps the drawer usable after this section.
            ActionBarDrawerToggle toggle = getToggle();
            if (toggle != null) {
                toggle.setDrawerIndicatorEnabled(true);
                toggle.setToolbarNavigationClickListener(null);
            }
        }

        // This runs even when the manager is destroyed, so the registration made in onCreate is
        // always matched.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When a notification asks to open a group, a single-pane layout switches to the thread.
        // In dual view both panes are already shown, so nothing changes. The group itself is not
        // set here.
        if (NotificationUtils.needGoToMessaging()) {
            if (NotificationUtils.needGoToMessagingGroup() != null) {
                if (!isDualView()) {
                    showOnlyChatThreadFragment();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_messaging_main, container, false);
        // Panes are created only once; after recreation the manager restores them with their
        // state. The thread starts with a null group, which makes onViewCreated show the list in
        // single-pane mode.
        if (savedInstanceState == null) {
            MessagingChatListFragment leftFragment = MessagingChatListFragment.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.left_fragment_container, leftFragment).commit();

            MessagingChatThreadFragment rightFragment = MessagingChatThreadFragment.newInstance(null);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.right_fragment_container, rightFragment).commit();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarVisibility(View.VISIBLE);
        hideTabLayout();
        hideFAB();

        if (isDualView()) {
            // In dual view the list gets a fixed width of 320dp, converted to pixels for the
            // screen density; at density 3.0 that is 960 px.
            view.findViewById(R.id.left_fragment_layout).getLayoutParams().width = (int) FormatUtils.convertDpToPixel(getContext(), 320f);

            showBothFragments();
        } else {
            view.findViewById(R.id.left_fragment_layout).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            // The instanceof check covers a container that is empty or holds something else. A
            // thread that has a group id, as after rotating while a chat was open, keeps the
            // thread pane on screen; otherwise the list is shown.
            MessagingChatThreadFragment chatThreadFragment = null;
            if (getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container) instanceof MessagingChatThreadFragment) {
                chatThreadFragment = (MessagingChatThreadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container);
            }

            if (chatThreadFragment != null
                && chatThreadFragment.getGroupId() != null) {
                showOnlyChatThreadFragment();
            } else {
                showOnlyChatListFragment();
            }
        }
    }

    /**
     * Only the chat list receives the new preferences; the thread pane is not told.
     */
    @Override
    public void onPreferencesChanged(PrefsInfo prefsInfo) {
        super.onPreferencesChanged(prefsInfo);

        ((MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container)).onPreferencesChanged(prefsInfo);
    }

    @Override
    public void onCurrentUserChanged(AdultInfo adultInfo) {
        super.onCurrentUserChanged(adultInfo);

        ((MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container)).onCurrentUserChanged(adultInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.messaging, menu);

        // These flags only test whether each pane's layout is visible; in dual view both are true.
        boolean isInLandscapeAndLeftIsVisible = getActivity().findViewById(R.id.left_fragment_layout).getVisibility() == View.VISIBLE;
        boolean isInLandscapeAndRightIsVisible = getActivity().findViewById(R.id.right_fragment_layout).getVisibility() == View.VISIBLE;
        MessagingChatListFragment chatListFragment = (MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container);
        MessagingChatThreadFragment chatThreadFragment = (MessagingChatThreadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container);

        // Edit shows only when the thread fills the screen alone and stays hidden in dual view.
        menu.findItem(R.id.action_edit).setVisible(isInLandscapeAndRightIsVisible && !isDualView());
        // Archived chats can be opened only from the list in ACTIVE mode, and only while the app
        // is in its CUSTOMER state.
        menu.findItem(R.id.action_show_archived_chat).setVisible(isInLandscapeAndLeftIsVisible
                                                                && chatListFragment != null
                                                                && chatListFragment.getMode() == MessagingChatListFragment.Mode.ACTIVE
                                                                && App.getAppState() == App.AppState.CUSTOMER);

        // The kids toggle needs the thread alone on screen, a group type other than O2O and an
        // ADMIN adult type. The stored preference picks exactly one of the two items: with
        // show-kids true only hide-kids is offered, and the reverse when it is false.
        if (isInLandscapeAndRightIsVisible
            && !isDualView()
            && (chatThreadFragment != null && chatThreadFragment.getGroupType() != MessagingUtils.GroupType.O2O && chatThreadFragment.getAdultType() == MessagingUtils.AdultType.ADMIN)) {
            boolean showKids = PreferenceUtils.getBooleanValue(R.string.preference_messaging_show_kids);

            menu.findItem(R.id.action_show_kids).setVisible(!showKids);
            menu.findItem(R.id.action_hide_kids).setVisible(showKids);
        } else {
            menu.findItem(R.id.action_show_kids).setVisible(false);
            menu.findItem(R.id.action_hide_kids).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        final MessagingChatThreadFragment rightFragment = (MessagingChatThreadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container);
        final MessagingChatListFragment leftFragment = (MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container);

        // The checks are separate ifs rather than else-ifs, but an item id can match only one of
        // them, and every item still goes on to the base class.
        if (id == R.id.action_edit) {
            if (rightFragment != null) {
                rightFragment.onStartGroupEdit();
            }
        }

        if (id == R.id.action_show_kids) {
            // The preference is written before the thread is told, so the next menu build offers
            // the opposite item. Nothing in this handler rebuilds the menu itself.
            PreferenceUtils.setBooleanValue(R.string.preference_messaging_show_kids, true);

            if (rightFragment != null) {
                rightFragment.onShowKids();
            }
        }

        if (id == R.id.action_hide_kids) {
            PreferenceUtils.setBooleanValue(R.string.preference_messaging_show_kids, false);

            if (rightFragment != null) {
                rightFragment.onHideKids();
            }
        }

        if (id == R.id.action_show_archived_chat) {
            if (leftFragment != null) {
                leftFragment.onShowArchivedChat();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * In debug builds dual view needs only landscape, so a phone turned sideways shows both panes.
     * Other builds also require a tablet, so a landscape phone shows one pane at a time.
     */
    public boolean isDualView() {
        return App.isDebug()
               ? App.isLandscape(getResources())
               : App.isTablet(getActivity()) && App.isLandscape(getResources());
    }

    /**
     * Visibility is set on the activity's views by id, so these helpers rely on this fragment's
     * layout being attached to the activity. Invalidating the menu at the end makes
     * onCreateOptionsMenu read the new pane visibility.
     */
    private void showBothFragments() {
        getActivity().findViewById(R.id.left_fragment_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.right_fragment_layout).setVisibility(View.VISIBLE);

        ActionBarDrawerToggle toggle = getToggle();
        if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(true);
        }

        setToolbarTitle(getTitle());

        getActivity().invalidateOptionsMenu();
    }

    private void showOnlyChatThreadFragment() {
        getActivity().findViewById(R.id.left_fragment_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.right_fragment_layout).setVisibility(View.VISIBLE);

        // The drawer indicator is swapped for a back arrow. Its click clears the list selection,
        // resets the thread's group, rebuilds the menu and shows the list again.
        ActionBarDrawerToggle toggle = getToggle();
        if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(false);
            toggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            toggle.syncState();
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container)).clearSelection();
                            ((MessagingChatThreadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container)).resetGroupId(false);

                            getActivity().invalidateOptionsMenu();

                            showOnlyChatListFragment();
                        }
                    });
                }
            });
        }

        // The toolbar identity is blanked with transparent placeholders and empty text until
        // onGroupUpdated supplies the group's details.
        setToolbarCustomIdentity("",
                                 R.drawable.ic_placeholder_transparent,
                                 R.drawable.ic_placeholder_transparent,
                                 "",
                                 "");

        getActivity().invalidateOptionsMenu();
    }

    private void showOnlyChatListFragment() {
        getActivity().findViewById(R.id.left_fragment_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.right_fragment_layout).setVisibility(View.GONE);

        // Only the drawer indicator is re-enabled here. The back-arrow listener set by
        // showOnlyChatThreadFragment stays attached until onDestroy clears it.
        ActionBarDrawerToggle toggle = getToggle();
        if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(true);
        }

        setToolbarTitle(getTitle());

        getActivity().invalidateOptionsMenu();
    }

    /**
     * Called by the chat list when a chat is picked. The thread gets that group id, and in
     * single-pane mode the thread replaces the list on screen.
     */
    @Override
    public void onGroupSelected(String groupId) {
        ((MessagingChatThreadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container)).setGroupId(groupId);

        getActivity().invalidateOptionsMenu();

        if (!isDualView()) {
            showOnlyChatThreadFragment();
        }
    }

    /**
     * Same as a selection, except that the thread is first asked to focus its message input when
     * its request ends, and only then given the new group id.
     */
    @Override
    public void onGroupInserted(String groupId) {
        ((MessagingChatThreadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container)).requestFocusOnNewMessageTextOnRequestEnd();
        ((MessagingChatThreadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container)).setGroupId(groupId);

        getActivity().invalidateOptionsMenu();

        if (!isDualView()) {
            showOnlyChatThreadFragment();
        }
    }

    /**
     * The list cleared its selection, so the thread drops its group too; the pane layout is left
     * as it is.
     */
    @Override
    public void onGroupClearSelection() {
        ((MessagingChatThreadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.right_fragment_container)).resetGroupId(false);
    }

    /**
     * Changes reported by the thread are passed on to the list so its entries stay current.
     */
    @Override
    public void onMessageUpdated(MessagingMessageInfo messagingMessageInfo) {
        ((MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container)).handleMessage(messagingMessageInfo);
    }

    @Override
    public void onGroupDeleted(String groupId) {
        ((MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container)).handleGroupDelete(groupId);
    }

    @Override
    public void onGroupArchived(MessagingGroupInfo messagingGroupInfo) {
        ((MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container)).handleGroupChange(messagingGroupInfo, false, false, true);
    }

    @Override
    public void onGroupUnarchived(MessagingGroupInfo messagingGroupInfo) {
        ((MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container)).handleGroupChange(messagingGroupInfo, false, false, true);
    }

    @Override
    public void onGroupUpdated(MessagingGroupInfo messagingGroupInfo) {
        // A null group skips the list update but still resets the toolbar below.
        if (messagingGroupInfo != null) {
            ((MessagingChatListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.left_fragment_container)).handleGroupChange(messagingGroupInfo, true, false, false);
        }

        // The section title is shown in dual view or when the thread pane is hidden. Only a thread
        // alone on screen shows the group's image, placeholder, badge, title and description, or
        // blanks when there is no group.
        if (isDualView() || getActivity().findViewById(R.id.right_fragment_layout).getVisibility() != View.VISIBLE) {
            setToolbarTitle(getTitle());
        } else {
            if (messagingGroupInfo != null) {
                setToolbarCustomIdentity(messagingGroupInfo.getImage(),
                        messagingGroupInfo.getPlaceholder(),
                        messagingGroupInfo.getBadge(),
                        messagingGroupInfo.printTitle(),
                        messagingGroupInfo.printDescription());
            } else {
                setToolbarCustomIdentity("",
                        R.drawable.ic_placeholder_transparent,
                        R.drawable.ic_placeholder_transparent,
                        "",
                        "");
            }
        }

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onGoToHomeIfNeeded() {
        // In single-pane mode, going home means showing the list. In dual view both panes are
        // already visible, so nothing changes.
        if (!isDualView()) {
            showOnlyChatListFragment();
        }
    }
}
