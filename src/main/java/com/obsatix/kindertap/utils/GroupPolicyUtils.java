package com.obsatix.kindertap.utils;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.List;
import java.util.Map;

/**
 * Combines the policies of all groups that list a given location into one access summary.
 */
public class GroupPolicyUtils {

    // Classe contenente il valore di una policy di gruppo
    public static class Permit {

        /**
         * Matching is exact and case-sensitive. Only "r" or "w" grant anything, and null or any
         * other string denies both read and write.
         */
        private String policyValue;         //  null = no, r = readonly, w = readwrite

        Permit() { policyValue = null; }
        Permit(String value) { policyValue = value; }

        /**
         * "w" also passes the read check, because read-write implies read.
         */
        public boolean canRead() { return (policyValue != null && (policyValue.compareTo("r") == 0 || policyValue.compareTo("w") == 0)); }
        public boolean canWrite() { return (policyValue != null && policyValue.compareTo("w") == 0); }
    }

    /**
     * Every default denies access: the flags start false and each Permit holds null. This is the
     * result when no group applies.
     */
    public static class GroupPolicyInfo {

        public boolean policyAdmin = false;
        public boolean policySwitchUser = false;
        public boolean policyClassAttendances = false;
        public boolean policyClassDiary = false;
        public boolean policyClassMedia = false;
        public boolean policyClassObservations = false;
        public boolean policyTimeTracker = false;
        public Permit policyAttendanceKid = new Permit();
        public boolean policyAnamnesisKid = false;
        public boolean policyAnamnesisAdult = false;
        public Permit policyMessaging = new Permit();
    }

    // Cerca nei gruppi quelli coinvolti nella location (il gruppo che contiene la location nell'array deve essere presente), e prende e unisce la policy da tutti i group-policy
    public static GroupPolicyInfo getGroupPolicy(List<String> groups, String location) {

        final GroupPolicyInfo groupPolicyInfo = new GroupPolicyInfo();

        // A null or empty group list, or a missing database, returns the all-denied defaults.
        if (groups == null || groups.size() <= 0)
            return groupPolicyInfo;

        Database db = DatabaseUtils.getDatabase();
        if (db == null)
            return groupPolicyInfo;

        // Qui elaboro i vari group-policy
        for(String groupId : groups) {

            Document groupDoc = db.getDocument(groupId);

            if (groupDoc == null)
                continue;                               //  group-policy restituisce null

            Map<String, Object> group = groupDoc.toMap();
            // Groups without a "locations" entry never contribute.
            if (group.containsKey("locations")) {
                List<String> locations = (List<String>) group.get("locations");

                if (locations.contains(location)) {     // Se il gruppo contiene la location

                    // Prendo le info del gruppo e le aggiungo a quelle di sopra
                    groupPolicyInfo.policyAdmin = groupPolicyInfo.policyAdmin | (group.containsKey("policyAdmin") && (boolean) group.get("policyAdmin"));
                    // Admin is resolved first because every following flag ORs it in. Flags are
                    // OR-merged across groups, so once true they stay true. A key that is present
                    // must hold a Boolean; the && only guards against the key being absent.
                    groupPolicyInfo.policySwitchUser  = groupPolicyInfo.policySwitchUser | groupPolicyInfo.policyAdmin | (group.containsKey("policySwitchUser") && (boolean) group.get("policySwitchUser"));
                    groupPolicyInfo.policyClassAttendances = groupPolicyInfo.policyClassAttendances | groupPolicyInfo.policyAdmin | (group.containsKey("policyClassAttendances") && (boolean) group.get("policyClassAttendances"));
                    groupPolicyInfo.policyClassDiary = groupPolicyInfo.policyClassDiary | groupPolicyInfo.policyAdmin | (group.containsKey("policyClassDiary") && (boolean) group.get("policyClassDiary"));
                    groupPolicyInfo.policyClassMedia = groupPolicyInfo.policyClassMedia | groupPolicyInfo.policyAdmin | (group.containsKey("policyClassMedia") && (boolean) group.get("policyClassMedia"));
                    // The document key here is "policyClassObs", not the field name.
                    groupPolicyInfo.policyClassObservations = groupPolicyInfo.policyClassObservations | groupPolicyInfo.policyAdmin | (group.containsKey("policyClassObs") && (boolean) group.get("policyClassObs"));
                    groupPolicyInfo.policyTimeTracker = groupPolicyInfo.policyTimeTracker | groupPolicyInfo.policyAdmin | (group.containsKey("policyTimeTracker") && (boolean) group.get("policyTimeTracker"));

                    String adminPolicyValue = "w"; //  null = no, r = readonly, w = readwrite

                    // Like the flags, this Permit is merged across matching groups: a group can
                    // only raise it, so the strongest value wins, and admin forces "w". A group
                    // without the key grants nothing and leaves the current value.
                    String attendanceKidGroupPolicy = groupPolicyInfo.policyAdmin ? adminPolicyValue : (String) group.get("policyAttendanceKid");
                    groupPolicyInfo.policyAttendanceKid = mergePermit(groupPolicyInfo.policyAttendanceKid, attendanceKidGroupPolicy);         // Associo il valore della policy con l'oggetto che prevede i metodi di accesso

                    groupPolicyInfo.policyAnamnesisKid = groupPolicyInfo.policyAnamnesisKid | groupPolicyInfo.policyAdmin | (group.containsKey("policyAnamnesisKid") && (boolean) group.get("policyAnamnesisKid"));
                    groupPolicyInfo.policyAnamnesisAdult = groupPolicyInfo.policyAnamnesisAdult | groupPolicyInfo.policyAdmin | (group.containsKey("policyAnamnesisAdult") && (boolean) group.get("policyAnamnesisAdult"));
                    // The same merge rule as attendance applies here.
                    String messagesGroupPolicy = groupPolicyInfo.policyAdmin ? adminPolicyValue : (String) group.get("policyMessaging");
                    groupPolicyInfo.policyMessaging = mergePermit(groupPolicyInfo.policyMessaging, messagesGroupPolicy);
                }
            }
        }

        return groupPolicyInfo;
    }

    // Restituisce il permit piu' forte tra quello attuale e il valore del gruppo
    private static Permit mergePermit(Permit current, String value) {
        Permit candidate = new Permit(value);
        if (candidate.canWrite() || (candidate.canRead() && !current.canRead()))
            return candidate;
        return current;
    }
}
