/*
 * Keeps one profile's fortune in static fields that every caller shares. The periods, month, year
 * and chart are replaced together by apply, and dataKey records the cache key of the profile they
 * came from. Every getter checks that key first, so data for another profile reads as null.
 * fetchFortune skips the request when nothing can be fetched or today's period is already known;
 * otherwise it asks the server and saves the body to disk only after apply has accepted it.
 */
package com.dorvevan.tbms.data;

import android.content.Context;
import android.content.Intent;

import com.dordenia.library.cache.DiskCache;
import com.dordenia.library.util.SystemUtils;
import com.dorvevan.tbms.model.ActiveTimedAd;
import com.dorvevan.tbms.model.BirthProfile;
import com.dorvevan.tbms.model.PeriodFortune;
import com.dorvevan.tbms.model.ScoreSummary;
import com.dorvevan.tbms.model.YearFortune;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.util.JsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fetches a birth profile's fortunes, keeps the last answer in memory and on disk under the
 * profile's cache key, and answers for the profile it belongs to. Listeners hear on the main
 * thread; every successful fetch is also broadcast as kii_action_refresh_fortune.
 */
public class FortuneManager {

    /**
     * Each fetchFortune call ends in exactly one of onSkipped, onSuccess or onFailure; onStart
     * comes only before a request.
     */
    public interface Listener {
        void onStart();

        void onSuccess();

        void onFailure();

        /** No request was made: no named profile, no network, or fresh data is already here. */
        void onSkipped();
    }

    /**
     * For callers that need no events; the shorter fetchFortune uses it.
     */
    public static class EmptyListener implements Listener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onSkipped() {
        }
    }

    /**
     * Cache key of the profile that the fields below belong to; it stays null until apply first
     * succeeds, so before that nothing belongs to any profile.
     */
    private static String dataKey;
    /**
     * Never null: it starts empty and is replaced only by a non-empty list.
     */
    private static List<PeriodFortune> periods = new ArrayList<>();
    private static ActiveTimedAd month;
    private static YearFortune year;
    private static ScoreSummary chart;

    public static boolean hasPeriodFortune() {
        return !periods.isEmpty();
    }

    /** Loads the saved profile's last answer from disk. */
    public static void loadFromCache(Context context) {
        BirthProfile profile = UserInfoStore.getUserInfo(context);
        if (profile != null) {
            // The entry is read under this profile's key, so after apply the loaded data belongs
            // to it; a missing or bad entry leaves the current state as it was.
            apply(profile, DiskCache.getString(context, profile.buildCacheKey()));
        }
    }

    private static boolean belongsTo(BirthProfile profile) {
        return profile != null && profile.buildCacheKey().equals(dataKey);
    }

    /** The period holding the date (by calendar day when byDay), or null. */
    public static PeriodFortune getPeriodFortune(BirthProfile profile, Calendar date, boolean byDay) {
        if (!belongsTo(profile) || date == null) {
            return null;
        }
        for (PeriodFortune period : periods) {
            // byDay compares whole days at both ends, so a time later on the end day still counts;
            // otherwise isWithin decides. The first matching period wins.
            boolean holds = byDay ? period.hasRange()
                    && DateUtils.daysBetween(period.getStartTime().getTimeInMillis(), date.getTimeInMillis()) >= 0
                    && DateUtils.daysBetween(date.getTimeInMillis(), period.getEndTime().getTimeInMillis()) >= 0
                    : period.isWithin(date);
            if (holds) {
                return period;
            }
        }
        return null;
    }

    public static ActiveTimedAd getMonthFortune(BirthProfile profile, Calendar date) {
        return belongsTo(profile) ? month : null;
    }

    public static YearFortune getYearFortune(BirthProfile profile, Calendar date) {
        return belongsTo(profile) ? year : null;
    }

    public static ScoreSummary getBaziChart(BirthProfile profile) {
        return belongsTo(profile) ? chart : null;
    }

    public static void fetchFortune(Context context, BirthProfile profile, boolean force, boolean unused, boolean auto) {
        fetchFortune(context, profile, force, unused, auto, new EmptyListener());
    }

    /**
     * force asks even when today's period is already known for the profile. unused is never set
     * by callers; auto, set by the home screen's own refresh, asks nothing different.
     */
    public static void fetchFortune(Context context, final BirthProfile profile, boolean force, boolean unused,
            boolean auto, final Listener listener) {
        if (profile == null || !profile.hasName() || !SystemUtils.isNetworkAvailable(context)) {
            listener.onSkipped();
            return;
        }
        final Context app = context.getApplicationContext();
        // After a restart the memory is empty, so the disk copy is loaded first and may let the
        // next check skip the request.
        if (!hasPeriodFortune()) {
            loadFromCache(app);
        }
        // A period for today that belongs to this profile means the data is fresh; force bypasses
        // this check.
        if (!force && getPeriodFortune(profile, Calendar.getInstance(), true) != null) {
            listener.onSkipped();
            return;
        }
        listener.onStart();
        OkGo.<String>get(profile.buildFortuneUrl(app)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // apply runs first, so a body that fails to parse never replaces the disk copy or
                // the data in memory.
                if (apply(profile, response.body())) {
                    DiskCache.writeEntry(app, profile.buildCacheKey(), response.body());
                    app.sendBroadcast(new Intent("kii_action_refresh_fortune"));
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }

            @Override
            public void onError(Response<String> response) {
                listener.onFailure();
            }
        });
    }

    /** Keeps the answer for the profile when it parses with ret 200 and at least one period. */
    private static boolean apply(BirthProfile profile, String raw) {
        try {
            JSONObject json = new JSONObject(raw);
            JSONObject data = JsonUtils.getJSONObject(json, "data");
            JSONArray weeks = JsonUtils.getJSONArray(data, "weeks");
            // ret must be 200 and data must hold a weeks array; anything else keeps the old state.
            if (JsonUtils.getInt(json, "ret") != 200 || weeks == null) {
                return false;
            }
            List<PeriodFortune> parsed = new ArrayList<>();
            for (int i = 0; i < weeks.length(); i++) {
                PeriodFortune period = JsonParser.parseObject(PeriodFortune.class, JsonUtils.getJSONObject(weeks, i));
                // Periods without a range are dropped, and an answer left with none is refused.
                if (period != null && period.hasRange()) {
                    parsed.add(period);
                }
            }
            if (parsed.isEmpty()) {
                return false;
            }
            // State changes only after every check has passed, and all fields change together with
            // dataKey.
            periods = parsed;
            month = JsonParser.parseObject(ActiveTimedAd.class, JsonUtils.getJSONObject(data, "month"));
            year = JsonParser.parseObject(YearFortune.class, JsonUtils.getJSONObject(data, "year"));
            chart = ScoreSummary.fromJson(JsonUtils.getJSONObject(data, "mingpan"));
            dataKey = profile.buildCacheKey();
            return true;
        } catch (Exception e) {
            // Any parsing error leaves the old state untouched.
            return false;
        }
    }
}
