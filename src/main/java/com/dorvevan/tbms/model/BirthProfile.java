/*
 * Stores a person's birth details with a few descriptive fields, converts them to and from JSON,
 * and derives a fortune-query URL, a cache key, a birth timestamp and a formatted date. Setters
 * clamp dates and map unknown hour and minute to the values 24 and 60, which the URL builder and
 * getBirthTimeMillis each interpret in their own way. There are two comparisons. equals, paired
 * with hashCode, needs a non-empty name and matches the core birth fields. matchesProfile also
 * compares minute, marriage state and profession, and treats missing names on both sides as equal.
 */
package com.dorvevan.tbms.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import com.dorvevan.tbms.data.CalendarSync;
import com.dorvevan.tbms.util.JsonUtils;
import com.dordenia.library.app.AppInfoUtils;
import com.dordenia.library.util.Md5Utils;
import com.dordenia.library.util.ResourceUtils;

public class BirthProfile implements Serializable {
    private String name;// 姓名
    private String gender = "male";
    private int bornYear;
    private int bornMonth;
    private int bornDay;
    private String horoscope;// 星座
    private boolean lunarType;
    /**
     * 24 marks an unknown hour: the URL sends it as 0 through %24, and getBirthTimeMillis
     * substitutes 8.
     */
    private int bornHour = 24;
    /**
     * 60 marks an unknown minute: the URL sends it as 0, and getBirthTimeMillis substitutes 15.
     */
    private int bornMinute = 60;
    private String profession;
    private String marriageState;
    private String geju;
    private String xingxiu;


    /**
     * 默认生日为1985年6月15日
     */
    public BirthProfile() {
        // Calendar months are zero-based, so month 5 is June and the +1 stores 6. The date
        // 1985-06-15 stays the default until the setters replace it.
        Calendar sampleCalendar = Calendar.getInstance();
        sampleCalendar.set(1985, 5, 15);
        bornYear = sampleCalendar.get(Calendar.YEAR);
        bornMonth = sampleCalendar.get(Calendar.MONTH) + 1;
        bornDay = sampleCalendar.get(Calendar.DATE);
    }

