/*
 * Reads every document of type "databaseParams" from the settings database and writes each one to
 * the error log, numbered from one. getDatabaseParamsList builds a SelectResult.all() query and
 * passes it to DatabaseQueryUtils.returnListMap_allData. It passes a null type, so each document's
 * own type field drives conversion, and it passes the settings database's name, which is the key
 * each row's document sits under.
 */
package com.obsatix.kindertap.utils;

import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.SelectResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseSettingsQuery {

    public static void log_databaseParams(){

        List<Map<String, Object>> params = getDatabaseParamsList();

        // An empty list covers both a missing settings database and no matching documents, so the
        // same message is logged in either case.
        if (params.size() == 0){
            LogUtils.e("PARAMS", "Params not found");
        }else{
            int count = 0;
            for (Map<String, Object> map : params) {
                count++;
                LogUtils.e("PARAMS_" + String.valueOf(count), map.toString());
            }
        }
    }

    static List<Map<String, Object>> getDatabaseParamsList(){

        Database databaseSettings = DatabaseUtils.getDatabaseSettings();
        // Returns an empty list rather than null when the settings database is unavailable.
        if (databaseSettings == null){
            return new ArrayList<>();
        }

        Query query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(databaseSettings))
                .where(
                        Expression.property("type").equalTo(Expression.string("databaseParams"))
                );

        return DatabaseQueryUtils.returnListMap_allData(query, null, databaseSettings.getName());
    }
}
