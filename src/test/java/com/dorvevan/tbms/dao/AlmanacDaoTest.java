package com.dorvevan.tbms.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dorvevan.tbms.database.DatabaseHelper;
import com.dorvevan.tbms.database.TableInfoDao;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.nlf.calendar.Solar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlmanacDaoTest {

    @Test
    public void startImportsTheDayTableOnceAndItAgreesWithTheLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper.releaseInstance();
        app.deleteDatabase("taibai.db");
        app.onCreate();
        SQLiteDatabase db = TableInfoDao.getWritableDb(app);
        assertEquals(720, DatabaseHelper.countRows(db, "huangli"));
        TableInfoDao.refreshTables(app);
        assertEquals(720, DatabaseHelper.countRows(db, "huangli"));
        assertEquals("0.0", TableInfoDao.queryVersion(app, "huangli"));

        for (int[] date : new int[][]{{2024, 1, 10}, {1985, 5, 15}, {2099, 11, 31}, {2023, 2, 22}}) {
            int day = LunarCalendar.toJulianDay(date[0], date[1], date[2]);
            int month = LunarCalendar.getMonthIndex(date[0], date[1], date[2]);
            String[] yiji = AlmanacDao.queryHuangli(app, (day - (month - 2) % 12) % 12, day % 60);
            com.nlf.calendar.Lunar lunar = Solar.fromYmd(date[0], date[1] + 1, date[2]).getLunar();
            assertEquals(String.join(" ", lunar.getDayYi()), yiji[0]);
            assertEquals(String.join(" ", lunar.getDayJi()), yiji[1]);
        }
    }

    @Test
    public void almanacLoadFillsHourAndTranslationTables() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = TableInfoDao.getWritableDb(app);
        AlmanacDao.importHuangliHours(app, db);
        AlmanacDao.importTranslations(app, db);
        assertEquals(720, DatabaseHelper.countRows(db, "huanglihour"));
        assertTrue(DatabaseHelper.countRows(db, "huanglitrans") > 400);
        String[] ziHour = AlmanacDao.queryHuangliHour(app, 0, 40);
        assertEquals(String.join(" ", Solar.fromYmdHms(2024, 2, 10, 0, 30, 0).getLunar().getTimeYi()), ziHour[0]);
        assertEquals("甲日不宜开仓，否则财物耗散。", AlmanacDao.queryTranslation(app, "甲不开仓财物耗散"));
    }
}
