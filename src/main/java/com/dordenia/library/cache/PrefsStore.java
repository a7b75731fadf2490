/*
 * Wraps Android SharedPreferences behind typed static getters and setters. getStore lazily builds
 * one BasePrefs per category number and caches it in a map. The static put and get methods use
 * category 0, backed by the default preferences file, while category 1 uses a separate private
 * file. Each BasePrefs opens its SharedPreferences once and routes every typed call through
 * putValue or getValue, which dispatch on the value's boxed type and swallow failures.
 */
package com.dordenia.library.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrefsStore {

    /**
     * Concurrent, since getStore reads it outside the lock while another thread may be adding.
     */
    private static final Map<Integer, BasePrefs> instances = new ConcurrentHashMap<>();

    /**
     * The lock is taken only on a miss. The second lookup inside it keeps two racing threads from
     * storing different instances for the same category.
     */
    public static BasePrefs getStore(int category) {
        BasePrefs preference = instances.get(category);
        if (preference == null) {
            synchronized (PrefsStore.class) {
                preference = instances.get(category);
                if (preference == null) {
                    switch (category) {
                        case 0:
                            preference = new DefaultPrefs();
                            break;
                        case 1:
                            preference = new ExtraPrefs();
                            break;
                        // Any other number, e.g. 7, also gets default-file preferences, but as its
                        // own instance under key 7.
                        default:
                            preference = new DefaultPrefs();
                            break;
                    }
                    instances.put(category, preference);
                }
            }
        }
        return preference;
    }

    public static void putInt(Context context, String key, int value) {
        // Every static accessor below goes to category 0, so ExtraPrefs is reachable only through
        // getStore(1).
        BasePrefs prefs = getStore(0);
        prefs.putInt(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        BasePrefs prefs = getStore(0);
        prefs.putLong(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        BasePrefs prefs = getStore(0);
        prefs.putString(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        BasePrefs prefs = getStore(0);
        prefs.putBoolean(context, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        BasePrefs prefs = getStore(0);
        return prefs.getInt(context, key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        BasePrefs prefs = getStore(0);
        return prefs.getLong(context, key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        BasePrefs prefs = getStore(0);
        return prefs.getString(context, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        BasePrefs prefs = getStore(0);
        return prefs.getBoolean(context, key, defValue);
    }

    private abstract static class BasePrefs {

        /**
         * Volatile so a thread that skips the lock in getPreferences sees a fully set reference.
         * All instances share the PrefsStore.class lock.
         */
        private volatile SharedPreferences preferences;

        protected abstract SharedPreferences openPreferences(Context context);

        private SharedPreferences getPreferences(Context context) {
            if (context == null) {
                return null;
            }
            if (preferences == null) {
                synchronized (PrefsStore.class) {
                    if (preferences == null) {
                        // The Context given on first use decides which preferences are opened, and
                        // later contexts are ignored once the reference is set. If openPreferences
                        // returns null, the next call tries again.
                        preferences = openPreferences(context);
                    }
                }
            }
            return preferences;
        }

        private void putValue(Context context, String key, Object value) {
            // A null value is ignored rather than removing the key, so putString(ctx, key, null)
            // leaves the old value in place.
            if (context == null || TextUtils.isEmpty(key) || value == null) {
                return;
            }
            try {
                SharedPreferences.Editor editor = getEditor(context);
                if (editor == null) {
                    return;
                }
                // The boxed type picks the typed setter: putLong's long arrives as Long and
                // putInt's int as Integer. A value of any other type still reaches commit with
                // nothing staged.
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                }
                // commit writes synchronously on the calling thread, and its boolean result is not
                // checked.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private Object getValue(Context context, String key, Object defValue) {
            if (context == null || TextUtils.isEmpty(key)) {
                return null;
            }
            try {
                SharedPreferences preferences = getPreferences(context);
                if (preferences == null) {
                    return null;
                }
                // Among the typed getters below, only getString can pass a null default, so the
                // string getter is used.
                if (defValue == null) {
                    return preferences.getString(key, null);
                }
                if (defValue instanceof String) {
                    return preferences.getString(key, (String) defValue);
                } else if (defValue instanceof Integer) {
                    // SharedPreferences getters throw ClassCastException when the stored value has
                    // another type. For example, a String saved under "k" makes getInt(ctx, "k",
                    // 5) fall into the catch and return null, and the caller then returns 5.
                    return preferences.getInt(key, (Integer) defValue);
                } else if (defValue instanceof Boolean) {
                    return preferences.getBoolean(key, (Boolean) defValue);
                } else if (defValue instanceof Float) {
                    return preferences.getFloat(key, (Float) defValue);
                } else if (defValue instanceof Long) {
                    return preferences.getLong(key, (Long) defValue);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Also reached when the default has a type none of the branches handle.
            return null;
        }

        private SharedPreferences.Editor getEditor(Context context) {
            SharedPreferences preferences = getPreferences(context);
            return preferences != null ? preferences.edit() : null;
        }

        public void putInt(Context context, String key, int value) {
            putValue(context, key, value);
        }

        public void putLong(Context context, String key, long value) {
            putValue(context, key, value);
        }

        public void putString(Context context, String key, String value) {
            putValue(context, key, value);
        }

        public void putBoolean(Context context, String key, boolean value) {
            putValue(context, key, value);
        }

        public int getInt(Context context, String key, int defValue) {
            Object value = getValue(context, key, defValue);
            // Null means no preferences, an empty key or a failed read, so the caller's default is
            // returned.
            if (value != null) {
                return (Integer) value;
            }
            return defValue;
        }

        public long getLong(Context context, String key, long defValue) {
            Object value = getValue(context, key, defValue);
            if (value != null) {
                return (Long) value;
            }
            return defValue;
        }

        public String getString(Context context, String key, String defValue) {
            Object value = getValue(context, key, defValue);
            if (value != null) {
                return (String) value;
            }
            return defValue;
        }

        public boolean getBoolean(Context context, String key, boolean defValue) {
            Object value = getValue(context, key, defValue);
            if (value != null) {
                return (Boolean) value;
            }
            return defValue;
        }
    }

    private static class DefaultPrefs extends BasePrefs {
        @Override
        protected SharedPreferences openPreferences(Context context) {
            if (context == null) {
                return null;
            }
            // Opens the package-wide default preferences file.
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    private static class ExtraPrefs extends BasePrefs {
        @Override
        protected SharedPreferences openPreferences(Context context) {
            if (context == null) {
                return null;
            }
            // A private file separate from the default one, so its keys never collide with
            // category 0.
            return context.getSharedPreferences("shared_preferences_extra", Context.MODE_PRIVATE);
        }
    }
}
