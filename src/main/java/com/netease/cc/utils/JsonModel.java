/*
 * Deserializes JSON text and org.json objects and arrays into Serializable types with Gson. Each
 * parse first tries a default Gson; on failure it logs the exception and the input, then branches
 * on sDebugSwitch: when set it shows a toast describing the failure, when clear it retries once
 * with a lenient JsonReader and a Gson carrying the registry's adapter factories. If the retry
 * also fails, or debug is on, the first exception is rethrown. Array parsing wraps the element
 * class in a ParameterizedType for ArrayList and goes through parseType.
 */
package com.netease.cc.utils;

import app.json.adapter.AdapterRegistry;
import app.live.helper.LiveAppUtils;
import app.common.util.LogSendTask;
import app.manager.AppContext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

/**
 * 基本解析类，可继承此类以方便解析JSON。<br> 
 * 1.静态方法@link JsonModel#parseArray(String, Class)，@link JsonModel#parseObject(String, Class),针对list和object进行逆序列化。<br> 
 * 2.静态函数@link JsonModel#parseArray(JSONArray, Class)是先使用@link JSONArray#toString()再使用1中的两个函数进行逆序列化。<br>
 */
public class JsonModel implements Serializable
{
    public static final String ERROR_WARM_STRING = "解析失败";
    /**
     * Set by init, and it also picks the failure path: true means a toast and no retry, false
     * means a silent lenient retry.
     */
    public static transient boolean sDebugSwitch = false;

    public static final String TAG = "JsonModel";

    public static ErrorListener mErrorListener;

    /**
     * @return 返回使用自定义类型适配器的Gson
     */
    public static Gson createGsonWithSelfDefinedAdapters()
    {
        // A new Gson is built on every call; the parse methods here use it only for their lenient
        // second attempt.
        return new GsonBuilder().registerTypeAdapterFactory(AdapterRegistry.BOOLEAN_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.BYTE_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.DOUBLE_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.FLOAT_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.INTEGER_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.LONG_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.NUMBER_FACTORY)
                .registerTypeAdapterFactory(AdapterRegistry.SHORT_FACTORY).create();
    }

    public final static void debugToast(String text)
    {
        // Returns before touching the application context when debug is off.
        if (!sDebugSwitch)
        {
            return;
        }
        
        try
        {
            Context ctx = AppContext.getApplication();
            // Toasts must run on the main thread: there the toast is shown directly, and from any
            // other thread the task is posted to a Handler bound to the main looper.
            if(Looper.myLooper() == ctx.getMainLooper())
            {
            	LiveAppUtils.showToast(ctx, text, 1);
            }
            else
            {
            	Handler ui = new Handler(ctx.getMainLooper());
            	ui.post(new LogSendTask(ctx, text));
            }
            
        }
        catch (Exception e)
        {
            // Any failure here, such as while obtaining the context, is logged instead of thrown,
            // so a debug toast cannot break the parse that asked for it.
            CLog.e(TAG, e.toString());
        }
    }

    public final static void init(boolean debug)
    {
        sDebugSwitch = debug;
    }

    /** 设置监听器 */
    public static void setListener(ErrorListener l)
    {

    }

    public final static <T extends Serializable> List<T> parseArray(String json, Class<T> cls)
        throws JsonSyntaxException
    {
        // The cast is unchecked; Gson builds an ArrayList from ListTypeImpl, so cls = Foo yields
        // an ArrayList of Foo.
        return (List<T>) parseType(json, new ListTypeImpl(cls));
    }

    /**
     * A hand-built ParameterizedType meaning ArrayList<elementType>, which gives Gson the element
     * class at runtime despite erasure.
     */
    @SuppressLint("JsonModelLint")
    private static class ListTypeImpl implements ParameterizedType
    {

        public Type elementType;

        public ListTypeImpl(Type elementType)
        {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments()
        {
            return new Type[] { elementType };
        }

        @Override
        public Type getRawType()
        {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType()
        {
            // Null owner, since ArrayList is a top-level class.
            return null;
        }
    }

    public final static <T extends Serializable> T parseObject(JSONObject obj, Class<T> cls)
        throws JsonSyntaxException
    {
        // obj must be non-null; it is turned back into text and parsed by the string overload.
        return parseObject(obj.toString(), cls);
    }

    @SuppressLint("GsonLint")
    public final static <T extends Serializable> T parseObject(String json, Class<T> cls)
        throws JsonSyntaxException
    {
        try
        {
            // First attempt: a default Gson with no custom adapters.
            Gson gson = new Gson();
            return gson.fromJson(json, cls);
        }
        catch (Exception e)
        {
            if (sDebugSwitch)
            {
                // The ternary's else branch holds the whole concatenation, so a null cls gives an
                // empty toast text rather than a class name.
                debugToast(cls == null ? "" : cls.getSimpleName() + "解析失败" + "\n\n" + e);
            }
            CLog.e(TAG, e.toString());
            CLog.w(TAG, json);
            if (!sDebugSwitch)
            {
                try
                {
                    // Reached only with debug off: the same text is parsed again leniently, using
                    // the custom adapter factories.
                    StringReader stringReader = new StringReader(json);
                    JsonReader reader = new JsonReader(stringReader);
                    //设置JsonReader的mLenient变量为true，mLenient为true，那么JsonReader就是非严格检查模式，
                    // 否则就是严格检查模式。
                    reader.setLenient(true);
                    T retObj = createGsonWithSelfDefinedAdapters().fromJson(reader, cls);
                    CLog.i("[GsonParse]", "再解成功 ");
                    return retObj;
                }
                catch (Exception e1)
                {
                    CLog.w(TAG, "second time parse " + cls + " error " + e1);
                    CLog.i("[GsonParse]", "再解不成功 ");
                }
            }
            // Rethrows the first attempt's exception, not the retry's; the retry's error is only
            // logged.
            throw e;
        }
    }

    @SuppressLint("GsonLint")
    public final static <T> T parseType(String json, Type type) throws JsonSyntaxException
    {
        try
        {
            Gson gson = new Gson();
            // Same two-step flow as parseObject but for any Type, and the retry logs nothing on
            // success.
            return gson.fromJson(json, type);
        }
        catch (Exception e)
        {
            if (sDebugSwitch)
            {
                debugToast(type + "解析失败" + "\n\n" + e);
            }
            CLog.e(TAG, e.toString());
            CLog.w(TAG, json);
            if (!sDebugSwitch)
            {
                try
                {
                    StringReader stringReader = new StringReader(json);
                    JsonReader reader = new JsonReader(stringReader);
                    //设置JsonReader的mLenient变量为true，mLenient为true，那么JsonReader就是非严格检查模式，
                    // 否则就是严格检查模式。
                    reader.setLenient(true);
                    T retObj = createGsonWithSelfDefinedAdapters().fromJson(reader, type);
                    return retObj;
                }
                catch (Exception e1)
                {
                    CLog.w(TAG, "second time parse " + type + " error " + e1);
                }
            }
            throw e;
        }
    }

    public final static <T extends Serializable> List<T> parseArray(JSONArray array, Class<T> cls)
        throws JsonSyntaxException
    {
        if (array == null)
        {
            // A null array gives the immutable empty list instead of an exception, so callers must
            // not add to it.
            return Collections.emptyList();
        }
        // A non-null array round-trips through text: toString, then the string overload.
        return parseArray(array.toString(), cls);
    }

    /** 当json 解析出错时的回调 */
    public static interface ErrorListener
    {
    }
}
