/*
 * Holds a snapshot of replication state and maps it to an icon and two lines of text for display.
 * The icon and the first line follow replicatorStatus, while the second line follows only the
 * connected flag, so the two can disagree.
 */
package com.obsatix.kindertap.utils;

import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.util.Date;

    public class SynchronizationStatus {
        public boolean connected = false;
        /**
         * A count, not a flag; getDrawableId treats any value above one as several replicators.
         */
        public int replicatorActive = 0;
        public boolean replicated = false;
        /**
         * Defaults to OFFLINE, which gives the not-synchronized icon and the offline text until it
         * is set.
         */
        public DatabaseUtils.DatabaseReplicatorStatus replicatorStatus = DatabaseUtils.DatabaseReplicatorStatus.OFFLINE;
        public Date replicatedAt = null;
        public Date lastActiveReplicationAt = null;

        /**
         * Package-private, so only code in this package creates instances.
         */
        SynchronizationStatus() { }

        public int getDrawableId() {
            switch (replicatorStatus) {
                case CONNECTING: {
                    return R.drawable.ic_synchronizing;
                }
                // With replicatorActive at 2 the icon is ic_done_all; with 1 or 0 it is ic_done.
                case IDLE: {
                    // With more than one active replicator, show a different synchronized icon
                    return (replicatorActive > 1) ? R.drawable.ic_done_all : R.drawable.ic_done;
                }
                case BUSY: {
                    return R.drawable.ic_synchronizing;
                }
                case OFFLINE:
                case STOPPED: {
                    return R.drawable.ic_not_synchronized;
                }
                default:
                    return R.drawable.ic_not_synchronized;
            }
        }

        public boolean isConnected() {
            return this.connected;
        }

        /**
         * Reports only the replicated field, not replicatorStatus.
         */
        public boolean isSynchronized() {
            return this.replicated;
        }


        public String getFirstLine() {
            switch (this.replicatorStatus) {
                case STOPPED: {
                    return App.getContext().getString(R.string.connection_stopped);
                }
                case OFFLINE: {
                    return App.getContext().getString(R.string.connection_offline);
                }
                case CONNECTING: {
                    return App.getContext().getString(R.string.connection_connecting);
                }
                case IDLE: {
                    return App.getContext().getString(R.string.connection_synchronized);
                }
                case BUSY: {
                    return App.getContext().getString(R.string.connection_synchronizing);
                }
                default: {
                    return App.getContext().getString(R.string.connection_not_synchronized);
                }
            }
        }

        public String getSecondLine() {
            // An OFFLINE status and a false connected flag both yield the same connection_offline
            // string.
            return (isConnected() ?  App.getContext().getString(R.string.connection_online) : App.getContext().getString(R.string.connection_offline));
        }
    }
