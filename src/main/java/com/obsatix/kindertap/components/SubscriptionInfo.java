/*
 * Answers feature-access questions from a customer record held as nested maps: customer flags come
 * from the top-level map and module flags from its nested subscription map. The constructor
 * extracts the subscription map once, and the queries only read the maps afterward. When a needed
 * key or container is missing or has the wrong type, the module and flag checks return false,
 * except isCustomerEnable, which treats a null customer as enabled. ModuleType's toString gives
 * the key each module flag is stored under.
 */
package com.obsatix.kindertap.components;

import com.obsatix.kindertap.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class SubscriptionInfo {

    private Map<String, Object> customerMap;
    private Map<String, Object> subscriptionMap;

    /**
     * Each constant's toString is the key its flag is stored under; for example, OBSERVATIONS
     * reads "obs". name() still returns the constant name.
     */
    public enum ModuleType {

        DIARY {
            @Override
            public String toString() {
                return "diary";
            }
        },
        ATTENDANCES {
            @Override
            public String toString() {
                return "attendances";
            }
        },
        MANUAL_ATTENDANCES {
            @Override
            public String toString() {
                return "manualAttendances";
            }
        },
        OBSERVATIONS {
            @Override
            public String toString() {
                return "obs";
            }
        },
        STORAGE_IA {
            @Override
            public String toString() {
                return "storageIA";
            }
        },
        MESSAGING_IA {
            @Override
            public String toString() {
                return "messagingIA";
            }
        };

        /**
         * Abstract, so every constant must supply its own key.
         */
        @Override
        public abstract String toString();
    }

    // === [Constructores] ===

    public SubscriptionInfo(Map<String, Object> customerMap) {
        // A null argument leaves both maps null: isCustomerEnable then returns true and every
        // other check finds nothing.
        if (customerMap != null) {
            this.customerMap = customerMap;
        }
        // The subscription is taken only when it is a Map; any other value leaves subscriptionMap
        // null, so every module check returns false.
        if (customerMap != null && customerMap.containsKey("subscription") && customerMap.get("subscription") != null && customerMap.get("subscription") instanceof Map) {
            this.subscriptionMap = (Map<String, Object>) customerMap.get("subscription");
        }
    }

    // === [Getters] ===

    public boolean isCustomerEnable(){
        // A null customer counts as enabled; otherwise the enable key must exist and be true, and
        // its value is cast to boolean.
        return (
            customerMap == null ||
            ( customerMap.containsKey("enable") && (boolean) customerMap.get("enable") )
        );
    }

    public Date getCustomerDisableDate(){
        // Parses disableDate as a date-time string; returns null when the map, key or value is
        // absent.
        return ( (customerMap != null && customerMap.containsKey("disableDate") && customerMap.get("disableDate") != null) ? FormatUtils.getDateTimeFromString((String) customerMap.get("disableDate")) : null);
    }

    public boolean canManageSubscriptions(){
        return ( (customerMap != null && customerMap.containsKey("canManageSubscriptions") && (boolean) customerMap.get("canManageSubscriptions")) );
    }

    public boolean isSubscriptionFree(){
        // type is compared to "free" ignoring case, so "FREE" also counts.
        return ( (subscriptionMap != null && subscriptionMap.containsKey("type") && "free".equalsIgnoreCase((String) subscriptionMap.get("type"))) );
    }

    public boolean storageIA(){
        return verifyModuleGlobal(ModuleType.STORAGE_IA);
    }

    public boolean messagingIA(){
        return verifyModuleGlobal(ModuleType.MESSAGING_IA);
    }

    // === [Validar Modulos] ===

    public boolean verifyModule(String idLocation, ModuleType type){
        boolean value = false;

        if (subscriptionMap != null && subscriptionMap.containsKey("modules") && subscriptionMap.get("modules") instanceof ArrayList){
            ArrayList arrayModules = (ArrayList) subscriptionMap.get("modules");
            if (arrayModules != null && !arrayModules.isEmpty()) {
                Iterator it = arrayModules.iterator();
                while (it.hasNext()) {
                    Map mapModule = (Map) it.next();

                    if (mapModule.containsKey("location")           && mapModule.get("location") instanceof String           && ((String) mapModule.get("location")).compareTo(idLocation) == 0 &&
                        mapModule.containsKey(type.toString())      && mapModule.get(type.toString()) instanceof Boolean     && (Boolean) mapModule.get(type.toString()) ) {
                        value = true;
                        break;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Reads the flag from modulesGlobal, which holds one Boolean per module key, independent of
     * location.
     */
    public boolean verifyModuleGlobal(ModuleType type){
        boolean value = false;

        if (subscriptionMap != null && subscriptionMap.containsKey("modulesGlobal") && subscriptionMap.get("modulesGlobal") instanceof Map){
            Map mapModuleGlobal = (Map) subscriptionMap.get("modulesGlobal");
            if (mapModuleGlobal != null &&
                mapModuleGlobal.containsKey(type.toString()) && mapModuleGlobal.get(type.toString()) instanceof Boolean && (Boolean) mapModuleGlobal.get(type.toString()) ) {
                value = true;
            }
        }

        return value;
    }

    /**
     * Like verifyModule but ignores location: the list [{location:"L1", diary:true}] gives true
     * for DIARY.
     */
    public boolean containsModuleSomeLocation(SubscriptionInfo.ModuleType type){
        boolean value = false;

        if (subscriptionMap != null && subscriptionMap.containsKey("modules") && subscriptionMap.get("modules") instanceof ArrayList){
            ArrayList arrayModules = (ArrayList) subscriptionMap.get("modules");
            if (arrayModules != null && !arrayModules.isEmpty()) {
                Iterator it = arrayModules.iterator();
                while (it.hasNext()) {
                    Map mapModule = (Map) it.next();

                    if (mapModule.containsKey(type.toString()) && mapModule.get(type.toString()) instanceof Boolean && (Boolean) mapModule.get(type.toString())) {
                        value = true;
                        break;
                    }
                }
            }
        }

        return value;
    }

}
