/*
 * Converts JSON strings and org.json JSONObject and JSONArray values into Serializable models or
 * lists with Gson. Parsing has two steps: a default Gson first; on failure the error and input are
 * logged, then either a debug toast is shown (when init set sDebugSwitch) or one lenient retry
 * runs with a Gson carrying the registry's primitive adapter factories. When neither step yields a
 * value, the first exception propagates. Lists are parsed by passing an ArrayList-of-element
 * ParameterizedType to parseType.
 */
package com.netease.cc.utils.data;

import app.json.adapter.AdapterRegistry;
import app.manager.AppContext;
import app.toast.ShowToastTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.netease.cc.common.log.CLog;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonModel implements Serializable {
    public static final String ERROR_WARM_STRING = "解析失败";
    /**
     * Debug flag from init: true means toast and no retry, false means a silent lenient retry.
     */
    public static transient boolean sDebugSwitch = false;

    public static final String TAG = "JsonModel";

    public static ErrorListener mErrorListener;

    public static Gson createGsonWithSelfDefinedAdapters() {
        // Builds a fresh Gson on each call with the registry's factories for boolean, byte,
        // double, float, int, long, Number and short values.
        return new GsonBuilder()
                .registerTypeAdapterFactory(AdapterRegistry.BOOLEAN_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.BYTE_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.DOUBLE_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.FLOAT_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.INTEGER_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.LONG_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.NUMBER_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.SHORT_FACTORY).create();
    }

    public final static void debugToast(String text) {
        if (!sDebugSwitch) {
            return;
        }

        try {
            Context ctx = AppContext.getApplication();
            // Toast.makeText needs the main thread, so from any other thread a ShowToastTask is
            // posted to the main looper instead.
            if (Looper.myLooper() == ctx.getMainLooper()) {
                Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
            } else {
                Handler ui = new Handler(ctx.getMainLooper());
                ui.post(new ShowToastTask(ctx, text));
            }

        } catch (Exception e) {
            // Errors while toasting are logged and swallowed, so the parse caller is unaffected.
            CLog.e(TAG, e.toString());
        }
    }

    public final static void init(boolean debug) {
        sDebugSwitch = debug;
    }

    /**
     * 设置监听器
     */
    public static void setListener(ErrorListener l) {

    }

    public final static <T extends Serializable> List<T> parseArray(String json, Class<T> cls)
        throws JsonSyntaxException {
        // Unchecked cast; Gson builds an ArrayList whose elements are of type cls, via
        // ListTypeImpl.
        return (List<T>) parseType(json, new ListTypeImpl(cls));
    }

    /**
     * 当json 解析出错时的回调
     */
    public static interface ErrorListener {
    }

    /**
     * A ParameterizedType describing ArrayList<elementType>, which gives Gson the element type at
     * runtime.
     */
    @SuppressLint("JsonModelLint")
    private static class ListTypeImpl implements ParameterizedType {

        public Type elementType;

        public ListTypeImpl(Type elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

    public final static <T extends Serializable> T parseObject(JSONObject obj, Class<T> cls)
        throws JsonSyntaxException {
        // Requires a non-null obj, which is turned back into text and passed to the string
        // overload.
        return parseObject(obj.toString(), cls);
    }

    @SuppressLint("GsonLint")
    public final static <T extends Serializable> T parseObject(String json, Class<T> cls)
        throws JsonSyntaxException {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            if (sDebugSwitch) {
                // A null cls gives an empty toast text, because the ternary's else branch holds
                // the entire message.
                debugToast(cls == null ? "" : cls.getSimpleName() + "解析失败" + "\n\n" + e);
            }
            CLog.e(TAG, e.toString());
            CLog.w(TAG, json);
            if (!sDebugSwitch) {
                try {
                    StringReader stringReader = new StringReader(json);
                    JsonReader reader = new JsonReader(stringReader);
                    // Lenient mode lets the reader accept input outside strict JSON, such as
                    // unquoted names or single-quoted strings.
                    reader.setLenient(true);
                    T retObj = createGsonWithSelfDefinedAdapters().fromJson(reader, cls);
                    CLog.i("[GsonParse]", "再解成功 ");
                    return retObj;
                } catch (Exception e1) {
                    CLog.w(TAG, "second time parse " + cls + " error " + e1);
                    CLog.i("[GsonParse]", "再解不成功 ");
                }
            }
            // The strict attempt's exception is thrown; a retry failure is only logged.
            throw e;
        }
    }

    @SuppressLint("GsonLint")
    public final static <T> T parseType(String json, Type type) throws JsonSyntaxException {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            if (sDebugSwitch) {
                debugToast(type + "解析失败" + "\n\n" + e);
            }
            CLog.e(TAG, e.toString());
            CLog.w(TAG, json);
            // As in parseObject, the retry runs only with debug off, but it writes no success or
            // failure info logs.
            if (!sDebugSwitch) {
                try {
                    StringReader stringReader = new StringReader(json);
                    JsonReader reader = new JsonReader(stringReader);
                    reader.setLenient(true);
                    T retObj = createGsonWithSelfDefinedAdapters().fromJson(reader, type);
                    return retObj;
                } catch (Exception e1) {
                    CLog.w(TAG, "second time parse " + type + " error " + e1);
                }
            }
            throw e;
        }
    }

    public final static <T extends Serializable> List<T> parseArray(JSONArray array, Class<T> cls)
        throws JsonSyntaxException {
        if (array == null) {
            // A null array maps to the immutable empty list rather than an exception.
            return Collections.emptyList();
        }
        return parseArray(array.toString(), cls);
    }
}