    /**
     * 解析Json字符串
     */
    public static BirthProfile parseProfile(String message) {
        // Empty text gives null. Values pass through the clamping setters, so a bornYear of 0
        // becomes 1985 and a month or day of 0 becomes 1. Only JSONException is caught; it is
        // logged and null is returned.
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(message);
            BirthProfile profile = new BirthProfile();
            profile.setName(JsonUtils.getString(json, "name"));
            profile.setGender(JsonUtils.getString(json, "gender"));
            profile.setBornYear(JsonUtils.getInt(json, "bornYear"));
            profile.setBornMonth(JsonUtils.getInt(json, "bornMonth"));
            profile.setBornDay(JsonUtils.getInt(json, "bornDay"));
            profile.setHoroscope(JsonUtils.getString(json, "horoscope"));
            profile.setLunarType(JsonUtils.getBoolean(json, "lunarType"));
            profile.setBornHour(JsonUtils.getInt(json, "bornHour"));
            profile.setBornMinute(JsonUtils.getInt(json, "bornMinute"));
            profile.setProfession(JsonUtils.getString(json, "profession"));
            profile.setMarriageState(JsonUtils.getString(json, "marriageState"));
            profile.setGeju(JsonUtils.getString(json, "geju"));
            profile.setXingxiu(JsonUtils.getString(json, "xingxiu"));
            return profile;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Substitutes a fixed placeholder text for null or empty values before URL-encoding, so the
     * query never carries an empty profession or marriage value.
     */
    private static String encodeOrDefault(final String text) {
        return Uri.encode(TextUtils.isEmpty(text) ? "不详" : text);
    }

    public int getBornDay() {
        return bornDay;
    }

    /**
     * 生成运势查询的URL
     */
    public String buildFortuneUrl(final Context context) {
        // Builds a GET URL from app, device and profile data. Only name, profession and marriage
        // state are URL-encoded.
        String token = CalendarSync.getToken();
        String channel = AppInfoUtils.getChannel(context);
        // Zero-padded yyyyMMdd: year 1985, month 6 and day 15 give 19850615.
        String birth = String.format(Locale.US, "%04d%02d%02d", bornYear, bornMonth, bornDay);

        StringBuilder builder = new StringBuilder("https://www.fortune.example/frame/api/GetFortune");
        // The hour 24 and minute 60 markers become 0 through the modulo, and send_time is in
        // seconds.
        builder.append("?token=").append(token)
                .append("&channel=").append(channel)
                .append("&platform=android")
                .append("&vn=").append(AppInfoUtils.getVersionName(context))
                .append("&vc=").append(AppInfoUtils.getVersionCode(context))
                .append("&app=").append(AppInfoUtils.getAppName())
                .append("&swidth=").append(ResourceUtils.getScreenWidth())
                .append("&sheight=").append(ResourceUtils.getScreenHeight())
                .append("&name=").append(Uri.encode(name))
                .append("&gender=").append(gender)
                .append("&bir=").append(birth)
                .append("&hour=").append(bornHour%24)
                .append("&minute=").append(bornMinute%60)
                .append("&profession=").append(encodeOrDefault(profession))
                .append("&marriage=").append(encodeOrDefault(marriageState))
                .append("&send_time=").append(System.currentTimeMillis() / 1000);

        return builder.toString();
    }

    public void setBornDay(int bornDay) {
        // Only a lower bound is applied: 0 or a negative value becomes 1, while 31 is kept even
        // for a 30-day month.
        this.bornDay = bornDay < 1 ? 1 : bornDay;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLunarType(boolean lunarType) {
        this.lunarType = lunarType;
    }

    /**
     * 判断二份配置是否相同，不比较星座、lunarType、geju与xingxiu
     */
    public boolean matchesProfile(Object other) {
        if (other == null || !(other instanceof BirthProfile)) {
            return false;
        }

        BirthProfile rhs = (BirthProfile) other;
        // Unlike equals, an empty name on both sides matches, and minute, marriage state and
        // profession must also agree.
        return isSameText(name, rhs.getName())
                && gender.equals(rhs.getGender())
                && bornYear == rhs.getBornYear()
                && bornMonth == rhs.getBornMonth()
                && bornDay == rhs.getBornDay()
                && bornHour == rhs.getBornHour()
                && bornMinute == rhs.getBornMinute()
                && isSameText(marriageState, rhs.getMarriageState())
                && isSameText(profession, rhs.getProfession());
    }

    public boolean isSameText(String lhs, String rhs) {
        // Treats null and empty as the same: null against "" gives true, "a" against null gives
        // false, and "a" against "a" gives true.
        if (TextUtils.isEmpty(lhs) && TextUtils.isEmpty(rhs)) {
            return true;
        } else if (!TextUtils.isEmpty(lhs)) {
            return lhs.equals(rhs);
        } else if (!TextUtils.isEmpty(rhs)) {
            return rhs.equals(lhs);
        }

        return false;
    }

    public int getBornMonth() {
        return bornMonth;
    }

    public void setBornMonth(int bornMonth) {
        // Clamps into 1..12: 0 becomes 1 and 13 becomes 12.
        if (bornMonth < 1) {
            bornMonth = 1;
        }
        this.bornMonth = bornMonth > 12 ? 12 : bornMonth;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    public int getBornYear() {
        return bornYear;
    }

    public void setBornYear(int bornYear) {
        // Years outside 1900..2099 are replaced by the default 1985 rather than clamped, so 1899
        // and 2100 both become 1985.
        if (bornYear < 1900) {
            bornYear = 1985;
        }
        this.bornYear = bornYear > 2099 ? 1985 : bornYear;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setBornHour(int hour) {
        // Accepts 0 through 24. Anything else stores the unknown value 24, so both 25 and -1
        // become 24.
        if (hour >= 0 && hour <= 24) {
            bornHour = hour;
        } else {
            bornHour = 24;
        }
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getName() {
        return name;
    }

    public void setBornMinute(int minute) {
        // Accepts 0 through 60; any out-of-range minute stores the unknown value 60.
        if (minute >= 0 && minute <= 60) {
            bornMinute = minute;
        } else {
            bornMinute = 60;
        }
    }

    public void setMarriageState(String marriageState) {
        this.marriageState = marriageState;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null || !(other instanceof BirthProfile)) {
            return false;
        }

        boolean result;
        BirthProfile rhs = (BirthProfile) other;
        // Requires a non-empty name that is equal on both sides. Minute, marriage state and
        // profession are not compared, so two profiles that differ only in minute are equal.
        if (!TextUtils.isEmpty(name) && name.equals(rhs.getName())) {
            result = gender.equals(rhs.getGender())
                    && bornYear == rhs.getBornYear()
                    && bornMonth == rhs.getBornMonth()
                    && bornDay == rhs.getBornDay()
                    && bornHour == rhs.getBornHour();
        } else {
            result = false;
        }

        return result;
    }

    public String getProfession() {
        return profession;
    }

    public void setGeju(String geju) {
        this.geju = geju;
    }

    public String getMarriageState() {
        return marriageState;
    }

    public void setXingxiu(String xingxiu) {
        this.xingxiu = xingxiu;
    }

    public int getBornHour() {
        return bornHour;
    }

    /**
     * Built from the fields that equals compares, so equal profiles share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, gender, bornYear, bornMonth, bornDay, bornHour);
    }

    public int getBornMinute() {
        return bornMinute;
    }

    /**
     * Joins name, gender, year, month and day, hashes the result with Md5Utils, and appends gender
     * again, giving the form fortune_<hash>_male.
     */
    public String buildCacheKey() {
        String result = name + gender + bornYear + bornMonth + bornDay;
        return "fortune_" + Md5Utils.getStringMd5(result) + "_" + gender;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(name);
    }

    /**
     * 返回出生时间，时分无效时取8:15
     */
    public long getBirthTimeMillis() {
        Calendar instance = Calendar.getInstance();
        int hour = 8, minute = 15;
        // Hour 24 and minute 60 fail these checks, so an unknown time yields 8:15. For example,
        // bornHour 24 with bornMinute 30 gives 08:30.
        if (bornHour >= 0 && bornHour < 24) {
            hour = bornHour % 24;
        }
        if (bornMinute >= 0 && bornMinute < 60) {
            minute = bornMinute % 60;
        }
        // bornMonth - 1 converts the stored 1-based month to Calendar's zero-based field. Seconds
        // and milliseconds are zeroed so the same profile always gives the same value.
        instance.set(bornYear, bornMonth - 1, bornDay, hour, minute);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis();
    }

    /**
     * 格式化出生日期
     */
    public String formatBirthDate() {
        // Works in the default time zone through getBirthTimeMillis; 1985, 6, 15 formats as
        // 1985年6月15日.
        return new SimpleDateFormat("yyyy年M月d日").format(new Date(getBirthTimeMillis()));
    }

    /**
     * 保存成Json字符串
     */
    public String toJson() {
        // Writes the same keys parseProfile reads. A null horoscope becomes an empty string, while
        // other null strings are dropped by JSONObject.put and so are absent from the output.
        // Returns null if a JSONException occurs.
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("gender", gender);
            json.put("bornYear", bornYear);
            json.put("bornMonth", bornMonth);
            json.put("bornDay", bornDay);
            json.put("horoscope", horoscope == null ? "" : horoscope);
            json.put("lunarType", lunarType);
            json.put("bornHour", bornHour);
            json.put("bornMinute", bornMinute);
            json.put("profession", profession);
            json.put("marriageState", marriageState);
            json.put("geju", geju);
            json.put("xingxiu", xingxiu);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
