/*
 * Turns Couchbase Lite replicator change events into per-database status updates and log entries.
 * Each event looks up the database's DatabaseStatus in DatabaseUtils.sDatabaseDict and updates its
 * state and timing fields from the activity level. It persists the replicated flag and the last
 * sync time as database params and records long or completed busy periods through UsersLogsUtils.
 * It also appends a compact text line to the replication log.
 */
package com.obsatix.kindertap.utils;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.ReplicatorChange;
import com.obsatix.kindertap.R;
import com.obsatix.kindertap.configurations.App;

import java.util.Date;

class ReplicatorChangeListener implements com.couchbase.lite.ReplicatorChangeListener {
	/**
	 * Static, so every listener instance shares it; the database name is added to the log line
	 * only when it differs from the name in the previous event.
	 */
	private static String sLastDatabaseName = "";

	@Override
	public void changed(final ReplicatorChange event) {
		String databaseName = event.getReplicator().getConfig().getDatabase().getName();
		String logMessage = "";
		Date now = FormatUtils.getCurrentDateTime();
		// If database name is different from last processed database, log it
		if (databaseName.compareTo(sLastDatabaseName) != 0) {
			logMessage += "(" + databaseName + ")";
		}
		sLastDatabaseName = databaseName;

		DatabaseStatus databaseStatus = DatabaseUtils.sDatabaseDict.get(databaseName);
		// Events for databases not registered in sDatabaseDict are logged and ignored.
		if (databaseStatus == null) {
			DatabaseUtils.addDbReplicationLog("CANCELED: db not found (" + databaseName + ")");
			return;
		}
		boolean replicatedBefore = databaseStatus.replicated;
		// Update database replication status
		switch (event.getStatus().getActivityLevel()) {
			// STOPPED, OFFLINE and CONNECTING all mark the database as not replicated and end any
			// busy period without logging its length.
			case STOPPED: {
				databaseStatus.replicatorStatus = DatabaseUtils.DatabaseReplicatorStatus.STOPPED;
				databaseStatus.replicated = false;
				databaseStatus.replicatorBusyFrom = null;
				break;
			}
			case OFFLINE: {
				databaseStatus.replicatorStatus = DatabaseUtils.DatabaseReplicatorStatus.OFFLINE;
				databaseStatus.replicated = false;
				databaseStatus.replicatorBusyFrom = null;
				break;
			}
			case CONNECTING: {
				databaseStatus.replicatorStatus = DatabaseUtils.DatabaseReplicatorStatus.CONNECTING;
				databaseStatus.replicated = false;
				databaseStatus.replicatorBusyFrom = null;
				break;
			}
			case IDLE: {
				databaseStatus.replicatorStatus = DatabaseUtils.DatabaseReplicatorStatus.IDLE;
				databaseStatus.replicated = true;
				databaseStatus.replicatedAt = now;
				// Integer division truncates to whole seconds: busy from 10:00:00.000 and idle at
				// 10:00:45.900 gives 45.
				if (databaseStatus.replicatorBusyFrom != null) {
					// Calc for how long the replicator was busy
					long secondsElapsed = (now.getTime() - databaseStatus.replicatorBusyFrom.getTime()) / 1000;
					LogUtils.d("DB", databaseName + " - Synchronized in " + secondsElapsed + " seconds");

					UsersLogsUtils.saveLogReplicator(databaseName,
							UsersLogsUtils.ReplicatorLogOperation.SYNCHRONIZATION_DURATION,
							secondsElapsed);
				}
				DatabaseUtils.setDatabaseParam(databaseName, "replicatedAt", FormatUtils.getISO8601(now));
				databaseStatus.replicatorBusyFrom = null;
				break;
			}
			case BUSY: {
				// Update last activity timestamp
				databaseStatus.replicatorStatus = DatabaseUtils.DatabaseReplicatorStatus.BUSY;
				databaseStatus.replicated = false;
				databaseStatus.replicatorLastActiveAt = now;
				// If the replicator was not already busy...
				if (databaseStatus.replicatorBusyFrom == null) {
					// Update replicator busy status
					databaseStatus.replicatorBusyFrom = now;
				} else {
					// If the replicator has been busy for several minutes, log this info
					long secondsElapsed = (now.getTime() - databaseStatus.replicatorBusyFrom.getTime()) / 1000;
					// Once the threshold is passed, every later BUSY event in the same busy period
					// saves another LONG_BUSY_STATE log with the larger duration.
					if (secondsElapsed > App.COUCHBASE_USER_LOG_SEND_LONG_BUSY_STATE_OVER_SECONDS) {
						UsersLogsUtils.saveLogReplicator(databaseName,
								UsersLogsUtils.ReplicatorLogOperation.LONG_BUSY_STATE,
								secondsElapsed);
					}
				}
				break;
			}
			default:
				break;
		}

		// Yields "REPLICATION <status> F->T" when the flag flips, or only "F" or "T" when it is
		// unchanged.
		logMessage += "\nREPLICATION " + event.getStatus().toString() + " " + (replicatedBefore ? "T" : "F") + (databaseStatus.replicated != replicatedBefore ? "->" + (!databaseStatus.replicated ? "F" : "T") : "");

		if (replicatedBefore != databaseStatus.replicated) {
			DatabaseUtils.setDatabaseParam(databaseName, "replicated", databaseStatus.replicated ? "1" : "0");
		}

		if (event.getStatus().getError() != null) {
			CouchbaseLiteException error = event.getStatus().getError();
			logMessage += "\n";
			logMessage += "ERROR: " + String.format("Replication Error: %s", error.getMessage());
			// Detect auth error as soon as possible
			if (error.getCode() == 401 || error.getCode() == 10401) {
				logMessage += "\n";
				logMessage += "ERROR: " + "Code " + error.getCode() + " (Detected unauthorized credentials)";
				// Codes 401 and 10401 both set the persistent unauthorized-credentials flag; this
				// listener never clears it.
				PreferenceUtils.setBooleanValue(R.string.preference_sync_gateway_unauthorized_credentials_boolean, true);
			}
			// Strips the leading newline that remains when no database name prefix was added.
			logMessage = logMessage.startsWith("\n") ? logMessage.substring(1) : logMessage;
			DatabaseUtils.addDbReplicationLog(logMessage, now);

		} else {
			if (replicatedBefore != databaseStatus.replicated) {
				logMessage += "\nREPLICATION " + (databaseStatus.replicated ? "OK" : "PENDING");
			}
			logMessage = logMessage.startsWith("\n") ? logMessage.substring(1) : logMessage;
			DatabaseUtils.addDbReplicationLog(logMessage, now);
		}
	}
}
